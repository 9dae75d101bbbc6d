/*
 * Drives the sign-in screen, keeping the remember-password, start-GPS and online-status choices in
 * GotchaDataManager and collecting the password through the keyboard_input screen into
 * mVerificationNumber. onEnter redraws the controls from the stored settings, and onExit backs up
 * and clears the password state, which init restores when the current layout is sign_in. The
 * sign-in button copies the password to GotchaDataManager and hands three runnables to the
 * internet-connecting controller. exec runs SET_USER_STATUS, GET_LOCATION_ARRAY,
 * GET_ALL_FRIENDS_ARRAY and GET_INVITES_ARRAY in that order and records the outcome in mbWsResult.
 * postExec reads mbWsResult to either open the gotcha list or show the failure dialog, and cancel
 * raises a flag that exec checks at its end.
 */
package com.tortafen.ui.gotcha;

import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.Invite;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.RadioButton;
import com.tortafen.widget.RadioGroup;

public class UISignIn extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnHelp;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnPassword;
	private CompositeButton mBtnSignin;

	private CheckBox mCheckRememPw;
	private CheckBox mCheckStartGPS;
	private TextView mLabelPhoneID;
	/**
	 * Password typed or restored for this screen; an empty string means none, and the sign-in
	 * listener clears it once it has been copied to GotchaDataManager.
	 */
	private String mVerificationNumber = "";
	/**
	 * Written only by onExit and read back by init when the current layout is sign_in.
	 */
	private boolean mBackupIsPasswdInput;
	private String mBackupPasswd = "";
	/**
	 * Set when keyboard input completes, so that onEnter does not overwrite a typed password with
	 * the stored one.
	 */
	private boolean mbIsPasswdInput = false;
	/**
	 * Set by the cancel runnable, then checked and cleared at the end of exec.
	 */
	private boolean mbIsLogInCancelled = false;

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnHelp = (CompositeButton) view.findViewById(R.id.btn_help);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnPassword = (CompositeButton) view.findViewById(R.id.signin_btn_password);
		mBtnSignin = (CompositeButton) view.findViewById(R.id.signin_btn_signin);
		mLabelPhoneID = (TextView) view.findViewById(R.id.signin_label_tel);

		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UISignInHelp ctrl = (UISignInHelp) SceneManager.getController(R.layout.sign_in_help);
				// Clears the help controller's cache before its layout is shown.
				ctrl.clearCache();
				SceneManager.setUIView(R.layout.sign_in_help);
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A result of 1 from getExistGotchaList returns to gotcha_list_main; any other
				// value returns to gotcha_list.
				if(GotchaDataManager.getExistGotchaList() == 1)
				{
					SceneManager.setUIView(R.layout.gotcha_list_main);
				}
				else
				{
					SceneManager.setUIView(R.layout.gotcha_list);	
				}
			}
		});

		mCheckRememPw = (CheckBox) view.findViewById(R.id.signin_checkbox_rememberpw);
		mCheckRememPw.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
				// Stores the check state as 1 or 0; a null view changes nothing.
				if (view != null) {
					if (checked) {
						GotchaDataManager.setLoginKeepPassword(1);
					} else if (!checked) {
						GotchaDataManager.setLoginKeepPassword(0);
					}
				}
			}
		});

		mCheckStartGPS = (CheckBox) view.findViewById(R.id.signin_checkbox_startGPS);
		mCheckStartGPS.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
				if (view != null) {
					if (checked) {
						GotchaDataManager.setLoginOpenGPS(1);
					} else if (!checked) {
						GotchaDataManager.setLoginOpenGPS(0);
						// Unchecking also closes the friend GPS right away, while checking only
						// stores the setting; opening the GPS happens in postExec after a
						// successful sign-in.
						LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS, LocationEngine.FRIEND_GPS });
					}
				}
			}
		});

		mBtnPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				
				// With no password the keyboard starts empty; otherwise its starting text is what
				// setLabelPassword returns for the button's current label.
				if(mVerificationNumber.length() == 0){
					control.setText("");
				}
				else{
					control.setText(mBtnPassword.setLabelPassword(mBtnPassword.getLabelString()));
				}
				control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
				control.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				control.setSupportedInputs(UIKeyboardInput.INPUT_MODE_ENGLISH);
				control.setInputCondition(1, 0);
				control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ENGLISH);
				control.setSaveKeyboardInputMode(false);
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {

					@Override
					public void OnInputDone(CharSequence str) {
						// The typed text replaces mVerificationNumber, and the flag stops onEnter
						// from loading the stored password over it.
						mbIsPasswdInput = true;
						mVerificationNumber = str.toString();
					}

				});
				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});

		RadioGroup mGroupOnlineStatus = (RadioGroup) view.findViewById(R.id.btn_signin_radioGroup);
		mGroupOnlineStatus.setRadioGroupEventListener(new RadioGroup.RadioGroupEventListener() {
			@Override
			public void OnSelectedItemChanged(RadioButton view) {
				// Only the two known radio ids change the stored status; any other id is ignored.
				switch (view.getId()) {
				case R.id.btn_signin_rb_online:
					GotchaDataManager.setLoginOnlineStatus(GotchaDataManager.ONLINE);
					break;
				case R.id.btn_signin_rb_show_offline:
					GotchaDataManager.setLoginOnlineStatus(GotchaDataManager.OFFLINE);
					break;
				}
			}
		});

		mBtnSignin.setOnClickListener(onBtnLogin);
		
		// The backup is restored only when init runs while sign_in is the current layout.
		if(SceneManager.getCurrentViewLayoutResId() == R.layout.sign_in){
			mbIsPasswdInput = mBackupIsPasswdInput;
			mVerificationNumber = mBackupPasswd;
		}
	}

	/** 载入相关联的Sub-views. */
	@Override
	protected void loadSubViews() {
	}

	/** 释放相关联的Sub-views. */
	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		mLabelPhoneID.setText(GotchaDataManager.getUsername());
		if (GotchaDataManager.getLoginKeepPassword() == 1) {
			mCheckRememPw.setChecked(true);
			// The stored password is loaded only when remember-password is 1, nothing has been
			// typed, and the last login result was 1.
			if ((!mbIsPasswdInput) && GotchaDataManager.getLastLoginResult() == 1) {
				mVerificationNumber = GotchaDataManager.getStoredPassword();
			}
		} else {
			mCheckRememPw.setChecked(false);
		}

		if (GotchaDataManager.getLoginOpenGPS() == 1) {
			mCheckStartGPS.setChecked(true);
		} else {
			mCheckStartGPS.setChecked(false);
		}

		RadioButton btnOnline = (RadioButton) view.findViewById(R.id.btn_signin_rb_online);
		RadioButton btnOffline = (RadioButton) view.findViewById(R.id.btn_signin_rb_show_offline);

		// Any status other than ONLINE selects the offline button.
		if (GotchaDataManager.getLoginOnlineStatus() == GotchaDataManager.ONLINE) {
			btnOnline.setChecked(true);
			btnOffline.setChecked(false);
		} else {
			btnOnline.setChecked(false);
			btnOffline.setChecked(true);
		}

		// An empty password shows the default button text in normal format; otherwise the label is
		// set to the password and then passed to setLabelPassword.
		if (mVerificationNumber.length() == 0) {
			mBtnPassword.setLabelNormalTextFormat();
			mBtnPassword.setLabelString(activity.getString(R.string.str_btn_Password));
		} else {
			mBtnPassword.setLabelString(mVerificationNumber);
			mBtnPassword.setLabelPassword(mVerificationNumber);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
		// Saves the password state before clearing it, so the fields are empty while the screen is
		// not shown, and init can still restore them.
		mBackupIsPasswdInput = mbIsPasswdInput;
		mBackupPasswd = mVerificationNumber;
		mbIsPasswdInput = false;
		mVerificationNumber = "";
	}
	
	
	UIInternetConnecting mWebConn;
	/**
	 * Written by exec and read by postExec, which therefore relies on exec having finished first.
	 */
	private boolean mbWsResult;
	private View.OnClickListener onBtnLogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// An empty password shows the failure dialog without contacting the web service.
			if(mVerificationNumber.length()==0)
			{
				showLoginFailedMsg();
			}
			else
			{
				GotchaDataManager.setPassword(mVerificationNumber);
				// Cleared right after the copy, so a later sign-in needs new input or the stored
				// password loaded by onEnter.
				mVerificationNumber = "";
				mbIsLogInCancelled = false;
				mWebConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		
				Runnable exec = new Runnable() {
		
					@Override
					public void run() {
		
						// get widges
						GeoBotWSClient client = new GeoBotWSClient();
						RadioGroup group = (RadioGroup) view.findViewById(R.id.btn_signin_radioGroup);
						RadioButton selRB = group.getSelected();
						// 1 for online, 2 for show-offline, and 0 if the selected button matches
						// neither id.
						byte bStatus = 0;
						
						// With no radio button selected, no command is sent and mbWsResult keeps
						// the value from the previous attempt.
						if (selRB != null) {
							byte bRes1 = 0;
							byte bRes2 = 0;
							byte bRes3 = 0;
							byte bRes4 = 0;
		
							if (selRB.getId() == R.id.btn_signin_rb_online) {
								bStatus = 1;
							} else if (selRB.getId() == R.id.btn_signin_rb_show_offline) {
								bStatus = 2;
							}
		
							WebServiceCommand cmd1 = new WebServiceCommand(WebServiceCommand.SET_USER_STATUS, bStatus);
							client.setCommand(cmd1);
							// login
							bRes1 = client.syncStart();
		
							// GET_LOCATION_ARRAY, GET_ALL_FRIENDS_ARRAY and GET_INVITES_ARRAY run
							// only if SET_USER_STATUS returned nonzero and reported a set result.
							// Otherwise bRes2 to bRes4 stay 0 and the check below marks the login
							// as failed.
							if (bRes1 != 0 && cmd1.getSetResult())
							{
								WebServiceCommand cmd2 = new WebServiceCommand(WebServiceCommand.GET_LOCATION_ARRAY);
								client.setCommand(cmd2);
								bRes2 = client.syncStart();
		
								if (bRes2 != 0) {
									// My info is built from the phone id and the friend info
									// string joined by a comma.
									GotchaDataManager.setMyInfo(new FriendInfo(cmd2.getPhoneID() + "," + cmd2.getFriendInfo()));
								}
		
								// This runs whenever SET_USER_STATUS succeeded, even if
								// GET_LOCATION_ARRAY returned 0 and my info was not refreshed.
								GotchaDataManager.syncMyCurrPosToGotcha(false);
		
								WebServiceCommand cmd3 = new WebServiceCommand(WebServiceCommand.GET_ALL_FRIENDS_ARRAY);
								client.setCommand(cmd3);
								// getting friends
								bRes3 = client.syncStart();
		
								// Result 1 rebuilds both friend lists from the returned array.
								// Result 2 clears them and stores null raw data, since arr stays
								// null. Any other nonzero value leaves the lists as they were.
								if (bRes3 == 1 || bRes3 == 2) {
		
									String[] arr = null;
									if (GotchaDataManager.isGotchaFriendsExisted()) {
										GotchaDataManager.clearGotchaFriends();
									}
		
									if (bRes3 == 1) {
										// friend is existed
										arr = cmd3.getFriendInfoArray();
		
										// build FriendInfo array
										for (int i = 0; i < arr.length; i++) {
											FriendInfo fi = new FriendInfo(arr[i]);
		
											// Status 1 files the friend as online; any other
											// status files it as offline.
											if (fi.getStatus() == 1) {
												GotchaDataManager.getOnlineFriendInfoArray().add(fi);
											} else {
												GotchaDataManager.getOfflineFriendInfoArray().add(fi);
											}
										}
									}
		
									GotchaDataManager.setFriendInfoRawData(arr);
									GotchaDataManager.setFriendsInfoUpdated(true);
								}
		
								WebServiceCommand cmd4 = new WebServiceCommand(WebServiceCommand.GET_INVITES_ARRAY);
								client.setCommand(cmd4);
								bRes4 = client.syncStart();
		
								// The invite list is rebuilt for any result except 0 and 2. A 2
								// counts as success below but leaves the current invites
								// untouched.
								if (bRes4 != 0 && bRes4 != 2) {
									String[] arr = cmd4.getInviteArray();
		
									if (!GotchaDataManager.getInviteArray().isEmpty()) {
										// Checking whether to clear our
										// current invitelist or not!
										GotchaDataManager.getInviteArray().clear();
									}
									for (int i = 0; i < arr.length; i++) {
										Invite iv = new Invite(arr[i]);
										// building GotchaDataManager's
										// invitelist
										GotchaDataManager.getInviteArray().add(iv);
									}
								}
							}
		
							// Success needs all four results to be nonzero. A result of 2 from
							// GET_ALL_FRIENDS_ARRAY or GET_INVITES_ARRAY still counts as success.
							if (bRes1 != 0 && bRes2 != 0 && bRes3 != 0 && bRes4 != 0) {
								mbWsResult = true;
							} else {
								mbWsResult = false;
							}
							
							// A cancel during the exchange only sets this flag, so the sequence
							// still runs to the end. Afterwards SET_USER_STATUS is sent again with
							// status 0 and the flag is reset, so the next attempt starts clean.
							if(mbIsLogInCancelled)
							{
								mbIsLogInCancelled = false;
								WebServiceCommand cmd5 = new WebServiceCommand(WebServiceCommand.SET_USER_STATUS, (byte) 0);
								client.setCommand(cmd5);
								client.syncStart();
							}
						}
					}
		
				};
		
				Runnable postExec = new Runnable() {
		
					@Override
					public void run() {
						if(mbWsResult)
						{
							// Marks the password used for this attempt as the stored one and
							// records a login result of 1, which onEnter later checks before
							// loading it.
							GotchaDataManager.setStoredPassword(GotchaDataManager.getPassword());
							GotchaDataManager.setLoginResult(1);
							RadioGroup group = (RadioGroup) view.findViewById(R.id.btn_signin_radioGroup);
		
							RadioButton selRB = group.getSelected();
		
							// If no radio button is selected, the status update, the navigation to
							// the gotcha list and the GPS start are all skipped.
							if (selRB != null) {
								if (selRB.getId() == R.id.btn_signin_rb_online) {
									GotchaDataManager.getMyInfo().setStatus((byte) 1);
								} else if (selRB.getId() == R.id.btn_signin_rb_show_offline) {
									GotchaDataManager.getMyInfo().setStatus((byte) 2);
								}
								
								mWebConn.resetCancelBackPageID();
								SceneManager.setUIView(R.layout.gotcha_list_main);
								
								// The friend GPS is opened only when the start-GPS setting is 1.
								if (GotchaDataManager.getLoginOpenGPS() == 1) {
									LocationEngine.postMessage(new int[] { LocationEngine.MSG_OPEN_GPS, LocationEngine.FRIEND_GPS });
								}
							}
						}
						else
						{
							// On failure both the login result and my status are reset to 0 before
							// the dialog is shown.
							GotchaDataManager.setLoginResult(0);
							GotchaDataManager.getMyInfo().setStatus((byte) 0);
							showLoginFailedMsg();
						}
					}
				};
		
				Runnable cancel = new Runnable() {
					@Override
					public void run() {
						// Returns to sign_in at once. exec still finishes its sequence and then
						// sends status 0, because it sees this flag.
						mbIsLogInCancelled = true;
						GotchaDataManager.getMyInfo().setStatus((byte) 0);
						SceneManager.setUIView(R.layout.sign_in);
					}
				};
		
				// All three runnables are set before start, so the connecting controller holds the
				// current attempt's handlers.
				mWebConn.setRunnables(exec, postExec, cancel);
				mWebConn.start();
			}
		}
	};
	
	/**
	 * Shows a sign-in failure dialog whose body text wraps its content and is centred; the close
	 * button returns to sign_in and dismisses the dialog.
	 */
	void showLoginFailedMsg(){
		Resources res = activity.getResources();
		final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
		msgDialog.setMessageTitle(res.getString(R.string.sign_in_name));
		msgDialog.setMessageBody(res.getString(R.string.sign_in_failed));
		msgDialog.setMessageBodyText(res.getString(R.string.sign_in_failed_desc));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msgDialog.getMessageBodyText().getLayoutParams();
		params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		msgDialog.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.sign_in);
				msgDialog.dismiss();
			}
		});
		msgDialog.show();
	}
	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event){
		// Back and Menu are always reported as handled, even when the matching button is hidden,
		// disabled or has no listener; other keys go to the superclass.
		boolean bResult = true;

		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// Back acts like a click on the cancel button, and Menu acts like a click on the help
		// button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_cancel);
			
			if(btnBack.isShown() && !btnBack.isDisabled()){
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				
				if(ClickListener != null){
					ClickListener.onClick(btnBack);
				}
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU){
			CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_help);
			
			if(btnOption.isShown() && !btnOption.isDisabled()){
				View.OnClickListener ClickListener = btnOption.getOnClickListener();
				
				if(ClickListener != null){
					ClickListener.onClick(btnOption);
				}
			}
		}
		else{
			bResult = super.onKeyPressed(keyCode, event);
		}
		
		return bResult;
	}
	
}
