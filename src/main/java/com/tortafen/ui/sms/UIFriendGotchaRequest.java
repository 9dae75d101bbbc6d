package com.tortafen.ui.sms;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.gotcha.UIGotMyLocation;
import com.tortafen.widget.CompositeButton;

/**
 * A friend asked by SMS where we are (GC02): Reply picks our location (map or SMS) in
 * UIGotMyLocation, which sends it back through sendMyLocation; Ignore asks before skipping.
 */
public class UIFriendGotchaRequest extends UIControl {

	private String mFriendAddr = "";

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnReply = (CompositeButton) view.findViewById(R.id.btn_reply);
		CompositeButton btnIgnore = (CompositeButton) view.findViewById(R.id.btn_ignore);

		btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnReply.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UIGotMyLocation ctrl = (UIGotMyLocation) SceneManager.getController(R.layout.gotcha_got_my_location);
				ctrl.setTarget(R.layout.friend_gotcha_request);
				ctrl.replyMyLocToFriend(mFriendAddr);
				SceneManager.setUIView(R.layout.gotcha_got_my_location);
			}
		});
		btnIgnore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.request_ignore_confirm);
			}
		});
	}

	/** The number of the friend who asked. */
	public void setRequest(String friendAddr) {
		mFriendAddr = friendAddr;
	}

	public void sendMyLocation(double lon, double lat) {
		new SMSSender(activity).sendSmsReplyMyLocation(mFriendAddr, lat, lon);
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
		String name = GotchaDataManager.getFriendNameByPhoneID(GotchaDataManager.trimNum(mFriendAddr));
		TextView content = (TextView) view.findViewById(R.id.friend_request_content);
		content.setText(activity.getString(R.string.sms_friend_ask_location_desc, name != null ? name : mFriendAddr));
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnIgnore = (CompositeButton) view.findViewById(R.id.btn_ignore);
			if (btnIgnore.isShown() && !btnIgnore.isDisabled())
				btnIgnore.getOnClickListener().onClick(btnIgnore);
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
