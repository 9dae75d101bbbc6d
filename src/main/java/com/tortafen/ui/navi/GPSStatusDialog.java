/*
 * Screen that adds a GPSStatusView, built in code, to the lbody_status layout on each entry and
 * detaches and drops it on exit, so entries never stack views. Home and back buttons switch
 * scenes, the back key runs the back button's listener, and tapping the status view opens the GPS
 * debug screen when DebugHelper.checkOpen() allows it.
 */
package com.tortafen.ui.navi;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;

public class GPSStatusDialog extends UIControl {

	GPSStatusView GPSStatusView;
	
	@Override
	protected void loadSubViews() {		
	}
	
	@Override
	protected void init() {
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		textView = (TextView) view.findViewById(R.id.gps_status_label_name);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToPrevious();
			}
		});
		
	}
	
	TextView textView;
	
	@Override
	protected void onEnter() {
		
		/*
		 * Manually construct view
		 */

		GPSStatusView = new GPSStatusView(NaviKing.getInstance());
		
		// The view is built with the activity as context rather than inflated, so it is attached
		// to this layout by hand on each entry.
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.lbody_status);
		ll.addView(GPSStatusView);
		GPSStatusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DebugHelper.checkOpen())
					SceneManager.setUIView(R.layout.gps_debug_mode);
			}
		});
	}

	@Override
	protected void onExit() {
		
		ViewParent VP = GPSStatusView.getParent();
		if (VP != null && VP instanceof ViewGroup)
		{
			ViewGroup viewGroup  = (ViewGroup)VP;
			if (viewGroup != null)
				viewGroup.removeView(GPSStatusView);
		}

		// Dropping the reference lets the detached view be collected; the next onEnter builds a
		// new one.
		GPSStatusView = null;
	}
	
	@Override
	protected void unloadSubViews() {

	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		boolean bRet = false;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// Back is always consumed and triggers the back button's listener only when that button is
		// shown and enabled, so it acts like returnToPrevious.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			bRet  = true;
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if(btnBack.isShown() && btnBack.isDisabled() == false)
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnBack);
			}
		}else
			bRet = super.onKeyPressed(keyCode, event);

		return bRet;
	}
	
}
