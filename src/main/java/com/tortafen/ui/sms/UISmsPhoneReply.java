/*
 * Shows a phone lookup reply read from the SMS preference store and lets the user open it as a
 * detail page. onEnter builds the message from a fixed prefix, the stored result and a full stop.
 * The view button gathers the stored coordinates, name and number into a POIInfo and SmsFileData
 * pair and hands both to the POI info controller before switching to it. Close returns to the
 * previous scene, or goes home when none is recorded. The back and center keys reuse the close and
 * view listeners.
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
import com.tortafen.model.POIInfo;
import com.tortafen.model.SmsFileData;
import com.tortafen.sms.SMSCommand;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.info.UIPOIInfo;
import com.tortafen.widget.CompositeButton;

public class UISmsPhoneReply extends UIControl {
	
	private int previousPage = -1;
	
	private OnClickListener onBtnView = new OnClickListener() {
		public void onClick(View v) {
			Context context = activity.getApplicationContext();
			SharedPreferences pref = context.getSharedPreferences(SMSCommand.PREFS, Context.MODE_PRIVATE);

			// Missing values default to empty strings. An empty or unparsable coordinate makes
			// parseFloat throw, and the empty catch leaves it at 0, so a stored lat of "abc"
			// reaches the info page as 0.0.
			String lat = pref.getString("gc06LocLat", "");
			String lon = pref.getString("gc06LocLon", "");
			// The value stored under gc06SearchTel becomes the POI name, and gc06SearchResult
			// becomes the phone number.
			String coorName = pref.getString("gc06SearchTel", "");
			String phoneNo = pref.getString("gc06SearchResult", "");

			float latVal = 0;
			float lonVal = 0;
			try {
				latVal = Float.parseFloat(lat);
			} catch (NumberFormatException e) {}

			try {
				lonVal = Float.parseFloat(lon);
			} catch (NumberFormatException e) {}

			UIPOIInfo poiInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
			POIInfo poiInfo = new POIInfo();
			poiInfo.poiType = 8;
			poiInfo.poiTitle = activity.getResources().getString(R.string.sms_detailed_info);
			poiInfo.returnType = 0;
			SmsFileData smsData = new SmsFileData();
			smsData.setDataType(6);
			smsData.setPoiName(coorName);
			smsData.setPoiAddress("");
			smsData.setPoiPhone(phoneNo);
			smsData.setLat(latVal);
			smsData.setLon(lonVal);
			smsData.setSenderPhoneNum("");
			// Both objects are handed to the controller before setUIView switches to the info
			// layout.
			poiInfoControl.setPOIInfo(poiInfo);
			poiInfoControl.setSMSFileData(smsData);
			
			SceneManager.setUIView(R.layout.info_poi_info);
		}
	};

	
	
	@Override
	protected void init() {		
		
		CompositeButton btnView = (CompositeButton)view.findViewById(R.id.btn_view);
        CompositeButton btnClose = (CompositeButton)view.findViewById(R.id.btn_close);
        
        btnView.setOnClickListener(onBtnView);
        btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getPrevious() != -1)
					returnToPrevious();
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
        
		// Update address info to TextView.
		Context context = activity.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences(SMSCommand.PREFS, Context.MODE_PRIVATE);
		// With no stored result, the text is the prefix followed directly by the full stop.
		String phoneNo = pref.getString("gc06SearchResult", "");	
        
		StringBuilder sbAddrInfo = new StringBuilder();
		sbAddrInfo.append(activity.getResources().getString(R.string.sms_tw_yellowpages_reply)).append(phoneNo).append(
				activity.getResources().getString(R.string.sms_fullstop));		

		TextView tvAddrInfo = (TextView) view.findViewById(R.id.content_phone_reply);
		tvAddrInfo.setText(sbAddrInfo.toString());     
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
		
		// Starts true, so back and center are consumed even when their button is hidden or
		// disabled.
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
