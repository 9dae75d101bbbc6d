/*
 * Sets or clears a per-friend safe code for the friend chosen on the friend info screen. onEnter
 * reads that friend's ID from the UIFriendInfo controller, and checkState labels the code button
 * and enables removal according to whether a code is stored. Setting a code takes two keyboard
 * entries: keyListener1 takes the first entry and keyListener2 the confirmation. Only a matching
 * pair is saved through GotchaDataManager.setFriendSafeCode, and a result dialog then returns to
 * this screen. Removal asks for confirmation and then stores null.
 */
package com.tortafen.ui.gotcha;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.widget.CompositeButton;

public class UIGotchaSafeNetFriendPw extends UIControl {
	
	private CompositeButton btnBack, btnHome, btnIntro, btnFriendPw, btnRemovePw;
	
	/**
	 * mFriendSafeCode holds the first entry and mFriendSafeCode2 the confirmation, both already
	 * cut to six characters.
	 */
	private String mFriendID, mFriendSafeCode, mFriendSafeCode2;
	
	@Override
	protected void init() {
		findViews();
		setListener();
	}
	
	private void setListener(){

		btnHome.setOnClickListener(btnHomeListener);
		btnIntro.setOnClickListener(btnIntroListener);
		btnBack.setOnClickListener(btnBackListener);
		btnFriendPw.setOnClickListener(btnFriendPwListener);
		btnRemovePw.setOnClickListener(btnRemovePwListener);
		
	}
	
	// Listeners.
	View.OnClickListener btnHomeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	 
	View.OnClickListener btnIntroListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.gotcha_safenet_intro);
		}
	};
	
	View.OnClickListener btnBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.showUIView(R.layout.gotcha_friend_setting);
		}
	};
	
	View.OnClickListener btnFriendPwListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// No cancel handler is passed for the first entry, unlike the confirmation step.
			showKeyboardInput(activity.getString(R.string.gotcha_safenet_friend_pw), keyListener1, null);
		}
	};
	
	View.OnClickListener btnRemovePwListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
			msgDialog.setMessageTitle(activity.getString(R.string.safenet_clear_friend_code_title));
			msgDialog.setMessageBody(activity.getString(R.string.safenet_clear_friend_code));
			msgDialog.setPositiveButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgDialog.dismiss();
					// Storing null clears the friend's code; checkState then relabels the button
					// and disables removal because no code is stored.
					GotchaDataManager.setFriendSafeCode(mFriendID, null);
					checkState();
				}
			});
			
			msgDialog.show();
		}
	};
	
	private void findViews(){

		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnIntro = (CompositeButton)view.findViewById(R.id.btn_intro);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		btnFriendPw = (CompositeButton)view.findViewById(R.id.btn_safenet_friend_pw);
		btnRemovePw = (CompositeButton)view.findViewById(R.id.safenet_btn_remove_password);
		
	}
	
	// Keyboard input listener.
	UIKeyboardInput.KeyboardInputListener keyListener1 = new UIKeyboardInput.KeyboardInputListener(){
		
		// Nested in keyListener1 so that the confirmation step only starts after a first entry has
		// set mFriendSafeCode, which checkPassword calls equals on.
		UIKeyboardInput.KeyboardInputListener keyListener2 = new UIKeyboardInput.KeyboardInputListener(){
			
			@Override
			public void OnInputDone(CharSequence text) {
				// An empty entry returns without saving anything or showing a dialog.
				if (text.length() == 0)
					return;
				
				String title = null;
				String bobyMsg = null;
				
				mFriendSafeCode2 = checkPasswordFormat(text.toString());
				
				// Example: a first entry of 1234567 is stored as 123456, so a confirmation of
				// 123456 or of 1234569 matches and is saved. A confirmation of 12345 fails and
				// leaves the stored code unchanged.
				if (checkPassword(mFriendSafeCode, mFriendSafeCode2)){
					
					GotchaDataManager.setFriendSafeCode(mFriendID, mFriendSafeCode2);
					
					title = activity.getString(R.string.safenet_password_success_title);
					bobyMsg = activity.getString(R.string.safenet_password_success);
				}
				else {
					title = activity.getString(R.string.safenet_password_error);
					bobyMsg = activity.getString(R.string.safenet_setting_fail);
				}
				
				showDialog(title, bobyMsg);
			}
		};

		@Override
		public void OnInputDone(CharSequence text) {
			if (text.length() == 0)
				return;

			mFriendSafeCode = checkPasswordFormat(text.toString());
			
			// The confirmation keyboard gets a return handler that leads back to this screen, so
			// cancelling the second step saves nothing.
			showKeyboardInput(activity.getString(R.string.safenet_input_again), keyListener2, this.onKeyboardReturn);
		}
		
		View.OnClickListener onKeyboardReturn =
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					return2Screen();
				}
			};
	};
	
	private void showKeyboardInput(String title, UIKeyboardInput.KeyboardInputListener keyListener, View.OnClickListener onBtnKeyCancel){

		UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
		control.setTitleString(title);
		// Both the first entry and the confirmation use this same keyboard setup: phone-class
		// input with the dot and dash keys disabled.
		control.setInputType(InputType.TYPE_CLASS_PHONE);
		control.setInputCondition(4, 0);
		control.setNumericDisableKeys(".-");
		control.setKeyboardInputListener(keyListener);
		control.setBtnReturn(onBtnKeyCancel);

		SceneManager.setUIView(R.layout.keyboard_input);		
	}
	
	private void showDialog(String title, String bobyMsg){
		
		// AlertDialog
		// 動態設定AlertDialog訊息與Listener
		final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
		msgDialog.setMessageTitle(title);
		msgDialog.setMessageBody(bobyMsg);

		// Buttion1 監聽器
		msgDialog.setNegativeButtonListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Switches back to this screen before dismissing, for both the success and the
				// failure result.
				return2Screen();
				msgDialog.dismiss();
			}
		});
		
		// Show a dialog window.
		msgDialog.show();
	}
	
	private void return2Screen(){
		SceneManager.setUIView(R.layout.gotcha_safenet_friend_pw);
	}
	
	private boolean checkPassword(String savedCode, String inputCode){
		
		if (savedCode.equals(inputCode)){
			return true;
		}
		else
			return false;
		
	}

	/**
	 * Cuts the input to at most six characters; shorter input is returned unchanged.
	 */
	private String checkPasswordFormat(CharSequence input){
		
		String mSafe = input.toString();
		
		if (mSafe.length() > 6){
			mSafe = mSafe.substring(0, 6);
		} 
		
		return mSafe;
	}
	
	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		UIFriendInfo control = (UIFriendInfo) SceneManager.getController(R.layout.gotcha_friend_info);
		// The friend is taken from the UIFriendInfo controller's current user info, read again on
		// every entry.
		mFriendID = control.getUserInfo().getFriendID();
		
		checkState();
		
	}
	
	private void checkState(){
		
		String label = null;
		Boolean isSetting = false;
		
		// When a code is stored, the button shows the masked label and removal is enabled;
		// otherwise the button prompts for a code and removal is disabled.
		if (GotchaDataManager.checkFriendSafeCode(mFriendID)){
			label = activity.getString(R.string.safenet_input_star);
			isSetting = true;
		}
		else {
			label = activity.getString(R.string.safenet_input_friend_code);
			isSetting = false;
		}
		
		btnFriendPw.setLabelString(label);
		btnRemovePw.setEnabled(isSetting);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Only Back is handled here: it runs the Back button's listener when that button is shown and
	 * enabled, and is reported as handled either way.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (btnBack.isShown() && !btnBack.isDisabled()){
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
		}
		else {
			return super.onKeyPressed(keyCode, event);
		}
		 
		return true;
	}
	
}
