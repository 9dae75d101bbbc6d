/*
 * A phone-number verification screen. The user enters a number through the shared keyboard screen,
 * and Next sends a phone-code request through the internet-connecting screen. The request's
 * outcome selects one of four content groups on this screen. activeGroupId survives exits and is
 * reapplied in onEnter. The typed number is saved by onExit and restored by init only when the
 * current layout is this screen. mbWsResult is written by the background runnable and read by the
 * follow-up runnable, so exec must finish before postExec reads it.
 */
package com.tortafen.ui.gotcha;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIPhoneVerify extends UIControl {

	/**
	 * -1 means no group has been chosen yet, so onEnter skips reapplying visibility and the Insert
	 * label.
	 */
	private int activeGroupId = -1;
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnNext;
	private CompositeButton mBtnInsert;
	private CompositeButton mBtnSupportClose;
	private CompositeButton mBtnNoSupportClose;
	private CompositeButton mBtnFailedClose;

	private ViewGroup mGroupPhoneVerify;
	private ViewGroup mGroupPhoneSupport;
	private ViewGroup mGroupPhoneNoSupport;
	private ViewGroup mGroupGetCodeFailed;
	
	/**
	 * Holds the last non-empty number accepted from the keyboard; onExit moves it into
	 * mBackupNumber and clears it.
	 */
	private String mVerificationNumber;
	private String mBackupNumber;
	/**
	 * True only after the keyboard returned non-empty input, meaning the Insert label shows a
	 * typed number rather than placeholder text.
	 */
	private boolean mIsNumberInput;

	// Outcome of the phone code request, one of the WS_* values below
	private int mbWsResult;
	/**
	 * Four distinct outcomes; postExec switches on exactly these values to choose what to show.
	 */
	private final int WS_OKAY = 1;
	private final int WS_NOT_CHT = 2;
	private final int WS_FAILED = 3;
	private final int WS_CHECK_HEADER_FAILED = 4;
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void init() {
		
		mBtnHome 			= (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnCancel 			= (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnNext 			= (CompositeButton) view.findViewById(R.id.btn_next);
		mBtnInsert 			= (CompositeButton) view.findViewById(R.id.phone_btn_insert);
		mBtnSupportClose 	= (CompositeButton) view.findViewById(R.id.support_btn_close);
		mBtnNoSupportClose 	= (CompositeButton) view.findViewById(R.id.nosupport_btn_close);
		mBtnFailedClose 	= (CompositeButton) view.findViewById(R.id.failed_btn_close);
		
		mGroupPhoneVerify 	 = (ViewGroup) view.findViewById(R.id.content_phone_verify);
		mGroupPhoneSupport   = (ViewGroup) view.findViewById(R.id.content_phone_support);
		mGroupPhoneNoSupport = (ViewGroup) view.findViewById(R.id.content_phone_nosupport);
		mGroupGetCodeFailed  = (ViewGroup) view.findViewById(R.id.content_network_failed);
		
		mBtnHome			.setOnClickListener(onBtnHome);
		mBtnCancel			.setOnClickListener(onBtnCancel);
		mBtnNext			.setOnClickListener(onBtnNext);
		mBtnInsert			.setOnClickListener(onBtnInsert);
		mBtnSupportClose	.setOnClickListener(onBtnClose);
		mBtnNoSupportClose	.setOnClickListener(onBtnClose);
		mBtnFailedClose		.setOnClickListener(onBtnClose);
		
		mIsNumberInput = false;
		
		// When the current layout is already this screen, such as when returning from the
		// keyboard, the number saved by the last onExit is restored.
		if (SceneManager.getCurrentViewLayoutResId() == R.layout.gotcha_phone_verify) {
			mVerificationNumber = mBackupNumber;
		}
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		// The group and the Insert label are reapplied on entry because onExit cleared the number
		// and the views may have been rebuilt.
		if (activeGroupId != -1) {
			setActiveGroupId(activeGroupId);

			if (mBtnInsert != null) {
				if (mVerificationNumber != null) {
					mBtnInsert.setLabelString(mVerificationNumber);
				} else {
					mBtnInsert.setLabelString(activity.getString(R.string.str_btn_Insert));
				}
			}
		}
	}
	
	@Override
	protected void onExit() {
		super.onExit();
		
		// The number is kept in mBackupNumber so init can restore it.
		mBackupNumber = mVerificationNumber;
		
		mVerificationNumber = null;
		mIsNumberInput = false;
	}
	
	public int getActiveGroupId() {
		return activeGroupId;
	}
	
	/**
	 * Each known id makes exactly one content group visible, along with only the buttons that
	 * belong to it. Cancel and Next appear only in the verify group. An unknown id is stored, but
	 * visibility is left unchanged.
	 */
	public void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;
		
		switch (activeGroupId) {
		case R.id.content_phone_verify:
			mBtnCancel			.setVisibility(View.VISIBLE);
			mBtnNext			.setVisibility(View.VISIBLE);
			mBtnSupportClose	.setVisibility(View.INVISIBLE);
			mBtnNoSupportClose	.setVisibility(View.INVISIBLE);
			mBtnFailedClose		.setVisibility(View.INVISIBLE);
			
			mGroupPhoneVerify	.setVisibility(View.VISIBLE);
			mGroupPhoneSupport	.setVisibility(View.INVISIBLE);
			mGroupPhoneNoSupport.setVisibility(View.INVISIBLE);
			mGroupGetCodeFailed	.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_phone_support:
			mBtnCancel			.setVisibility(View.INVISIBLE);
			mBtnNext			.setVisibility(View.INVISIBLE);
			mBtnSupportClose	.setVisibility(View.VISIBLE);
			mBtnNoSupportClose	.setVisibility(View.INVISIBLE);
			mBtnFailedClose		.setVisibility(View.INVISIBLE);
			
			mGroupPhoneVerify	.setVisibility(View.INVISIBLE);
			mGroupPhoneSupport	.setVisibility(View.VISIBLE);
			mGroupPhoneNoSupport.setVisibility(View.INVISIBLE);
			mGroupGetCodeFailed	.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_phone_nosupport:
			mBtnCancel			.setVisibility(View.INVISIBLE);
			mBtnNext			.setVisibility(View.INVISIBLE);
			mBtnSupportClose	.setVisibility(View.INVISIBLE);
			mBtnNoSupportClose	.setVisibility(View.VISIBLE);
			mBtnFailedClose		.setVisibility(View.INVISIBLE);
			
			mGroupPhoneVerify	.setVisibility(View.INVISIBLE);
			mGroupPhoneSupport	.setVisibility(View.INVISIBLE);
			mGroupPhoneNoSupport.setVisibility(View.VISIBLE);
			mGroupGetCodeFailed	.setVisibility(View.INVISIBLE);
			break;
		case R.id.content_network_failed:
			mBtnCancel			.setVisibility(View.INVISIBLE);
			mBtnNext			.setVisibility(View.INVISIBLE);
			mBtnSupportClose	.setVisibility(View.INVISIBLE);
			mBtnNoSupportClose	.setVisibility(View.INVISIBLE);
			mBtnFailedClose		.setVisibility(View.VISIBLE);
			
			mGroupPhoneVerify	.setVisibility(View.INVISIBLE);
			mGroupPhoneSupport	.setVisibility(View.INVISIBLE);
			mGroupPhoneNoSupport.setVisibility(View.INVISIBLE);
			mGroupGetCodeFailed	.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void clearCache() {
		// Resets the screen to the entry group with no number, ready for a fresh verification.
		setActiveGroupId(R.id.content_phone_verify);
		
		mVerificationNumber = null;
		mIsNumberInput = false;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean isKeyHandled = true;
		
		// Back fires the listener of the first shown and enabled button, in the order Cancel,
		// support close, no-support close, failed close. Back and centre are reported as handled
		// even when no button acted.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBtnCancel.isShown() && !mBtnCancel.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCancel.getOnClickListener();
				if (ClickListener != null) { ClickListener.onClick(mBtnCancel); }
			} else if (mBtnSupportClose.isShown() && !mBtnSupportClose.isDisabled()) {
				View.OnClickListener ClickListener = mBtnSupportClose.getOnClickListener();
				if (ClickListener != null) { ClickListener.onClick(mBtnSupportClose); }
			} else if (mBtnNoSupportClose.isShown() && !mBtnNoSupportClose.isDisabled()) {
				View.OnClickListener ClickListener = mBtnNoSupportClose.getOnClickListener();
				if (ClickListener != null) { ClickListener.onClick(mBtnNoSupportClose); }
			} else if (mBtnFailedClose.isShown() && !mBtnFailedClose.isDisabled()) {
				View.OnClickListener ClickListener = mBtnFailedClose.getOnClickListener();
				if (ClickListener != null) { ClickListener.onClick(mBtnFailedClose); }
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (mBtnNext.isShown() && !mBtnNext.isDisabled()) {
				View.OnClickListener ClickListener = mBtnNext.getOnClickListener();
				if (ClickListener != null) { ClickListener.onClick(mBtnNext); }
			}
		} else {
			isKeyHandled = super.onKeyPressed(keyCode, event);
		}
		
		return isKeyHandled;
	}
	
	private View.OnClickListener onBtnInsert = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is prefilled with the current label only if it holds a typed number, so
			// the placeholder text never becomes input.
			UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);

			if (mIsNumberInput) {
				control.setText(mBtnInsert.getLabelString());
			} else {
				control.setText("");
			}
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
			control.setInputType(InputType.TYPE_CLASS_PHONE);
			control.setInputCondition(10, 0);
			control.setNumericDisableKeys(".-");
			// Empty input is ignored, which keeps the previous label, number and flag.
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
				@Override
				public void OnInputDone(CharSequence input) {
					if (input.length() != 0) {
						mBtnInsert.setLabelString(input);
						mVerificationNumber = input.toString();
						mIsNumberInput = true;
					}
				}
			});
			// Switching to the keyboard causes onExit here, which backs up the number before the
			// listener later sets a new one.
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.gotcha_location_main);
		}
	};
	
	private View.OnClickListener onBtnNext = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			// Only a label of exactly 10 characters is sent. For example, a 9-digit entry shows
			// the length toast instead, and no request is made.
			if (mBtnInsert.getLabelString().length() == 10) {
				final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
						.getController(R.layout.weblocation_internet_connecting);
				
				// Runs off the UI thread under the connecting screen and makes a synchronous call.
				// If the transport returns 1, a registration result of 1 maps to WS_OKAY, 12 maps
				// to WS_NOT_CHT, and any other value maps to WS_FAILED. If the transport fails, a
				// header check other than 1 maps to WS_CHECK_HEADER_FAILED; otherwise the result
				// is WS_FAILED.
				Runnable exec = new Runnable() {
					@Override
					public void run() {
						
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GEN_PHONECODE_MOBILE);

						cmd.setRegisterNumber(mBtnInsert.getLabelString().toString());
						client.setCommand(cmd);
						byte bRes = client.syncStart();
						
						if (bRes == 1) {
							byte bGenPhoneCodeRes = cmd.getRegResult();
							if (bGenPhoneCodeRes == 1) {
								mbWsResult = WS_OKAY;
							} else if (bGenPhoneCodeRes == 12) {
								mbWsResult = WS_NOT_CHT;
							} else {
								mbWsResult = WS_FAILED;
							}
						} else {
							if (GeoBotWSClient.getHeaderCheckResult() != 1) {
								mbWsResult = WS_CHECK_HEADER_FAILED;
							} else {
								mbWsResult = WS_FAILED;
							}
						}
					}
				};
				
				// Switches back to this screen before choosing a group. WS_OKAY also moves
				// registration to stage 1. A header failure leaves the group unchanged and shows
				// the connecting screen's failure message instead.
				Runnable postExec = new Runnable() {
					@Override
					public void run() {
						SceneManager.setUIView(R.layout.gotcha_phone_verify);
						
						switch (mbWsResult) {
						case WS_OKAY:
							setActiveGroupId(R.id.content_phone_support);
							GotchaDataManager.setRegistrationStage(1);
							break;
						case WS_NOT_CHT:
							setActiveGroupId(R.id.content_phone_nosupport);
							break;
						case WS_FAILED:
							setActiveGroupId(R.id.content_network_failed);
							break;
						case WS_CHECK_HEADER_FAILED:
							webConn.showConnFailedMsg();
							break;
						}
					}
				};
				
				// Both runnables must be set before start, because the connecting screen runs exec
				// and then postExec.
				webConn.setRunnables(exec, postExec);
				webConn.start();
			}
			else
				Toast.makeText(activity, R.string.str_tel_lenth, Toast.LENGTH_SHORT).show();

		}
	};
	
	/**
	 * Shared by all three close buttons; it returns to the location main screen, the same as
	 * Cancel.
	 */
	private View.OnClickListener onBtnClose = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.gotcha_location_main);
		}
	};
}
