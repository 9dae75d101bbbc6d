/*
 * Shows a location received by SMS or, when a friend has asked for this device's location, sends
 * it back. On each entry onEnter reads coordinates and a pending-request flag from the SMS
 * preference store. If the flag is set, it clears the flag and the reply address, then sends the
 * reply through SMSSender. The view button loads the coordinates into the shared map dialog. Close
 * goes to the page given through setRealPreviousPage and keeps that page's own previous value.
 */
package com.tortafen.ui.sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.sms.SMSCommand;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.widget.CompositeButton;

public class UISmsMyLocationReply extends UIControl {

	/**
	 * Written by onEnter and read later by the view button, so the map shows the coordinates from
	 * the last successful parse.
	 */
	private double lat;
	private double lon;
	/**
	 * Set from outside through setRealPreviousPage; -1 makes close go home.
	 */
	private int previousPage = -1;

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnView = (CompositeButton) view.findViewById(R.id.btn_view);
		CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		
		btnHome.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
				mapDlg.clearCache();
				// setPosition takes longitude first, then latitude.
				mapDlg.setPosition(lon, lat);
				mapDlg.setTitle(activity.getString(R.string.sms_get_location_from_sms));
				mapDlg.setPositionText(activity.getString(R.string.gotcha_my_default_name));
				mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
				mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
				mapDlg.mBtnRSK.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// Inside the dialog's close listener these calls resolve to this screen,
						// so closing the map uses this screen's previous scene, not the dialog's.
						if (getPrevious() != -1)
							returnToPrevious();
						else
							SceneManager.setUIView(R.layout.home);
							
					}
				});
				
				SceneManager.setUIView(R.layout.navi_map_dialog);
				// The dialog is given this screen's previous value rather than this screen as its
				// origin.
				mapDlg.setPrevious(getPrevious());
			}
		});
		
		btnClose.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (previousPage != -1) {
					// Reads the target page's previous value before switching and writes it back
					// afterwards. Any value the switch records is replaced by the one the page had
					// before.
					int mine = SceneManager.getController(previousPage).getPrevious();
					SceneManager.setUIView(previousPage);
					SceneManager.getController(previousPage).setPrevious(mine);
				}
				else
					SceneManager.setUIView(R.layout.home);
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
		super.onEnter();
		
		SharedPreferences pref = activity.getApplicationContext().getSharedPreferences(SMSCommand.PREFS, Context.MODE_PRIVATE);
		// Missing keys default to "0", so with nothing stored the coordinates parse as 0.0, 0.0.
		String latStr = pref.getString("gc04LocLat", "0");
		String lonStr = pref.getString("gc04LocLon", "0");
		boolean queryMyLocToFriend = pref.getBoolean("queryMyLocToFriend", false);
		String replyAddr = pref.getString("friendAddrQueryingMyLoc", "");
		
		try {
			lat = Double.valueOf(latStr);
			lon = Double.valueOf(lonStr);
		} catch (NumberFormatException ex) {
			Log.e("SMS", "Invalid location string: " + lonStr + ", " + latStr);
			return;
		}
		
		TextView title = (TextView) view.findViewById(R.id.sms_myloc_reply_title);
		TextView content = (TextView) view.findViewById(R.id.sms_myloc_reply_content);
		
		if (queryMyLocToFriend) {
			title.setText(activity.getString(R.string.sms_friend_ask_location));
			content.setText(activity.getString(R.string.sms_get_location_done));
			
			// The flag and address are committed as cleared before sending, so entering the screen
			// again does not send the same reply twice.
			pref.edit().putBoolean("queryMyLocToFriend", false).putString("friendAddrQueryingMyLoc", "").commit();
			SMSSender sender = new SMSSender(activity);
			sender.sendSmsReplyMyLocation(replyAddr, lat, lon);
		}
		else {
			title.setText(activity.getString(R.string.sms_get_location_from_sms));
			content.setText(activity.getString(R.string.sms_got_location));
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}
	
	public void setRealPreviousPage(int prev)
	{
		previousPage = prev;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		boolean handle = true;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_close);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			break;
			
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// The center key acts as the view button.
			CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_view);
			if (btnOption.isShown() && !btnOption.isDisabled()) {
				OnClickListener ClickListener = btnOption.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnOption);
				}
			}
			break;
						
		default:
			handle = super.onKeyPressed(keyCode, event);
			break;
		}

		return handle;
	}
}
