/*
 * Shows a no-result reply for an SMS search. The text has two sources. Normally onEnter builds it
 * from a search code and address in the SMS preference store. A caller can instead call isFromGC13
 * first with its own reason and hint, which sets a flag that makes onEnter leave that text alone.
 * onExit clears the flag and restores the default hint, so each entry must call isFromGC13 again
 * to keep custom text.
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
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UISmsReplyNotFound extends UIControl {

	/**
	 * True only between an isFromGC13 call and the next onExit.
	 */
	private boolean isFromGC13 = false;
	
	@Override
	protected void init() {
		CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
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
		
		if (!isFromGC13) {
			Context context = activity.getApplicationContext();
			SharedPreferences pref = context.getSharedPreferences(SMSCommand.PREFS, Context.MODE_PRIVATE);
			// Codes 5 and 6 choose different reply prefixes. Any other value, including the
			// default 0 when nothing is stored, uses the no-data string. In every case the stored
			// address and a full stop follow.
			int searchCode = pref.getInt("gc10SearchCode", 0);
			String addrInfo = pref.getString("gc10SearchAddr", "");
			StringBuilder sbReplyInfo = new StringBuilder();
			if (searchCode == 5) {
				sbReplyInfo.append(activity.getResources().getString(R.string.sms_cht_address_db_reply));
			} else if (searchCode == 6) {
				sbReplyInfo.append(activity.getResources().getString(R.string.sms_tw_yellowpages_reply));
			} else {
				sbReplyInfo.append(activity.getResources().getString(R.string.info_no_data_searched));
			}
			sbReplyInfo.append(addrInfo).append(activity.getResources().getString(R.string.sms_fullstop));
			
			TextView tvReplyInfo = (TextView) view.findViewById(R.id.content_reply);
			tvReplyInfo.setText(sbReplyInfo.toString());
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
		isFromGC13 = false;
		// Only the hint is reset here; content_reply keeps its last text until onEnter or
		// isFromGC13 writes it again.
		TextView tvReplyHint = (TextView) view.findViewById(R.id.sms_hint_reply);
		tvReplyHint.setText(activity.getString(R.string.sms_no_search_result));
	}
	
	/**
	 * Must be called before the screen is entered, since onEnter checks the flag it sets. The
	 * views are written immediately.
	 */
	public void isFromGC13(String reason, String hint) {
		isFromGC13 = true;
		
		TextView tvReplyInfo = (TextView) view.findViewById(R.id.content_reply);
		TextView tvReplyHint = (TextView) view.findViewById(R.id.sms_hint_reply);
		
		tvReplyInfo.setText(reason);
		tvReplyHint.setText(hint);
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		boolean handle = false;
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
			// Back is consumed even when close is hidden, disabled or has no listener.
			handle = true;
			break;
			
		default:
			handle = super.onKeyPressed(keyCode, event);
			break;
		}
		return handle;
	}
}
