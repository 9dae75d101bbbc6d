/*
 * Shows a web page inside the app. A URL given to the constructor or to setWebUrl is loaded into
 * the WebView on each onEnter. Home and back switch scenes through SceneManager.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIWebBrowserInApp extends UIControl {

	WebView mWebView;
	String mWebUrl;

	public UIWebBrowserInApp()
	{
		
	}
	
	public UIWebBrowserInApp(String webUrl)
	{
		mWebUrl = webUrl;
	}
	
	public UIWebBrowserInApp(Activity activity, int stubId)
	{
		super(activity, stubId);
	}
	
	/**
	 * Stores the URL only. It is loaded when the screen is next entered.
	 */
	public void setWebUrl(String webUrl)
	{
		mWebUrl = webUrl;
	}
	
	@Override
	protected void init() {
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back returns to whatever view id SceneManager reports as previous, not to a
				// fixed layout.
				SceneManager.setUIView(SceneManager.getPreviousViewId());
			}
		});

		// Found here and used in onEnter, so init must run before the first entry.
		mWebView = (WebView) view.findViewById(R.id.webView);
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
		// them to another app.
		mWebView.setWebViewClient(new WebViewClient());

		// Falls back to a default page when no URL was set
		mWebView.loadUrl(UtilityApi.checkStringNotEmpty(mWebUrl) ? mWebUrl : "http://www.google.com");

	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
}
