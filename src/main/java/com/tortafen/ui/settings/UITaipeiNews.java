/*
 * Displays a bundled HTML help page in a web view. Its close button pauses the web view, records
 * that the VR help was seen and moves to the VR main screen. init picks the page and wires the
 * buttons; onEnter loads the chosen page each time the screen appears.
 */
package com.tortafen.ui.settings;

import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UITaipeiNews extends UIControl {

	private CompositeButton btnHome, btnClose;
	private TextView textView;
	private WebView webView;

	private String strHelpText = null;
	
	private final String HELP_LOCAL_URL = "file:///android_asset/voice_help.htm";
	private final String HELP_LOCAL_URL_LARGE_DENSITY = "file:///android_asset/voice_help_large.htm";
	String mUrl = null;
	@Override
	protected void init() {
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		textView = (TextView) view.findViewById(R.id.txtBody);
		webView = (WebView) view.findViewById(R.id.webview);
		
		// The large page is used on SDK levels from Honeycomb up to, but not including, Ice Cream
		// Sandwich when IsWXGASize holds, or whenever IsTryWinVersion is true; every other case
		// uses the normal page.
		if ((NaviKing.SDKVersion >= Build.VERSION_CODES.HONEYCOMB && NaviKingUtils.IsWXGASize()
				&& NaviKing.SDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) || 
			DeviceHelper.IsTryWinVersion(activity)) {
			mUrl = HELP_LOCAL_URL_LARGE_DENSITY;
		}else{
			mUrl = HELP_LOCAL_URL;
		}
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webView != null) {
					CookieSyncManager.getInstance().stopSync();
					webView.stopLoading();
					try {
						// onPause is looked up by reflection, so where WebView has no public
						// onPause the NoSuchMethodException is printed and the close still goes on
						// to navigate.
						Method m = WebView.class.getMethod("onPause");
						m.invoke(webView);	
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
				// The VR help flag is set on every close, even when the web view is null.
				SettingsManager.SetHasCheckVRHelp();
				SceneManager.setUIView(R.layout.vr_main);
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {		
		webView.loadUrl(mUrl);
		// The page is reloaded from the asset on each entry, and scrolling is then limited by
		// turning off the scroll container and the vertical scrollbar.
		webView.setScrollContainer(false); 
		webView.setVerticalScrollBarEnabled(false);
		
	}

	@Override
	protected void onExit() {
	}
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean ret = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed even when the close button is hidden or disabled, so in that state
			// the key does nothing.
			if (btnClose.isShown() && (!btnClose.isDisabled())) {
				View.OnClickListener ClickListener = btnClose.getOnClickListener();
				if (ClickListener != null) ClickListener.onClick(btnClose);
			}
			ret = true;
		} else {
			ret = super.onKeyPressed(keyCode, event);
		}
		
		return ret;
	}

}
