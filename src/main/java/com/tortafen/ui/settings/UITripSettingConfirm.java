/*
 * Shows the account page for trip settings. When a Facebook login id is stored, it displays the
 * name, the email, optionally a point score, and a logout button; otherwise it shows two
 * logged-out messages. onEnter calls update, which reads the stored login from SettingsManager and
 * picks one of two display groups held in a static field. Logging out clears the stored login and
 * then opens the login screen or, on old SDKs, a not-supported dialog. setLKUserDataResult must be
 * called before onEnter for the score to appear.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.model.FacebookData;
import com.tortafen.model.LKUserDataResult;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.info.UIFBLogin;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FBHelper;
import com.tortafen.utility.FBInterface;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UITripSettingConfirm extends UIControl {
	private static final boolean DEBUG = DebugHelper.checkOpen();
	private static final String TAG = "UITripSettingConfirm";
	
	/**
	 * Group 0 means a login is stored and the account panel is shown; group 1 means there is no
	 * login and the logged-out messages are shown.
	 */
	private static final int ACTIVE_GROUP_LOGOUT = 0;
	private static final int ACTIVE_GROUP_LOGOUT_DONE = 1;

	private CompositeButton btnHome, btnBack, btnLogout ;
	private LinearLayout llSetLogout ;
	private TextView tvUserEmail, tvUserName, tvLogoutDone_1, tvLogoutDone_2, tvCurrentlyPoint, tvPointRule;
	/**
	 * Because it is static, the group chosen by the last update can be read through getActiveGroup
	 * from anywhere.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_LOGOUT ;

	protected FBHelper mFbHelper ;
	private String mFacebookId, mFacebookName, mFacebookEmail;
	private FacebookData mFacebookInfo;
	private LKUserDataResult mLKUserDataResult;
	
	@Override
	protected void init() {
		init_fb() ;
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnLogout = (CompositeButton) view.findViewById(R.id.btn_trip_setting_logout);
		llSetLogout = (LinearLayout) view.findViewById(R.id.trip_setting_info);
		
		tvUserEmail = (TextView) view.findViewById(R.id.trip_setting_useremail);
		tvUserName = (TextView) view.findViewById(R.id.trip_setting_username);
		
		tvLogoutDone_1 = (TextView) view.findViewById(R.id.trip_setting_logout_done_1);
		tvLogoutDone_2 = (TextView) view.findViewById(R.id.trip_setting_logout_done_2);
		tvUserEmail = (TextView) view.findViewById(R.id.trip_setting_useremail);
		tvUserName = (TextView) view.findViewById(R.id.trip_setting_username);

		tvCurrentlyPoint = (TextView) view.findViewById(R.id.trip_setting_user_currently_point);
		tvPointRule = (TextView) view
				.findViewById(R.id.trip_setting_user_point_rule);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickView) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickView) {
				fbLogOut() ;
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickView) {
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
		
		tvPointRule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intentPointRuleUrl();
				
			}
		});
	}

	private void init_fb() {
		// Only the data callback stores anything; the login and logout callbacks are empty, so the
		// screen is refreshed by onEnter and not by these events.
		mFbHelper = new FBHelper(NaviKing.getInstance(), new FBInterface() {
			@Override
			public void onGetDataDone(FacebookData facebookInfo) {
				mFacebookInfo = facebookInfo;
			}
			@Override
			public void OnLogOut() {	}
			@Override
			public void OnLogIn() {	}
		});
	}		
	
	public static int getActiveGroup() {
		return mActiveGroup ;
	}
	
	public void setLKUserDataResult(LKUserDataResult _LKUserDataResult) {
		mLKUserDataResult = _LKUserDataResult;
	}

	String getFacebookId() {
		return SettingsManager.GetFBLogInId(activity);
	}
	
	public static int setActiveGroup(int activeGroup) {
		mActiveGroup = activeGroup ;
		return mActiveGroup ;
	}
	
	private void update() {
		
		mFacebookId = getFacebookId();
		// A null id and an empty id both count as logged out.
		if (mFacebookId == null || mFacebookId.length() == 0) {
			setActiveGroup(ACTIVE_GROUP_LOGOUT_DONE);
		} else {
			setActiveGroup(ACTIVE_GROUP_LOGOUT);
			mFacebookName = SettingsManager.GetFBLogInName(activity);
			mFacebookEmail = SettingsManager.GetFBLogInEmail(activity);
			tvUserName.setText(mFacebookName);
			tvUserEmail.setText(mFacebookEmail);
			// A score of 0 or more is formatted into the point string and shown together with the
			// point rule link; a negative score or a missing result hides both.
			if (mLKUserDataResult != null && mLKUserDataResult.getScore() >= 0){
				tvCurrentlyPoint.setText(String.format(activity.getString(R.string.trip_setting_currently_point), mLKUserDataResult.getScore()));
				tvCurrentlyPoint.setVisibility(View.VISIBLE);
				tvPointRule.setVisibility(View.VISIBLE);
			}else{
				tvCurrentlyPoint.setVisibility(View.GONE);
				tvPointRule.setVisibility(View.GONE);
			}
		}

		switch (getActiveGroup()) {
		case ACTIVE_GROUP_LOGOUT: // Login
			llSetLogout.setVisibility(View.VISIBLE);
			tvLogoutDone_1.setVisibility(View.GONE);
			tvLogoutDone_2.setVisibility(View.GONE);
			break;
		case ACTIVE_GROUP_LOGOUT_DONE: // Logout
			llSetLogout.setVisibility(View.GONE);
			tvLogoutDone_1.setVisibility(View.VISIBLE);
			tvLogoutDone_2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void fbLogOut() {
		// This acts only if update saw a stored id; because the id is then cleared to an empty
		// string, a second tap does nothing.
		if (mFacebookId != null && mFacebookId.length() > 0) {
			mFacebookId = "";
			mFacebookName = "";
			mFacebookEmail = "";
			mFbHelper.logout();
			// Empty strings are saved, so the next update treats the user as logged out.
			SettingsManager.SetFBLogInId(activity, mFacebookId, mFacebookName, mFacebookEmail);
			// From SDK 8 the Facebook login screen opens with call-active ACTIVE_SEETING; below
			// that a dialog says trips are not supported.
			if (Utils.GetSdkVersion() >= Build.VERSION_CODES.FROYO) {
				UIFBLogin.setCallActive(UIFBLogin.ACTIVE_SEETING);
				SceneManager.setUIView(R.layout.info_fb_login);
			} else {
				// The dialog's only button dismisses it; update is not rerun here, so the page
				// keeps showing the account until the next onEnter.
				final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
				msgDialog.setMessageTitle(activity.getString(R.string.setting_trip_name));
				msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER);
				msgDialog.setNegativeButtonListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						msgDialog.dismiss();
					}
				});
				msgDialog.show();				
				
			}
		}

	}
	
	@Override
	protected void loadSubViews() {
	}


	@Override
	protected void onEnter() {
		super.onEnter();
		update() ;
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean ret = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back replays the back button's listener and returns to the settings main screen; the
			// center key replays btn_confirm's listener when it has one.
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) ClickListener.onClick(btnBack);
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			CompositeButton btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
			View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
			if (ClickListener != null) ClickListener.onClick(btnConfirm);
			ret = true;
		} else {
			ret = super.onKeyPressed(keyCode, event);
		}
		
		return ret;
	}
	
	protected void intentPointRuleUrl() {
		// Opens the point rule web page through whatever handles ACTION_VIEW, started from the
		// shared application instance instead of this screen's activity field.
		Intent intent = 
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pointsite.example/member/pointrule.html"));
		NaviKing.getInstance().startActivity(intent);
	}
	
}
