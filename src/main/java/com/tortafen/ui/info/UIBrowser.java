/*
 * Shows a web page in an embedded WebView with a progress bar, a title and an options menu whose
 * items depend on the page history. newIntent packs the title and URL under the keys that
 * readIntentExtras reads back. onCreate loads the URL only on a fresh start; otherwise the saved
 * WebView state is restored. bindListeners configures the WebView and installs clients that drive
 * the progress bar, the title and link handling. After each load or error they call
 * updateMenuView, which rebuilds the menu from canGoBack and canGoForward.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;

public class UIBrowser extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String pageTitle;
    private String url;
    /**
     * Set by the first external browser launch, so openExternalUrl starts at most one per activity
     * instance.
     */
    private boolean externalBrowserOpened = false;

    /**
     * These keys must match the ones read in readIntentExtras.
     */
    public static Intent newIntent(Context context, String pageTitle, String url) {
        Intent intent = new Intent(context, UIBrowser.class);
        intent.putExtra("page_title_name", pageTitle);
        intent.putExtra("BrowserUrl", url);
        return intent;
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showTitleIfValid(pageTitle);
        // A null state means a fresh start; on recreation the page history comes back through
        // onRestoreInstanceState instead of a reload.
        if (savedInstanceState == null) {
            loadInitialUrl();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setContentView replaces the old WebView, so its state is saved first. findViews then
        // points webView at the new instance, and bindListeners reapplies settings and clients
        // before the history is restored into it.
        Bundle webViewState = new Bundle();
        webView.saveState(webViewState);
        setContentView(getLayoutId());
        findViews();
        bindListeners();
        webView.restoreState(webViewState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the first menu is kept. Its items are filled in later by updateMenuView once a
        // page finishes or fails.
        if (this.optionsMenu == null) {
            this.optionsMenu = menu;
        }
        setupMenu();
        return true;
    }

    /**
     * Called whenever the menu is built; a page with items of its own sets them here.
     */
    public void setupMenu() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids are matched against fixed constants for reload, back and forward. Any other id
        // is ignored, and true is returned in every case.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {


            case 1073741827:
                webView.reload();
                break;

            case 1073741826:
                trackEvent("UiBrowser", R.string.ga_action_ui_browser_click_close);
                webView.goBack();
                break;

            case 1073741825:
                trackEvent("UiBrowser", R.string.ga_action_ui_browser_click_close);
                webView.goForward();
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void findViews() {
        super.findViews();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void readIntentExtras(Bundle savedInstanceState) {
        // Reads from the bundle it is given; with null, both url and pageTitle stay null.
        if (savedInstanceState == null) return;
        url = savedInstanceState.getString("BrowserUrl");
        pageTitle = savedInstanceState.getString("page_title_name");
    }

    protected void showTitleIfValid(String title) {
        if (DeviceUtils.isValidString(title)) {
            setTitle(title);
        }
    }

    public void bindListeners() {
        // JavaScript and DOM storage are enabled, and wide viewport with overview mode fits the
        // page to the screen width. Pinch zoom is kept while the on-screen zoom buttons are
        // hidden.
        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // The progress value runs from 0 to 100 and is copied straight to the bar.
                progressBar.setProgress(progress);
                super.onProgressChanged(webView, progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // A caller-supplied title always wins; otherwise the page's own title is shown if
                // it is valid.
                if (pageTitle != null) {
                    setTitle(pageTitle);
                } else {
                    showTitleIfValid(view.getTitle());
                }
                // Runs on every page start, but openExternalUrl acts only on old platform versions
                // and only once.
                openExternalUrl(url);
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (pageTitle != null) {
                    setTitle(pageTitle);
                } else {
                    showTitleIfValid(view.getTitle());
                }
                super.onPageFinished(view, url);
                // Runs after the page has entered history, so the back and forward state the menu
                // reads is current.
                updateMenuView();
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                updateMenuView();
            }

            // Loads every link in this WebView and returns true, so the link is never handed to
            // another app. A load exception is printed and swallowed.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    view.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    private void loadInitialUrl() {
        // Without a network only the no-network dialog appears and nothing is loaded.
        if (DeviceUtils.isNetworkConnected(this)) {
            webView.loadUrl(url);
        } else {
            DialogUtils.createNoNetworkDialog(UIBrowser.this).show();
        }
    }

    public void openExternalUrl(String url) {
        // Only below KitKat: the first URL that matches Patterns.WEB_URL is also sent to an
        // external viewer with ACTION_VIEW, and the flag blocks any later launch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (!externalBrowserOpened && Patterns.WEB_URL.matcher(url).matches()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                externalBrowserOpened = true;
            }
        }
    }

    private void updateMenuView() {

        DebugLog.logDebug("UiBrowser", "updateMenuView()");

        // Nothing happens until onCreateOptionsMenu has stored a menu.
        if (this.optionsMenu != null && webView != null && this != null)

        {

            int actionMenuEvent = 0;
            // Each of the four combinations of canGoBack and canGoForward selects one menu event
            // code. For example, back possible and forward not selects the back-only code.
            if (webView.canGoBack() && webView.canGoForward()) {
                actionMenuEvent = 1073741828;
                DebugLog.logDebug("UiBrowser", "ACTION_FORWARD_AND_BACK_WORK()");
            } else if (webView.canGoBack() && !webView.canGoForward()) {
                actionMenuEvent = 1073741829;
                DebugLog.logDebug("UiBrowser", "ACTION_BACK_WORK()");

            } else if (!webView.canGoBack() && webView.canGoForward()) {
                actionMenuEvent = 1073741830;
                DebugLog.logDebug("UiBrowser", "ACTION_FORWARD_WORK()");
            } else {
                actionMenuEvent = 1073741831;
                DebugLog.logDebug("UiBrowser", "ACTION_BROWSER_RELOAD_WORK()");
            }

            DebugLog.logDebug("UiBrowser", "actionMenuEvent:" + actionMenuEvent);
            // The menu is cleared before OptionMenuHelper fills it for the chosen code, and then
            // setupMenu lets a subclass add its own items.
            optionsMenu.clear();
            setMenuResId(actionMenuEvent);
            OptionMenuHelper.populateMenu(optionsMenu, actionMenuEvent);
            setupMenu();
            DebugLog.logDebug("UiBrowser", "setMenuOptionsByMenuEvent:" + actionMenuEvent);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.info_browser;
    }

    @Override
    public String getPageName() {
        return "UiBrowser";
    }
}
