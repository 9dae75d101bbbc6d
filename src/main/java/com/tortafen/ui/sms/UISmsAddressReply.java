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

/**
 * The address database's SMS answer to an address query (GC05), kept under gc05* in the
 * "smsReceivedMessages" preferences; View opens the place in the POI info scene.
 */
public class UISmsAddressReply extends UIControl {

	@Override
	protected void init() {
		CompositeButton btnView = (CompositeButton) view.findViewById(R.id.btn_view);
		CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);

		btnView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences pref = prefs();
				String addr = pref.getString("gc05SearchAddr", "");
				SmsFileData smsData = new SmsFileData(0, "", addr, addr, "", toFloat(pref.getString("gc05LocLat", "")),
						toFloat(pref.getString("gc05LocLon", "")), 5, System.currentTimeMillis());
				UIPOIInfo poiInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				POIInfo poiInfo = new POIInfo();
				poiInfo.poiType = 8;
				poiInfo.poiTitle = activity.getResources().getString(R.string.sms_detailed_info);
				poiInfo.returnType = 0;
				poiInfoControl.setPOIInfo(poiInfo);
				poiInfoControl.setSMSFileData(smsData);
				SceneManager.setUIView(R.layout.info_poi_info);
			}
		});
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getPrevious() != -1)
					returnToPrevious();
				else
					SceneManager.setUIView(R.layout.home);
			}
		});
	}

	private static float toFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private SharedPreferences prefs() {
		return activity.getApplicationContext().getSharedPreferences(SMSCommand.PREFS, Context.MODE_PRIVATE);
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
		TextView tvAddrInfo = (TextView) view.findViewById(R.id.content_address_reply);
		tvAddrInfo.setText(activity.getString(R.string.sms_cht_address_db_reply)
				+ prefs().getString("gc05SearchAddr", "") + activity.getString(R.string.sms_fullstop));
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
			if (btnClose.isShown() && !btnClose.isDisabled())
				btnClose.getOnClickListener().onClick(btnClose);
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
