/*
 * Voice-help screen that shows a local HTML page in a WebView. init picks the page once: the large
 * asset on API levels from Honeycomb up to, but not including, Ice Cream Sandwich when IsWXGASize
 * is true, or whenever IsTryWinVersion is true; otherwise the normal one. onEnter loads that page
 * on every entry. Close stops and pauses the WebView, records that the help was seen and returns
 * to vr_main. The back key triggers the same Close handler.
 */
package com.tortafen.ui.vr;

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

//語音說明
public class UIVoiceHelp extends UIControl
{
	private CompositeButton btnHome;
	private CompositeButton btnClose;
	private TextView textView;
	private WebView webView;

	private String strHelpText = null;
	/**
	 * Both pages are bundled assets loaded through a file URL.
	 */
	private final String HELP_LOCAL_URL = "file:///android_asset/voice_help.htm";
	private final String HELP_LOCAL_URL_LARGE_DENSITY = "file:///android_asset/voice_help_large.htm";
	String mUrl = null;

	@Override
	protected void init()
	{
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		textView = (TextView) view.findViewById(R.id.txtBody);
		webView = (WebView) view.findViewById(R.id.webview);

		if ((NaviKing.SDKVersion >= Build.VERSION_CODES.HONEYCOMB && NaviKingUtils.IsWXGASize()
				&& NaviKing.SDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) || DeviceHelper.IsTryWinVersion(activity))
		{
			mUrl = HELP_LOCAL_URL_LARGE_DENSITY;
		}
		else
		{
			mUrl = HELP_LOCAL_URL;
		}
		btnHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (webView != null)
				{
					// Cookie syncing and page loading stop before the view is paused.
					CookieSyncManager.getInstance().stopSync();
					webView.stopLoading();

					try
					{
						// Pause all layout parsing, Javascript, animation etc.
						Method method = WebView.class.getMethod("onPause");
						method.invoke(webView);

					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
					catch (SecurityException e)
					{
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					catch (InvocationTargetException e)
					{
						e.printStackTrace();
					}
					catch (NoSuchMethodException e)
					{
						e.printStackTrace();
					}
				}

				// The help is marked as seen before returning to the voice main screen.
				SettingsManager.SetHasCheckVRHelp();
				SceneManager.setUIView(R.layout.vr_main);
			}
		});

	}

	@Override
	protected void loadSubViews()
	{

	}

	@Override
	protected void unloadSubViews()
	{

	}

	@Override
	protected void onEnter()
	{

		webView.loadUrl(mUrl);
		// Scrolling and the vertical scroll bar are switched off after each load.
		webView.setScrollContainer(false);
		webView.setVerticalScrollBarEnabled(false);
	}

	@Override
	protected void onExit()
	{

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is reported as handled even when Close is hidden or disabled; then it does
			// nothing.
			if (btnClose.isShown() && !btnClose.isDisabled())
			{
				View.OnClickListener ClickListener = btnClose.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(btnClose);
				}
			}

			handled = true;
		}
		else
		{
			handled = super.onKeyPressed(keyCode, event);
		}
		return handled;
	}
}
