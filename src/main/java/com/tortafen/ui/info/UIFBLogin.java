/*
 * Runs the Facebook login screen: the login button checks the SDK level and the network, then
 * starts FBHelper's login. When FBHelper delivers user data, saveLogInData stores the id on a
 * worker thread and then, on the UI thread, hands it to whichever screen the static group code
 * names. Callers set that code with setCallActive, and the same code picks where Back goes. For
 * the settings group, work chains through getPassFromWeb, forceRegisterAccountByRecoveryFavFuncion
 * and getLKUserFromWeb. Each of those runs on the shared UIInternetConnecting controller as an
 * Exec, postExec and cancel runnable trio.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.jni.FBToken;
import com.tortafen.model.FacebookData;
import com.tortafen.model.LKUserDataResult;
import com.tortafen.model.PassCodeResult;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.settings.UITripSettingConfirm;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FBHelper;
import com.tortafen.utility.FBInterface;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.web.WebAgent;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class UIFBLogin extends UIControl {
	/**
	 * Values stored in mInternetState: preFacebookLogIn's Exec writes one and its postExec reads
	 * it. They share numbers with the group codes below but are a separate scheme.
	 */
	static final int INTERNETNOTEXIST = 0;
	static final int INTERNETCONNECTED = 1;
	/**
	 * Group codes 0 to 4 choose both the Back target and the action taken after login; any other
	 * value sends Back to returnToPrevious and does nothing after login.
	 */
	static final int ACTIVE_FAV_MANAGER_RECOVERY = 1;
	static final int ACTIVE_FAV_MANAGER_UPLOAD = 2;
	private static final String TAG = "UIFBLogin";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	public static final int ACTIVE_SEETING = 4;
	public static final int ACTIVE_FAV_EMPTY = 3;
	public static final int ACTIVE_TRIP = 0;
	/**
	 * Static, so every instance shares it; the default of 1 equals ACTIVE_FAV_MANAGER_RECOVERY, so
	 * without a setCallActive call a login runs fav recovery and Back opens info_fav_manager.
	 */
	private static int mActiveGroup = 1;

	private CompositeButton mBtnBack;
	private CompositeButton mBtnLogin;
	private int mInternetState = INTERNETNOTEXIST;
	TextView mTvFbHint;
	String m_FacebookId = "";
	String m_FacebookName = "";
	String m_FacebookEmail = "";
	/**
	 * Used by onClickFacebookLogIn and getJsonData; the settings flow swaps in a new instance when
	 * it ends.
	 */
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	boolean bHasLogIn = false;
	/**
	 * Result holders that the network worker runnables fill and their postExec runnables read.
	 */
	PassCodeResult mPassCodeResult = null;
	LKUserDataResult mLKUserDataResult = null;

	private FacebookData mFacebookInfo;
	protected FBHelper mFbHelper;
	
	/**
	 * Status byte from GeoBotWSClient.syncStart, written in Exec and compared with WS_OKAY in
	 * postExec.
	 */
	private byte mWsResult;
	
	/**
	 * Only onGetDataDone acts: it must store facebookInfo before calling saveLogInData, whose
	 * thread reads mFacebookInfo. The logout and login callbacks are left empty.
	 */
	private void init_fb() {
        mFbHelper = new FBHelper(NaviKing.getInstance(), new FBInterface() {
			
			@Override
			public void onGetDataDone(FacebookData facebookInfo) {
				mFacebookInfo = facebookInfo;
				mBtnLogin.setVisibility(View.INVISIBLE);
				mTvFbHint.setText(activity.getText(R.string.info_fb_login_loading));
				saveLogInData();
			}

			@Override
			public void OnLogOut() {
			}

			@Override
			public void OnLogIn() {
			}
		});
	}

	/**
	 * init_fb runs before mBtnLogin and mTvFbHint are looked up; its callback uses them only after
	 * a click, and by then both are set.
	 */
	protected void init() {
		init_fb();

		mTvFbHint = (TextView) view.findViewById(R.id.fb_hint);
		mBtnLogin = (CompositeButton) view.findViewById(R.id.btn_facebook_login);
		mBtnLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The login path needs Froyo (API 8) or newer; older devices get a dialog that
				// only closes.
				if (Utils.GetSdkVersion() >= Build.VERSION_CODES.FROYO) {
					if (NaviKingUtils.IsNetworkConnected(activity)) {
						mFbHelper.login();
					} else {
						Activity act = SceneManager.getActivity();
						final UIMessage msgDialog = new UIMessage(act);
						msgDialog.setMessageTitle(act.getString(R.string.web_internet_name));
						msgDialog.setMessageBodyText(
								act.getString(R.string.web_connecting_title) + "\n" + act.getString(R.string.web_connecting_des),
								Gravity.CENTER, 0);
						// Hiding the positive button leaves Close as the only choice in the
						// offline dialog.
						msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
						msgDialog.getNegativeBtn().setLabelString(act.getString(R.string.close));
						msgDialog.show();
					}
				} else {
					final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
					msgDialog.setMessageTitle(activity.getString(R.string.info_trip_btn_sync));
					msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER);
					msgDialog.setNegativeButtonListener(new OnClickListener() {
						public void onClick(View v) {
							msgDialog.dismiss();
						}
					});
					msgDialog.show();
				}
			}
		});

		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Routes Back by group code, so Back returns to the screen that opened the login.
				if (getCallActive() == ACTIVE_FAV_MANAGER_RECOVERY || getCallActive() == ACTIVE_FAV_MANAGER_UPLOAD) {
					SceneManager.setUIView(R.layout.info_fav_manager);
				} else if (getCallActive() == ACTIVE_FAV_EMPTY) {
					SceneManager.setUIView(R.layout.info_fav_empty);
				} else if(getCallActive() == ACTIVE_SEETING){
					SceneManager.setUIView(R.layout.setting_main);
				} else if(getCallActive() == ACTIVE_TRIP){
					SceneManager.setUIView(R.layout.home);
				} else {
					returnToPrevious();
				}
			}
		});

		CompositeButton mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
	}

	protected void loadSubViews() {

	}

	protected void unloadSubViews() {

	}

	protected void onEnter() {
		super.onEnter();
	}

	protected void onExit() {
		super.onExit();
	}

	/**
	 * Runs the network check as Exec on the connecting screen. postExec either hides that screen
	 * and opens the authorize dialog, or shows the offline message. Cancel reloads info_fb_login.
	 */
	protected void preFacebookLogIn() {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
				.getController(R.layout.weblocation_internet_connecting);
		Runnable Exec = new Runnable() {
			public void run() {
				if (NaviKingUtils.IsNetworkConnected(activity)) {
					mInternetState = INTERNETCONNECTED;
				} else {
					mInternetState = INTERNETNOTEXIST;
				}
			}
		};
		Runnable postExec = new Runnable() {
			public void run() {
				if (mInternetState == INTERNETCONNECTED) {
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
					onClickFacebookLogIn();
				}
				else {
					Activity act = SceneManager.getActivity();
					final UIMessage msgDialog = new UIMessage(act);
					msgDialog.setMessageTitle(act.getString(R.string.web_internet_name));
					msgDialog.setMessageBodyText(
							act.getString(R.string.web_connecting_title) + "\n" + act.getString(R.string.web_connecting_des),
							Gravity.CENTER, 0);
					msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
					msgDialog.getNegativeBtn().setLabelString(act.getString(R.string.close));
					msgDialog.show();
				}
			}
		};
		Runnable cancel = new Runnable() {
			public void run() {
				SceneManager.setUIView(R.layout.info_fb_login);
			}
		};
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	/**
	 * Asks for the email and publish_stream permissions with request code -1. Only onComplete
	 * acts: it updates the views the same way FBHelper's callback does, then calls saveLogInData
	 * on whatever mFacebookInfo holds.
	 */
	private void onClickFacebookLogIn() {
		facebook.authorize(activity,
				new String[] { "email", "publish_stream" },
				-1, new DialogListener() {
			public void onCancel() {
						
			}					

			public void onComplete(Bundle values) {
				mBtnLogin.setVisibility(View.INVISIBLE);
				mTvFbHint.setText(activity.getText(R.string.info_fb_login_loading));
				saveLogInData();
			}

			public void onError(DialogError e) {
			}

			public void onFacebookError(FacebookError e) {
			}
		});
	}

	/**
	 * Returns the id saved by SettingsManager.SetFBLogInId.
	 */
	String getFacebookId() {
		return SettingsManager.GetFBLogInId(activity);
	}

	public static int getCallActive() {
		return mActiveGroup;
	}

	/**
	 * Returns the value it stored, so a call can be used inline.
	 */
	public static int setCallActive(int activeGroup) {
		mActiveGroup = activeGroup;
		return mActiveGroup;
	}

	/**
	 * Only null counts as logged out; a stored empty string still returns true.
	 */
	boolean hasLogin() {
		return getFacebookId() != null;
	}

	void showLogIn() {

	}

	void saveLogInData() {

		// Reads mFacebookInfo on a new thread. A null or empty id stops here, with nothing saved
		// and no screen told.
		new Thread(new Runnable() {
			public void run() {
				m_FacebookId = mFacebookInfo.getId();
				m_FacebookName = mFacebookInfo.getName();
				m_FacebookEmail = mFacebookInfo.getEmail();

				if (m_FacebookId != null && m_FacebookId.length() > 0) {
					// Saves the id, name and email before dispatching, because the settings branch
					// reads the id back from SettingsManager.
					SettingsManager.SetFBLogInId(activity, m_FacebookId, m_FacebookName, m_FacebookEmail);
					// Controllers and views are changed only on the UI thread, hence the hop back
					// from the worker.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Each branch passes the id to the target controller before starting
							// its sync, upload or recovery, because those calls use the id.
							if (getCallActive() == ACTIVE_TRIP) {
								UITripDownload mCtrl = (UITripDownload) SceneManager
										.getController(R.layout.info_trip_download);
								mCtrl.setFacebookId(m_FacebookId);
								mCtrl.setActiveGroup(UITripDownload.ACTIVE_GROUP_DONWLOAD_LIST);
								mCtrl.syncTripListXmlFromServer();
							}
							else if (getCallActive() == ACTIVE_FAV_MANAGER_UPLOAD) {
								UIFavManager mCtrl = (UIFavManager) SceneManager.getController(R.layout.info_fav_manager);
								mCtrl.setFacebookId(m_FacebookId);
								mCtrl.uploadFavlist();
							}
							else if (getCallActive() == ACTIVE_FAV_MANAGER_RECOVERY) {
								UIFavManager mCtrl = (UIFavManager) SceneManager.getController(R.layout.info_fav_manager);
								mCtrl.setFacebookId(m_FacebookId);
								mCtrl.recoveryFavlist();
							}
							else if (getCallActive() == UIFBLogin.ACTIVE_FAV_EMPTY) {
								UIFavEmpty mCtrl = (UIFavEmpty) SceneManager
										.getController(R.layout.info_fav_empty);
								mCtrl.setFacebookId(m_FacebookId);
								mCtrl.recoveryFavlist();
							}
							else if (getCallActive() == UIFBLogin.ACTIVE_SEETING) {
								// Reads the id again from settings; this local hides the field of
								// the same name. Offline, it jumps to trip_setting_confirm without
								// user data and resets the login button, hint and Facebook object.
								String m_FacebookId = SettingsManager.GetFBLogInId(activity);
								if (m_FacebookId != null && m_FacebookId.length() > 0) {
									if (Utils.IsNetworkConnected(activity)) {
										getPassFromWeb();
									} else {
										SceneManager.setUIView(R.layout.trip_setting_confirm);

										mBtnLogin.setVisibility(View.VISIBLE);
										mTvFbHint.setText(activity.getText(R.string.info_fb_login_detail_00));
										facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
									}
								}
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Makes a blocking Graph "me" request and returns one field. Any of the four caught exceptions
	 * is printed and gives "", so an empty result can mean a failure or a missing field.
	 */
	String getJsonData(String param) {
		Bundle params = new Bundle();
		String userData = "";
		try {
			JSONObject json = Util.parseJson(facebook.request("me", params));
			userData = json.getString(param);
		}
		catch (FacebookError e) {
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return userData;
	}

	/**
	 * Back key presses the Back button only when it is shown and enabled, but returns true either
	 * way, so the key never reaches the superclass.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this + ".onKeyPressed(), keyCode = " + keyCode);
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
					View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnBack);
				}

				return true;
			default:
				return super.onKeyPressed(keyCode, event);
		}
	}
	
	/**
	 * Fetches the pass code for the stored Facebook id. Exec clears mPassCodeResult first so a
	 * result from an earlier run is never reused; with no stored id it stays null and postExec
	 * does nothing.
	 */
	void getPassFromWeb() {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
		.getController(R.layout.weblocation_internet_connecting);
		Runnable Exec = new Runnable() {
			public void run() {
				mPassCodeResult = null;
				String m_FacebookId = SettingsManager.GetFBLogInId(activity);
				if (m_FacebookId != null && m_FacebookId.length() > 0) {
					mPassCodeResult = WebAgent.PassCode.getPassFromFB(activity, m_FacebookId);
				}
			}
		};
		Runnable postExec = new Runnable() {
			public void run() {
				if (mPassCodeResult != null) {
					final int resultCode = mPassCodeResult.getErrorCode();
					switch (resultCode) {
						// The pass code must be saved before getLKUserFromWeb runs, because its
						// Exec reads it back from SettingsManager.
						case 1:
							SettingsManager.Member.setGetPass(activity, mPassCodeResult.getPassCode());
							SettingsManager.Member.setUserInfoLastUpdata(activity, Utility.getTimeMillis());
							getLKUserFromWeb();
							
							break;
						// Registers the account, and on WS_OKAY that call comes back here for a
						// second pass-code request.
						case -4:
							// account not registered yet
							forceRegisterAccountByRecoveryFavFuncion();
							break;
						
						// Any other error code shows the connecting screen's failure message on
						// the UI thread.
						default:
							activity.runOnUiThread(new Runnable() {
								public void run() {
									webConn.showConnFailedMsg();
								}
							});
							break;
					}
				}
			}
		};
		Runnable cancel = new Runnable() {
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
	
	/**
	 * Fetches the member's user data with the saved pass code, sending 9 and an empty parameter
	 * array in RegisterNaviKingInfo.
	 */
	void getLKUserFromWeb() {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
		.getController(R.layout.weblocation_internet_connecting);
		Runnable Exec = new Runnable() {
			public void run() {
				String[] paras = new String[]{};
				RegisterNaviKingInfo info = new RegisterNaviKingInfo(SettingsManager.Member.getGetPass(activity),
						9, paras);
				mLKUserDataResult = WebAgent.Register.getLKUserData(activity, info);
			}
		};
		Runnable postExec = new Runnable() {
			public void run() {
				if (mLKUserDataResult != null) {
					final int resultCode = mLKUserDataResult.getErrorCode();
					switch (resultCode) {
						// Caches the result string, a timestamp and the user name. The confirm
						// controller gets the result before its view is shown so it has data to
						// display.
						case 1:
							SettingsManager.Member.setUserInfo(activity, mLKUserDataResult.getResultString());
							SettingsManager.Member.setUserInfoLastUpdata(activity, Utility.getTimeMillis());
							SettingsManager.Member.setCacheUserName(activity, mLKUserDataResult.getUserName());
			
							UITripSettingConfirm ctrl = (UITripSettingConfirm) SceneManager
									.getController(R.layout.trip_setting_confirm);
							ctrl.setLKUserDataResult(mLKUserDataResult);
							
							SceneManager.setUIView(R.layout.trip_setting_confirm);
							
							// Resets this screen for the next visit: login button visible again,
							// default hint, new Facebook object.
							mBtnLogin.setVisibility(View.VISIBLE);
							mTvFbHint.setText(activity.getText(R.string.info_fb_login_detail_00));
							facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
							
							break;
						// A null result skips the switch entirely, so only a non-null result with
						// a code other than 1 reaches this message.
						default:
							activity.runOnUiThread(new Runnable() {
								public void run() {
									webConn.showConnFailedMsg();
								}
							});
							break;
					}
				}
			}
		};
		Runnable cancel = new Runnable() {
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
	
	/**
	 * Registers the stored Facebook id through the RECOVERY_FAV web command, then retries the
	 * pass-code request.
	 */
	public void forceRegisterAccountByRecoveryFavFuncion() {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
				.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.RECOVERY_FAV);

		// the web service expects the encrypted Facebook id; fall back to the plain one
		String facebookId = SettingsManager.GetFBLogInId(activity);
		try {
			// Encryption runs on the calling thread before Exec. If it throws, facebookId still
			// holds the plain id, which is sent instead.
			facebookId = FBToken.stringTokenWithFBID(facebookId);
		} catch (Exception e) {
				Log.e(TAG, "Facebook encrypt Fail! " + e);
		}
		final String encryptId = facebookId;
			
		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				cmd.setFacebookID(encryptId);
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				// Only WS_OKAY counts as success. Any other byte hides the connecting view and
				// shows the connection message.
				if (mWsResult == GeoBotWSClient.WS_OKAY) {
					// Goes back to getPassFromWeb, whose -4 branch led here.
					getPassFromWeb();
				} else {
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
					
					Resources res = activity.getResources();
					// Unlike the other offline dialogs, this one has a close-type button, and its
					// body text is set twice: first the title string, then the description.
					final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
					msgDialog.setMessageTitle(res
							.getString(R.string.web_internet_name));
					msgDialog.setMessageBody(res
							.getString(R.string.web_connecting_title));
					msgDialog.setMessageBodyText(
							res.getString(R.string.web_connecting_des),
							Gravity.CENTER, 0);
					msgDialog.show();

				}
			}
		};
		// Cancel only hides the connecting view; no retry and no dispatch follow.
		Runnable cancel = new Runnable() {

			@Override
			public void run() {
				SceneManager
						.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
}
