/*
 * A multi-step sign-up screen that keeps four view groups in one layout: password entry, 4-digit
 * ID entry, a done page and a password-mismatch page. setActiveGroupId shows exactly one of them
 * and its buttons. The password and ID buttons borrow the shared keyboard_input screen, which
 * returns the text through a listener into the button label and an input flag. The sign-up Next
 * button compares the two passwords. The ID Next button checks the stored SMS code date, then runs
 * the registration web service calls on a BackgroundTask and posts the result to the done group.
 * activeGroupId and mVerificationNumber carry the screen state across onExit and onEnter.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.sms.SMSCommand;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every button and group field is looked up in init, so init must run before setActiveGroupId or
 * any listener touches them.
 */
public class UIGotchaSignUp extends UIControl {

	// Buttons
	private CompositeButton mBtnHome;
	private CompositeButton mBtnInsert;
	private CompositeButton mBtnCheck;
	private CompositeButton mBtnCancelSignUp;
	private CompositeButton mBtnNextSignUp;
	private CompositeButton mBtnInsertID;
	private CompositeButton mBtnCancelInsertID;
	private CompositeButton mBtnNextInsertID;
	private CompositeButton mBtnCloseDone;
	private CompositeButton mBtnCloseDifferent;

	// ViewGroups
	private ViewGroup mGroupSignUp;
	private ViewGroup mGroupInsertID;
	private ViewGroup mGroupDone;
	private ViewGroup mGroupDifferent;

	// Others
	private int activeGroupId = -1;
	private boolean mIsPWInput1;			// Whether a password has been entered on button insert
	private boolean mIsPWInput2;			// Whether a password has been entered on button check
	private boolean mIsIDInput;				// Whether digits have been entered on button insert ID
	private String mVerificationNumber;		// Last ID input, restored to button insert ID on enter
	private byte mWsResult;					// Save the result of WebService

	@Override
	protected void init() {
		// Get Buttons
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnInsert = (CompositeButton) view.findViewById(R.id.signup_btn_insert);
		mBtnCheck = (CompositeButton) view.findViewById(R.id.signup_btn_check);
		mBtnCancelSignUp = (CompositeButton) view.findViewById(R.id.btn_cancel_sign_up);
		mBtnNextSignUp = (CompositeButton) view.findViewById(R.id.btn_next_sign_up);

		mBtnInsertID = (CompositeButton) view.findViewById(R.id.signup_btn_insertID);
		mBtnCancelInsertID = (CompositeButton) view.findViewById(R.id.btn_cancel_insertID);
		mBtnNextInsertID = (CompositeButton) view.findViewById(R.id.btn_next_insertID);
		mBtnCloseDone = (CompositeButton) view.findViewById(R.id.btn_close_done);
		mBtnCloseDifferent = (CompositeButton) view.findViewById(R.id.btn_close_different);
		
		mGroupSignUp = (ViewGroup) view.findViewById(R.id.content_sign_up);
		mGroupInsertID = (ViewGroup) view.findViewById(R.id.content_sign_up_insertID);
		mGroupDone = (ViewGroup) view.findViewById(R.id.content_sign_up_done);
		mGroupDifferent = (ViewGroup) view.findViewById(R.id.content_sign_up_different);

		// Setup listeners
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnInsert.setOnClickListener(onBtnInsert);
		mBtnCheck.setOnClickListener(onBtnCheck);
		mBtnCancelSignUp.setOnClickListener(onBtnCancel);
		mBtnNextSignUp.setOnClickListener(onBtnNextSignUp);

		mBtnInsertID.setOnClickListener(onBtnInsertID);
		mBtnCancelInsertID.setOnClickListener(onBtnCancel);
		mBtnNextInsertID.setOnClickListener(onBtnNextInsertID);
		mBtnCloseDone.setOnClickListener(onBtnClose);
		mBtnCloseDifferent.setOnClickListener(onBtnCloseDifferent);
		
		// Starting false makes the first keyboard session open empty instead of prefilled with the
		// button's default label.
		mIsPWInput1 = false;
		mIsPWInput2 = false;
		mIsIDInput = false;
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Re-applies the stored group so the right buttons and content are visible again on entry.
		if(activeGroupId != -1) {
			setActiveGroupId(activeGroupId);
			
			// The ID label comes from mVerificationNumber when one was entered, otherwise from the
			// default string resource. onExit clears that value, so after an exit the label shows
			// the default.
			if(mBtnInsertID != null) {
				if(mVerificationNumber != null) {
					mBtnInsertID.setLabelString(mVerificationNumber);
				}
				else {
					mBtnInsertID.setLabelString(activity.getResources().getString(R.string.str_btn_InsertID));
				}
			}
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
		
		// Set default active group
		setActiveGroupId(R.id.content_sign_up);
		
		mVerificationNumber = null;
	}

	@Override
	protected void unloadSubViews() {
	}
	
	/** Handle Button Home click events */
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	/** Handle Cancel Button click events */
	private View.OnClickListener onBtnCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A -1 from getPrevious means there is no screen to go back to, so home is shown
			// instead. Both cancel buttons share this listener.
			if(getPrevious() != -1)
				returnToPrevious();
			else
				SceneManager.setUIView(R.layout.home);
		}
	};
	
	/** Handle Button Close click events */
	private View.OnClickListener onBtnClose = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.gotcha_location_main);
		}
	};
	
	/** Handle Button Close on different screen click events */
	private View.OnClickListener onBtnCloseDifferent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the visible group changes. The password labels and flags are kept, so the user
			// can re-enter either field.
			setActiveGroupId(R.id.content_sign_up);
		}
	};

	/** Handle Button Next for group Sign Up click events */
	private View.OnClickListener onBtnNextSignUp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both labels need at least 6 characters before they are compared. For example
			// "abc123" and "abc123" lead to the ID group, "abc123" and "abc124" lead to the
			// mismatch group, and "abc12" only shows the str_password toast.
			if(mBtnInsert.getLabelString().length() >= 6 && mBtnCheck.getLabelString().length() >= 6) {
				if(mBtnInsert.getLabelString().toString().equals(mBtnCheck.getLabelString().toString())) {
					setActiveGroupId(R.id.content_sign_up_insertID);
				}
				else {
					setActiveGroupId(R.id.content_sign_up_different);
				}
			}
			else
				Toast.makeText(activity, R.string.str_password, Toast.LENGTH_SHORT).show();
		}
	};
	
	/** Handle password input button click events */
	private View.OnClickListener onBtnInsert = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The keyboard controller is shared with other screens, so every setting is applied
			// again on each click. The 6 passed to setInputCondition matches the 6-character check
			// in onBtnNextSignUp.
			final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);  
			// Once a password was entered, the keyboard is prefilled with the value
			// setLabelPassword returns for the current label. Otherwise it starts empty.
			if(mIsPWInput1)
				control.setText(mBtnInsert.setLabelPassword(mBtnInsert.getLabelString()));
			else
				control.setText("");
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
			control.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);		
			control.setInputCondition(6, 0);
			control.setSupportedInputs(UIKeyboardInput.INPUT_MODE_ENGLISH);
			control.setSaveKeyboardInputMode(false);
			control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ENGLISH);
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
				@Override
				public void OnInputDone(CharSequence str) {
					// An empty result leaves the label and mIsPWInput1 unchanged.
					if(str.length() != 0) {
						mBtnInsert.setLabelString(str);
						mBtnInsert.setLabelPassword(str);
						mIsPWInput1 = true;
					}
				}
			});
			// The keyboard is shown only after its listener is set, so the result always reaches
			// this button.
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};
	
	/** Handle password confirmation button click events */
	private View.OnClickListener onBtnCheck = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Same flow as onBtnInsert, but for the confirmation field and mIsPWInput2.
			final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);  
			if(mIsPWInput2)
				control.setText(mBtnCheck.setLabelPassword(mBtnCheck.getLabelString()));
			else
				control.setText("");
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
			control.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);		
			control.setInputCondition(6, 0);
			control.setSupportedInputs(UIKeyboardInput.INPUT_MODE_ENGLISH);
			control.setSaveKeyboardInputMode(false);
			control.setActiveInputType(UIKeyboardInput.INPUT_MODE_ENGLISH);
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
				@Override
				public void OnInputDone(CharSequence str) {
					if(str.length() != 0) {
						mBtnCheck.setLabelString(str);
						mBtnCheck.setLabelPassword(str);
						mIsPWInput2 = true;
					}
				}
			});
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};
	
	/** Handle ID digits input button click events */
	private View.OnClickListener onBtnInsertID = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);  
			// The ID is prefilled with the plain label text, because digits are not masked.
			if(mIsIDInput)
				control.setText(mBtnInsertID.getLabelString());
			else
				control.setText("");
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
			// Phone-class input with '.' and '-' disabled. The 4 passed to setInputCondition
			// matches the 4-digit check in onBtnNextInsertID.
			control.setInputType(InputType.TYPE_CLASS_PHONE);		
			control.setInputCondition(4, 0);
			control.setNumericDisableKeys(".-");			
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
				@Override
				public void OnInputDone(CharSequence str) {
					if(str.length() != 0) {
						mBtnInsertID.setLabelString(str);
						mVerificationNumber = str.toString();
						// Re-selects the ID group after input so its buttons are visible when this
						// screen returns.
						setActiveGroupId(R.id.content_sign_up_insertID);
						mIsIDInput = true;
					}
				}
			});
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};
	
	/** Handle Button Next for group Insert ID click events */
	private View.OnClickListener onBtnNextInsertID = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CharSequence strTest = mBtnInsertID.getLabelString();	// 檢查是否為四位數
			// find() alone would also match four digits inside a longer string. The length == 4
			// check below makes the two together require exactly four digits. "1234" passes,
			// "12a4" gets the str_number toast, and "12345" gets the str_IDnumber toast.
			Pattern pattern = Pattern.compile("\\d{4}");
			Matcher matcher = pattern.matcher(strTest);
			
			final SharedPreferences smsPrefs =  activity.getSharedPreferences(SMSCommand.PREFS, Context.MODE_PRIVATE);
			// The stored value is read as MMDD. If it is missing, "0000" gives month -1 and day 0,
			// which the lenient Calendar rolls back into the previous year, so the window has
			// passed and the code counts as expired.
			String codeValidDate = smsPrefs.getString("gc09CodeValidDate", "0000");
			if(isVerifyCodeExpire(codeValidDate) == true) {
				// An expired code resets the registration stage to 0 and shows home, then
				// gotcha_location_main, in that order.
				GotchaDataManager.setRegistrationStage(0);
				SceneManager.setUIView(R.layout.home);
				SceneManager.setUIView(R.layout.gotcha_location_main);
				Toast.makeText(activity, "驗證簡訊已失效！請重新索取驗證碼！", Toast.LENGTH_LONG).show();
			}
			else {
				// A leading "0" is added to the stored number. If the number is missing, the
				// registration number is just "0".
				final String regNumber = "0" + smsPrefs.getString("gc09TelNumber", "");
				final String verifyCode = smsPrefs.getString("gc09VerificationCode", "000000");
				/** Call Webservice PHONE_NUM_REGISTER & PHONE_USER_REGISTER Here */
				if(mBtnInsertID.getLabelString().length() == 4) {
					if(matcher.find() == true) {
						// exec does the blocking web service calls. postExec then checks the
						// mWsResult that exec left behind.
						BackgroundTask bgTask = new BackgroundTask(activity);
						Runnable exec = new Runnable() {
							@Override
							public void run() {
								GeoBotWSClient client = new GeoBotWSClient();
								// PHONE_NUM_REGISTER runs first. PHONE_USER_REGISTER is sent only
								// when PHONE_NUM_REGISTER reports 1. A result of -1 from
								// PHONE_NUM_REGISTER goes straight to done, and any other value
								// resets the stage to 0.
								WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.PHONE_NUM_REGISTER);
								cmd.setRegisterNumber(regNumber);
								cmd.setValidateCode(verifyCode);
								client.setCommand(cmd);

								// Runs on the background thread. mWsResult is a field so postExec
								// can read it afterwards. If PHONE_NUM_REGISTER succeeds, it holds
								// PHONE_USER_REGISTER's result instead.
								mWsResult = client.syncStart(); // <Synchronous mode>
								// A syncStart result of 1 means the call completed, and only then
								// is getRegResult read as the server's code. Any other value does
								// nothing here and is left for postExec to handle.
								if(mWsResult == 1) {
									byte bNumRegRes = cmd.getRegResult();
									if(bNumRegRes == 1) {
										cmd = new WebServiceCommand(WebServiceCommand.PHONE_USER_REGISTER);
										cmd.setRegisterNumber(regNumber);
										// The password is taken from the confirmation label. The
										// ID group is only reached through onBtnNextSignUp when
										// both labels were equal.
										cmd.setRegPassword(mBtnCheck.getLabelString().toString());
										cmd.setID4digits(mBtnInsertID.getLabelString().toString());

										client.setCommand(cmd);
										mWsResult = client.syncStart();
										
										if(mWsResult == 1) {
											byte bUserRegRes = cmd.getRegResult();
											// A user-register code other than 1 or -1 leaves the
											// screen on the ID group with no message, and postExec
											// also stays silent because mWsResult is 1.
											if(bUserRegRes == 1 || bUserRegRes == -1) {
												// Stage 3 and the stored username are set before
												// initGotchaFromPreference runs.
												GotchaDataManager.setRegistrationStage(3);
												// the member signs in with this number
												GotchaDataManager.setStoredUsername(regNumber);
												GotchaDataManager.initGotchaFromPreference(activity);
												
												// exec runs off the UI thread, and Android views may
												// only be changed on the UI thread, so the group
												// switch is posted with runOnUiThread.
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														setActiveGroupId(R.id.content_sign_up_done);
													}
												});
											}
										}
									}
									else if(bNumRegRes == -1) {
										GotchaDataManager.setRegistrationStage(3);
										GotchaDataManager.setStoredUsername(regNumber);
										GotchaDataManager.initGotchaFromPreference(activity);
										
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												setActiveGroupId(R.id.content_sign_up_done);
											}
										});
									}
									else {
										// Any other number-register code is handled like an
										// expired code: stage 0, then home and
										// gotcha_location_main, then the toast, all posted to the
										// UI thread.
										GotchaDataManager.setRegistrationStage(0);										
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												SceneManager.setUIView(R.layout.home);
												SceneManager.setUIView(R.layout.gotcha_location_main);
												Toast.makeText(activity, "驗證簡訊已失效！請重新索取驗證碼！", Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							}
						};					

						Runnable postExec = new Runnable() {
							@Override
							public void run() {
								// Catches a failed transport result from either call. If the first
								// call succeeded, mWsResult holds the second call's result.
								if(mWsResult != 1) {
									SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
								}
							}
						};

						bgTask.execute(exec, postExec);					
					}
					else
						Toast.makeText(activity, R.string.str_number, Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(activity, R.string.str_IDnumber, Toast.LENGTH_SHORT).show();
				}
				
				// Reset UIKeyboardInput's entry type
				mIsPWInput1 = false;
				mIsPWInput2 = false;
				mIsIDInput = false;
			}
		}
	};
	
	/** Get and set current active view group id */
	public int getActiveGroupId() {
		return activeGroupId;
	}
	/**
	 * Each known id makes exactly one group and its own buttons visible and hides the rest. For
	 * content_sign_up_insertID, only the cancel and next ID buttons show. An unknown id is stored
	 * but changes no visibility.
	 */
	public void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;
		
		switch(activeGroupId) {
		case R.id.content_sign_up:
			mBtnCancelSignUp.setVisibility(View.VISIBLE);
			mBtnNextSignUp.setVisibility(View.VISIBLE);
			mBtnCancelInsertID.setVisibility(View.INVISIBLE);
			mBtnNextInsertID.setVisibility(View.INVISIBLE);
			mBtnCloseDone.setVisibility(View.INVISIBLE);
			mBtnCloseDifferent.setVisibility(View.INVISIBLE);
			mGroupSignUp.setVisibility(View.VISIBLE);
			mGroupInsertID.setVisibility(View.INVISIBLE);
			mGroupDone.setVisibility(View.INVISIBLE);
			mGroupDifferent.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_sign_up_insertID:
			mBtnCancelSignUp.setVisibility(View.INVISIBLE);
			mBtnNextSignUp.setVisibility(View.INVISIBLE);
			mBtnCancelInsertID.setVisibility(View.VISIBLE);
			mBtnNextInsertID.setVisibility(View.VISIBLE);
			mBtnCloseDone.setVisibility(View.INVISIBLE);
			mBtnCloseDifferent.setVisibility(View.INVISIBLE);
			mGroupSignUp.setVisibility(View.INVISIBLE);
			mGroupInsertID.setVisibility(View.VISIBLE);
			mGroupDone.setVisibility(View.INVISIBLE);
			mGroupDifferent.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_sign_up_done:
			mBtnCancelSignUp.setVisibility(View.INVISIBLE);
			mBtnNextSignUp.setVisibility(View.INVISIBLE);
			mBtnCancelInsertID.setVisibility(View.INVISIBLE);
			mBtnNextInsertID.setVisibility(View.INVISIBLE);
			mBtnCloseDone.setVisibility(View.VISIBLE);
			mBtnCloseDifferent.setVisibility(View.INVISIBLE);
			mGroupSignUp.setVisibility(View.INVISIBLE);
			mGroupInsertID.setVisibility(View.INVISIBLE);
			mGroupDone.setVisibility(View.VISIBLE);
			mGroupDifferent.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_sign_up_different:
			mBtnCancelSignUp.setVisibility(View.INVISIBLE);
			mBtnNextSignUp.setVisibility(View.INVISIBLE);
			mBtnCancelInsertID.setVisibility(View.INVISIBLE);
			mBtnNextInsertID.setVisibility(View.INVISIBLE);
			mBtnCloseDone.setVisibility(View.INVISIBLE);
			mBtnCloseDifferent.setVisibility(View.VISIBLE);
			mGroupSignUp.setVisibility(View.INVISIBLE);
			mGroupInsertID.setVisibility(View.INVISIBLE);
			mGroupDone.setVisibility(View.INVISIBLE);
			mGroupDifferent.setVisibility(View.VISIBLE);
			break;			
		}
	}
	
	/**
	 * The date is taken as MMDD in the current year, and the code is valid only strictly inside
	 * the 48 hours after that day's midnight. For example, "0315" is valid after 00:00 on March 15
	 * and before 00:00 on March 17. Exactly midnight counts as expired.
	 */
	private boolean isVerifyCodeExpire(String codeValidDate) {
		boolean isExpired = true;

		try {
			int nValidDate = Integer.parseInt(codeValidDate);
			// Example: 1231 gives month 12 and day 31.
			int month = nValidDate / 100;
			int day = nValidDate % 100;

			Calendar validDate = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the minus 1.
			validDate.set(Calendar.MONTH, month - 1);
			validDate.set(Calendar.DAY_OF_MONTH, day);
			validDate.set(Calendar.HOUR_OF_DAY, 0);
			validDate.set(Calendar.MINUTE, 0);
			validDate.set(Calendar.SECOND, 0);
			validDate.set(Calendar.MILLISECOND, 0);

			Calendar c = Calendar.getInstance();
			long lValidDate = validDate.getTimeInMillis();

			long current = c.getTimeInMillis();
			// 48 * 60 * 60 * 1000 = 172,800,000, which fits in an int. It is then added to the
			// long lValidDate.
			if(current <= lValidDate || current >= (lValidDate + 48 * 60 * 60 * 1000))
				isExpired = true;
			else
				isExpired = false;
		}
		catch(NumberFormatException e) {
			// A non-numeric date leaves isExpired true, so bad input counts as expired.
			e.printStackTrace();
		}

		return isExpired;
	}
	
	/**
	 * Back fires the first visible, enabled cancel or close button, checked in a fixed order. DPAD
	 * center fires the visible Next button. Both keys are consumed even if no button fires, and
	 * all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean bConsumeEvent = false;

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(mBtnCancelSignUp.isShown() && !mBtnCancelSignUp.isDisabled()) {
				// The listener is called directly with the button as its view, so it behaves as if
				// the button had been clicked.
				View.OnClickListener ClickListener = mBtnCancelSignUp.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(mBtnCancelSignUp);
			}
			else if(mBtnCancelInsertID.isShown() && !mBtnCancelInsertID.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCancelInsertID.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(mBtnCancelInsertID);
			}
			else if(mBtnCloseDone.isShown() && !mBtnCloseDone.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCloseDone.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(mBtnCloseDone);
			}
			else if(mBtnCloseDifferent.isShown() && !mBtnCloseDifferent.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCloseDifferent.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(mBtnCloseDifferent);
			}
			
			bConsumeEvent = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if(mBtnNextSignUp.isShown() && !mBtnNextSignUp.isDisabled()) {
				View.OnClickListener ClickListener = mBtnNextSignUp.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(mBtnNextSignUp);
			}
			else if(mBtnNextInsertID.isShown() && !mBtnNextInsertID.isDisabled()) {
				View.OnClickListener ClickListener = mBtnNextInsertID.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(mBtnNextInsertID);
			}
			
			bConsumeEvent = true;
		}
		else
			bConsumeEvent = super.onKeyPressed(keyCode, event);

		return bConsumeEvent;
	}
}
