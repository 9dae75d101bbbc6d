/*
 * Lets the user get their own location either by picking a point on the shared map dialog or by
 * sending an SMS location query. It works in two modes, switched by needReplyMyLocToFriend. In the
 * normal mode, a picked point is stored in the user's own info and the gotcha_me_info screen is
 * shown. In reply mode, set through replyMyLocToFriend, the location goes to a friend through
 * UIFriendGotchaRequest, or the friend's address is saved to preferences. Reply mode reads the
 * controller set by setTarget, so setTarget and replyMyLocToFriend must be called before the
 * screen is entered.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.sms.SMSCommand;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.sms.UIFriendGotchaRequest;
import com.tortafen.widget.CompositeButton;

public class UIGotMyLocation extends UIControl {
	private CompositeButton mBtnMap, mBtnSMS, mBtnReturn, mBtnHome;
	private TextView mTitle;
	/**
	 * Drives both the title shown in onEnter and where each button's flow ends; it is cleared by
	 * init, Home, Return and each completed reply.
	 */
	private boolean needReplyMyLocToFriend;
	/**
	 * Friend address kept for reply mode; it is written to preferences only when the SMS query is
	 * sent.
	 */
	private String replyAddr;
	/**
	 * Layout id of the controller whose previous screen decides where reply mode returns; -1 until
	 * setTarget is called.
	 */
	private int target = -1;
	
	@Override
	protected void init() {
		mBtnReturn = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		
		mBtnMap = (CompositeButton) view.findViewById(R.id.info_btn_me_location_map);
		mBtnSMS = (CompositeButton) view.findViewById(R.id.info_btn_me_location_sms);
		mTitle =(TextView) view.findViewById(R.id.gotcha_got_my_loc_title);
		mBtnReturn.setOnClickListener(onBtnReturn);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnMap.setOnClickListener(onBtnMap);
		mBtnSMS.setOnClickListener(onBtnSMS);

		// Starts in normal mode, so the own-location title shows unless replyMyLocToFriend runs
		// before entry.
		needReplyMyLocToFriend = false;
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// The title is picked again on every entry because the mode can change between visits.
		if(needReplyMyLocToFriend) {
			mTitle.setText(activity.getString(R.string.sms_friend_ask_location));
			
		} else {
			mTitle.setText(activity.getString(R.string.sms_get_own_location));
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	public void setTarget(int target) {
		this.target = target;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isHandled = false;
		switch (keyCode) {
		// Back is always reported as handled, even when the cancel button is hidden or disabled,
		// so the superclass never sees this key here.
		case KeyEvent.KEYCODE_BACK:
			isHandled = true;
			CompositeButton back = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
			if (back.isShown() && !back.isDisabled()) {
				View.OnClickListener clickCallback = back.getOnClickListener();
				if (clickCallback != null) {
					clickCallback.onClick(back);
				}
			}
			break;
		}
		if (!isHandled) {
			isHandled = super.onKeyPressed(keyCode, event);
		}
		return isHandled;
	}
	
	/**
	 * Only switches modes; the new title appears on the next onEnter.
	 */
	public void replyMyLocToFriend(String replyAddr) {
		this.needReplyMyLocToFriend = true;
		this.replyAddr = replyAddr;
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Sets up the shared MapDialog controller, centred on the current position with its cache
	 * cleared, and gives its left soft key a confirm listener. Only then does it show the dialog,
	 * so the listener is in place before the user can press it.
	 */
	private android.view.View.OnClickListener onBtnMap = new android.view.View.OnClickListener() {
		
		public void onClick(View v) {
			final MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
			mapDlg.clearCache();
			mapDlg.setTitle(activity.getString(R.string.sms_point_location_from_map));
			mapDlg.setPosition(LocationEngine.currPos.Lon, LocationEngine.currPos.Lat);
			mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.cancel));

			mapDlg.mBtnLSK.setVisibility(View.VISIBLE);
			mapDlg.mBtnLSK.setIconNormal(R.drawable.button_ok_off);
			mapDlg.mBtnLSK.setIconHighlite(R.drawable.button_ok_on);
			mapDlg.mBtnLSK.setLabelString(activity.getString(R.string.confirm));
			mapDlg.mBtnLSK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selected point holds longitude at index 0 and latitude at index 1.
					double[] selectedPoint = mapDlg.getSelectedPoint();
					double lon = selectedPoint[0];
					double lat = selectedPoint[1];
					
					if (needReplyMyLocToFriend) {
						Context context = activity.getApplicationContext();
						boolean checkSimReady = SMSSender.isSimReady(context);
						boolean checkCHTUser = SMSSender.isCHTUser(context);
						// Both checks must pass before anything is sent; when both fail, the
						// missing-SIM message wins over the isCHTUser one.
						if (checkSimReady && checkCHTUser) {
							UIFriendGotchaRequest ctrl = (UIFriendGotchaRequest) SceneManager.getController(R.layout.friend_gotcha_request);
							// A zero in either coordinate sends nothing and just leaves the map
							// dialog for its previous screen, so reply mode stays on.
							if (lon != 0 && lat != 0) {
								ctrl.sendMyLocation(lon, lat);
								
								// If the target's previous is -1, control goes home; otherwise
								// friend_request_reply opens and inherits that previous as its own
								// back target.
								int previous = SceneManager.getController(target).getPrevious();
								if (previous != -1) {
									UIControl ui = SceneManager.getController(R.layout.friend_request_reply);
									SceneManager.setUIView(R.layout.friend_request_reply);
									ui.setPrevious(previous);
								}
								else
									SceneManager.setUIView(R.layout.home);
								// Reply mode is cleared only after a send; the zero-coordinate and
								// failed-check paths keep it on for another try.
								needReplyMyLocToFriend = false;
							}
							else {
								mapDlg.returnToPrevious();
							}
						} else {
							//no SIM card or not a CHT subscriber
							UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
							dialog.setMessageTitle(activity
									.getString(R.string.sms_friend_ask_location));
							String message;
							if (!checkSimReady)
								message = UIGotMyLocation.this.activity.getString(R.string.getlocation_sms_lostsim);
							else
								message = UIGotMyLocation.this.activity.getString(R.string.sms_not_cht_user);
							dialog.setMessageBody(message,
									16);
							dialog.show();

						}
					} else {
						// coordinates are stored in millionths of a degree
						GotchaDataManager.getMyInfo().setLat(
								new Float(lat * 1000000));
						GotchaDataManager.getMyInfo().setLon(
								new Float(lon * 1000000));
						// The me-info screen's previous is read before switching to it and written
						// back afterwards, so it keeps the back target it already had.
						int previous = SceneManager.getController(R.layout.gotcha_me_info).getPrevious();
						SceneManager.setUIView(R.layout.gotcha_me_info);
						SceneManager.getController(R.layout.gotcha_me_info).setPrevious(previous);
					}
				}

			});
			
			SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};


	/**
	 * Asks for confirmation and, once confirmed, sends the SMS query for the user's own location.
	 * A notice dialog then shows, and its close button handles navigation for both modes.
	 */
	private android.view.View.OnClickListener onBtnSMS = new android.view.View.OnClickListener() {

		public void onClick(View v) {
			Resources res =  activity.getResources();
			final UIMessage msgDialogGotLocation = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
			msgDialogGotLocation.setMessageTitle(res.getString(R.string.gotcha_me_location_title));
			msgDialogGotLocation.setMessageBody(activity.getResources().getString(R.string.gotcha_me_location_sms), 17);
			msgDialogGotLocation.setMessageBodyText(activity.getResources().getString(R.string.gotcha_me_location_sms_desc));
			msgDialogGotLocation.setPositiveButtonListener(new View.OnClickListener() {

				public void onClick(View v) {
					Context context = activity.getApplicationContext();
					boolean checkSimReady = SMSSender.isSimReady(context);
					boolean checkCHTUser = SMSSender.isCHTUser(context);
					if ((checkSimReady) && (checkCHTUser)) {

						SMSSender smsSender = new SMSSender(context);

						smsSender.sendSmsQueryMyLocation();
						
						// remember that the location reply is to be forwarded to the friend
						if (needReplyMyLocToFriend) {
							// Written with commit, which saves the flag and address before the
							// notice dialog is built.
							SharedPreferences settings = activity.getSharedPreferences(SMSCommand.PREFS, Context.MODE_PRIVATE);
							settings.edit().putBoolean("queryMyLocToFriend", true).
											putString("friendAddrQueryingMyLoc", replyAddr).
											commit();
						}
						Resources res = activity.getResources();
						final UIMessage msgDialogLocationSms = new UIMessage(UIGotMyLocation.this.activity,
								UIMessage.DIALOG_CLOSE);
						msgDialogLocationSms.setMessageTitle(res.getString(R.string.sms_get_own_location));
						msgDialogLocationSms.setMessageBody(res.getString(R.string.getlocation_sms_mylocation));
						// Closing the notice also dismisses the first confirm dialog, which stays
						// open beneath it until then.
						msgDialogLocationSms.setNegativeButtonListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (needReplyMyLocToFriend) {
									// Same rule as the map path: the target's previous is used
									// when set, and home is used when it is -1.
									if (SceneManager.getController(target).getPrevious() != -1)
										SceneManager.getController(target).returnToPrevious();
									else
										SceneManager.setUIView(R.layout.home);
									needReplyMyLocToFriend = false;
								} else {
									int previous = SceneManager.getController(R.layout.gotcha_me_info).getPrevious();
									SceneManager.setUIView(R.layout.gotcha_me_info);
									SceneManager.getController(R.layout.gotcha_me_info).setPrevious(previous);
								}
								msgDialogLocationSms.dismiss();
								msgDialogGotLocation.dismiss();
							}
						});
						msgDialogLocationSms.show();
							
					} else {
						//no SIM card or not a CHT subscriber

						UIMessage dialog = new UIMessage(
								UIGotMyLocation.this.activity,
								UIMessage.DIALOG_CLOSE);
						dialog.setMessageTitle(context.getString(R.string.sms_get_own_location));
						String message;
						// Same precedence as the map path: a missing SIM is reported before the
						// isCHTUser check.
						if (!checkSimReady)
							message = context.getString(R.string.getlocation_sms_lostsim);
						else
							message = context.getString(R.string.sms_not_cht_user);
						dialog.setMessageBody(message,
								16);
						dialog.show();

					}
				}
			});
			msgDialogGotLocation.show();
		}

	};

	/**
	 * Leaving for home ends reply mode, so the next visit shows the own-location title.
	 */
	private android.view.View.OnClickListener onBtnHome = new android.view.View.OnClickListener() {

		public void onClick(View v) {

			SceneManager.setUIView(R.layout.home); 
			needReplyMyLocToFriend = false;
		}
	};

	/**
	 * Returning also ends reply mode, for the same reason as Home.
	 */
	private android.view.View.OnClickListener onBtnReturn = new android.view.View.OnClickListener() {

		public void onClick(View v) {

			 returnToPrevious();
			 needReplyMyLocToFriend = false;
		}
	};

}
