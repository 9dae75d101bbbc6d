/*
 * Runs a settings screen for a numeric safe code and an on/off safe-net switch, both kept in
 * GotchaDataManager. Each user action (moving the selector, or tapping change, edit-list or clear)
 * calls showInputKeyboard with a state code. That call sets up the shared keyboard-input
 * controller and sends the typed text to one of the listener fields. Listeners compare the input
 * with SAFE_CODE, which hasSafeCode reloads from storage, then save status or code and switch
 * scenes through SceneManager. A new code takes two keyboard steps, with the first entry held in
 * SAFT_CODE1 until the second is compared. onEnter syncs the button label and selector with stored
 * state.
 */
package com.tortafen.ui.gotcha;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UIGotchaSafeNetSetting extends UIControl {
	
	/**
	 * Selector positions, used both as the selectedIndex received in OnTextContentChanged and as
	 * the argument to setTextContent.
	 */
	public final int SAFENET_OFF = 0;
	public final int SAFENET_ON = 1;
	
	/**
	 * Keyboard states passed to showInputKeyboard; each picks the prompt title and the listener
	 * that receives the entered text.
	 */
	private final int INPUT_PASSWORD_NEW = 1;
	private final int INPUT_PASSWORD_NEW_AGAIN = 2;
	private final int INPUT_PASSWORD_HAVE_SAFECODE = 3;
	private final int INPUT_PASSWORD_SWITCH = 4;
	private final int INPUT_PASSWORD_SWITCH_OPEN = 5;
	private final int INPUT_PASSWORD_ENTER_ALLOW_LIST = 6;
	private final int INPUT_PASSWORD_CLEAR = 7;

	/**
	 * Cached stored code, reloaded by each hasSafeCode call; null when getOwnerSafeCode returns
	 * null.
	 */
	private String SAFE_CODE;
	/**
	 * First entry of a new code, kept between the two keyboard steps; keyListenerEnterSafenetList
	 * also reuses it for its input.
	 */
	private String SAFT_CODE1;
	private String SAFT_CODE2;
	/**
	 * Set when the user switches the safe net on before any code exists; keyListenerInputCheck3
	 * turns the status on and clears it once a new code is confirmed.
	 */
	private boolean enableSafeNetAfterNewCode = false;
	
	TextSelector		tsSafeSetting;
	CompositeButton	    btnHome;	
	CompositeButton	    btnIntro;
	CompositeButton	    btnBack;
	CompositeButton	    btnChange;
	CompositeButton 	btnEditList;
	CompositeButton 	btnClear;
	
	/**
	 * Keyboard controller fetched again on every showInputKeyboard call; onKeyboardReturn sets it
	 * back to null.
	 */
	UIKeyboardInput     control;

	/**
	 * Handles the selector moved to off: a matching code stores the off status, while a wrong one
	 * puts the selector back on, keeps the status on and shows the error dialog. Empty input is
	 * ignored.
	 */
	public UIKeyboardInput.KeyboardInputListener keyListenerSwitchCheck = new UIKeyboardInput.KeyboardInputListener() {

		@Override
		public void OnInputDone(CharSequence text) {
			if(text.length() == 0){
				return;
			}
			String INPUT_SAFE_CODE;
			INPUT_SAFE_CODE = checkPasswordFormat(text);
			if(checkPassword(SAFE_CODE,INPUT_SAFE_CODE)) {
				GotchaDataManager.setOwnerSafeNetStatus(false);
			}else {	
				tsSafeSetting.setTextContent(SAFENET_ON);
				GotchaDataManager.setOwnerSafeNetStatus(true);
				showMessageDialog();
			}
		}
	};

	/**
	 * Counterpart for switching on when a code exists: a match stores on, a mismatch moves the
	 * selector back to off and stores off.
	 */
	public UIKeyboardInput.KeyboardInputListener keyListenerSwitchToOpen = new UIKeyboardInput.KeyboardInputListener() {

		@Override
		public void OnInputDone(CharSequence text) {
			if(text.length() == 0) {
				return;
			}		
			String INPUT_SAFE_CODE;
			INPUT_SAFE_CODE = checkPasswordFormat(text);
			if(checkPassword(SAFE_CODE,INPUT_SAFE_CODE)) {
				GotchaDataManager.setOwnerSafeNetStatus(true);
				tsSafeSetting.setTextContent(SAFENET_ON);
			}else {
				tsSafeSetting.setTextContent(SAFENET_OFF);
				GotchaDataManager.setOwnerSafeNetStatus(false);
				showMessageDialog();
			}
		}
	};
	
	/**
	 * Checks the current code before a change; only on a match does it open the new-code step,
	 * with onKeyboardReturn as its return button.
	 */
	public UIKeyboardInput.KeyboardInputListener keyListenerInputCheck1 = new UIKeyboardInput.KeyboardInputListener() {

		@Override
		public void OnInputDone(CharSequence text) {
			if(text.length() == 0) {
				return;
			}			
			String INPUT_SAFE_CODE;
			INPUT_SAFE_CODE = checkPasswordFormat(text);
			if(checkPassword(SAFE_CODE,INPUT_SAFE_CODE)) {
				showInputKeyboard(INPUT_PASSWORD_NEW, onKeyboardReturn);
			}else {
				showMessageDialog();
			}
		}
	};
	
	/**
	 * Stores the first entry unchecked and moves on to the confirmation step.
	 */
	public UIKeyboardInput.KeyboardInputListener keyListenerInputCheck2 = new UIKeyboardInput.KeyboardInputListener() {

		@Override
		public void OnInputDone(CharSequence text) {
			if(text.length() == 0) {
				return;
			}
			SAFT_CODE1 = checkPasswordFormat(text);
			showInputKeyboard(INPUT_PASSWORD_NEW_AGAIN, onKeyboardReturn);
		}
	};
	
	/**
	 * Compares the confirmation with the first entry, e.g. "1234" then "1234" saves the code,
	 * while "1234" then "1235" saves nothing and shows the error dialog, so the user must start
	 * again from the first step.
	 */
	public UIKeyboardInput.KeyboardInputListener keyListenerInputCheck3 = new UIKeyboardInput.KeyboardInputListener() {

		@Override
		public void OnInputDone(CharSequence text) {
			if(text.length() == 0) {
				return;
			}			
			SAFT_CODE2 = checkPasswordFormat(text);
			if(checkPassword(SAFT_CODE2,SAFT_CODE1)){
				SAFE_CODE = SAFT_CODE2;
				GotchaDataManager.setOwnerSafeCode(SAFE_CODE);
				if(enableSafeNetAfterNewCode) {
					GotchaDataManager.setOwnerSafeNetStatus(true);
					enableSafeNetAfterNewCode = false;
				}
				final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
				msgDialog.setMessageTitle(activity.getString(R.string.gotcha_safenet_setting_title));
				msgDialog.setMessageBody(activity.getString(R.string.gotcha_safenet_pw_set_complete));
				msgDialog.show();
				msgDialog.setNegativeButtonListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						msgDialog.dismiss();
						SceneManager.setUIView(R.layout.gotcha_safenet_setting);
					}			
				});		
			}else{
				 showMessageDialog();
			}
			// Runs after either branch so the change button label matches whether a code now
			// exists.
			checkPasswordState();
		}
	};
	
	/**
	 * Return button for the inner steps of the change flow; the first keyboard of each flow is
	 * opened with null instead.
	 */
	private OnClickListener onKeyboardReturn = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			control.closeKeyboard();
			control = null;			
			SceneManager.setUIView(R.layout.gotcha_safenet_setting);
		}
	};
	
	/**
	 * A match marks the edit session with setHasEditSafenet, so btnEditList skips the password
	 * until onExit resets it.
	 */
	public UIKeyboardInput.KeyboardInputListener keyListenerEnterSafenetList = new UIKeyboardInput.KeyboardInputListener() {
		@Override
		public void OnInputDone(CharSequence text) {
			if(text.length() == 0) {
				return;
			}			
			SAFT_CODE1 = checkPasswordFormat(text);
			if(checkPassword(SAFT_CODE1,SAFE_CODE)) { // check input password is the same as before or not
				GotchaDataManager.setHasEditSafenet(); 
				try {
					// Blocks the calling thread for 200 ms before the scene switch.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SceneManager.setUIView(R.layout.gotcha_safenet_allow_list);
			}else {
				showMessageDialog();
			}
		}
	};
	
	/**
	 * A match removes the stored code; hasSafeCode then reloads SAFE_CODE so checkPasswordState
	 * sees the cleared state and can reset the selector and label.
	 */
	public UIKeyboardInput.KeyboardInputListener keyListenerClear = new UIKeyboardInput.KeyboardInputListener() {
		@Override
		public void OnInputDone(CharSequence text) {
			if(text.length() == 0) {
				return;
			}
			String INPUT_SAFE_CODE;
			INPUT_SAFE_CODE = checkPasswordFormat(text);
			if(checkPassword(SAFE_CODE,INPUT_SAFE_CODE)) {
				GotchaDataManager.clearOwnerSafeCode();
				hasSafeCode();
				checkPasswordState();
			}else {
				showMessageDialog();
			}
		}
	};
	
	@Override
	protected void init() {
		// findViews must run first, because setListener attaches listeners to the widgets it looks
		// up.
		findViews();
		setListener();
	}
	private void findViews() {
		btnHome = ((CompositeButton)view.findViewById(R.id.btn_home));
		btnIntro = ((CompositeButton)view.findViewById(R.id.btn_intro));
		btnBack = ((CompositeButton)view.findViewById(R.id.btn_back));
		btnChange = ((CompositeButton)view.findViewById(R.id.btn_safenet_pw_change));
		btnEditList = ((CompositeButton)view.findViewById(R.id.btn_safenet_edit_list));
		btnClear = ((CompositeButton)view.findViewById(R.id.btn_clear));
		tsSafeSetting = ((TextSelector)view.findViewById(R.id.gotcha_me_more_selector));

	}
	
	private void setListener() {
		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnIntro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.gotcha_safenet_intro);
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				SceneManager.setUIView(R.layout.gotcha_me_info);
			}
		});

		btnClear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without a stored code the tap does nothing.
				if(hasSafeCode()) {
					showInputKeyboard(INPUT_PASSWORD_CLEAR, null);
				}
			}
			
		});
		
		tsSafeSetting.setTextSelectorEventListener(new TextSelector.TextSelectorEventListener() {

			@Override
			public void onTextLeftClick() {}	// don't need to care about this case
			@Override
			public void onTextRightClick() {}	// don't need to care about this case

			@Override
			public void OnTextContentChanged(int selectedIndex,
					CharSequence oldLabel, CharSequence newLabel) {
				// selectedIndex is the new position. Turning off always asks for the current code;
				// turning on without a code starts the new-code flow and flags the status to be
				// switched on once the code is confirmed.
				switch(selectedIndex){
				case SAFENET_OFF:
					showInputKeyboard(INPUT_PASSWORD_SWITCH,null);
					break;
				case SAFENET_ON:
					if(!hasSafeCode()) { //Still doesn't set password.
						enableSafeNetAfterNewCode = true;
						showInputKeyboard(INPUT_PASSWORD_NEW,null);
					}else {
						showInputKeyboard(INPUT_PASSWORD_SWITCH_OPEN,null);
					}
					break;
				default:
					break;
				}
			}
		});
		
		btnChange.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View clickedView) {
				// Clears the flag so a code set through this button does not also turn the safe
				// net on after an abandoned switch-on flow.
				enableSafeNetAfterNewCode = false;
				if(hasSafeCode()) {
					showInputKeyboard(INPUT_PASSWORD_HAVE_SAFECODE,null);
				}else {				
					showInputKeyboard(INPUT_PASSWORD_NEW, null);
				}
			}			
		});
		
		btnEditList.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View clickedView) {
				if(hasSafeCode()) {
					// The password is asked once per visit; after a successful entry
					// hasEnterEditSafeNet stays true until onExit resets it.
					if(!GotchaDataManager.hasEnterEditSafeNet()){
						showInputKeyboard(INPUT_PASSWORD_ENTER_ALLOW_LIST, null);
					}else {
						SceneManager.setUIView(R.layout.gotcha_safenet_allow_list);
					}
				}else {
					final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
					msgDialog.setMessageTitle(activity.getString(R.string.gotcha_safenet_please_setting_pwd_first_title));
					msgDialog.setMessageBody(activity.getString(R.string.gotcha_safenet_please_setting_pwd_first));
					msgDialog.setNegativeButtonListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
						}			
					});	
					msgDialog.show();
				}
			}			
		});
	}
	private void showInputKeyboard(int INPUT_STATES, OnClickListener onReturnClick) {
		String title = "";
		UIKeyboardInput.KeyboardInputListener keyListener = null;
		// The controller is fully configured below before setUIView shows it.
		control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
		// Only the allow-list state turns this back off.
		control.EnableConfirmToPrevious(true);
		switch(INPUT_STATES) {
			case INPUT_PASSWORD_NEW: 
				title = activity.getString(R.string.safenet_input_new_pw_title);
				keyListener = keyListenerInputCheck2;
				break;
			case INPUT_PASSWORD_NEW_AGAIN: 
				title = activity.getString(R.string.safenet_input_new_pw_again_title);
				keyListener = keyListenerInputCheck3;
				break;
			case INPUT_PASSWORD_HAVE_SAFECODE: 
				title = activity.getString(R.string.safenet_input_your_pw_title);
				keyListener = keyListenerInputCheck1;
				break;
			case INPUT_PASSWORD_SWITCH: 
				title = activity.getString(R.string.safenet_input_pw_title);
				keyListener = keyListenerSwitchCheck;
				break;
			case INPUT_PASSWORD_SWITCH_OPEN: 
				title = activity.getString(R.string.safenet_input_pw_title);
				keyListener = keyListenerSwitchToOpen;
				break;
			case INPUT_PASSWORD_ENTER_ALLOW_LIST:
				title = activity.getString(R.string.safenet_input_pw_title);
				keyListener = keyListenerEnterSafenetList;
				control.EnableConfirmToPrevious(false);
				break;
			case INPUT_PASSWORD_CLEAR:
				title = activity.getString(R.string.safenet_input_pw_title);
				keyListener = keyListenerClear;
				break;
			// An unknown state leaves an empty title and a null listener.
			default:
				break;
		}
		control.setTitleString(title);
		// Phone-class input with the '.' and '-' keys disabled.
		control.setInputType(InputType.TYPE_CLASS_PHONE);
		control.setInputCondition(4, 0);	
		control.setNumericDisableKeys(".-");
		control.setKeyboardInputListener(keyListener);
		control.setBtnReturn(onReturnClick);
		SceneManager.setUIView(R.layout.keyboard_input);
	}
	
	/**
	 * Wrong-code dialog shared by every check; closing it returns to the setting layout.
	 */
	private void showMessageDialog() {
		final  UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
		msgDialog.setMessageTitle(activity.getString(R.string.safenet_pwd_wrong));
		msgDialog.setMessageBody(activity.getString(R.string.safenet_make_sure_correct));
		msgDialog.setNegativeButtonListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_safenet_setting);
				msgDialog.dismiss();
			}
		});
		msgDialog.show();
	}
	
	/**
	 * Besides answering, reloads SAFE_CODE as a side effect; callers rely on this before
	 * comparing.
	 */
	private boolean hasSafeCode(){
		SAFE_CODE = GotchaDataManager.getOwnerSafeCode();
		if(SAFE_CODE != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Calls equals on the first argument, so that one must be non-null.
	 */
	private boolean checkPassword(String prePassword,String mSafeCode) {
		if(prePassword.equals(mSafeCode)) {
			return true;
		}
		return false;
	}
	
    /**
     * For example "1234567" (7 characters) becomes "12345", while "123456" is returned as is.
     */
    private String checkPasswordFormat(CharSequence text) { // input longer than 6 is cut to its first 5 characters
    	String mSafe;
		mSafe = text.toString();
		if(mSafe.length() > 6){
			mSafe = mSafe.substring(0, 5);
		}
		return mSafe;
    }
    
    private void checkPasswordState(){
    	if(hasSafeCode()) {
    		btnChange.setLabelString(activity.getString(R.string.safecode_change_password));
    	}else {
    		// With no code, the selector is forced to off.
    		tsSafeSetting.setTextContent(SAFENET_OFF);
    		btnChange.setLabelString(activity.getString(R.string.safenet_password_not_set));
    	}    		    
    }

    private void checkTextSelectorState(){
    	// Maps the stored boolean to a selector position: true gives SAFENET_ON, false gives
    	// SAFENET_OFF.
    	int STATUS = GotchaDataManager.getOwnerSafeNetStatus() ? SAFENET_ON : SAFENET_OFF;
    	tsSafeSetting.setTextContent(STATUS);
    }

    @Override
	protected void loadSubViews() {}

	@Override
	protected void onEnter() {
		super.onEnter();
		// Runs before checkTextSelectorState, so the selector ends at the stored status even if
		// the line above set it to off.
		checkPasswordState();		
		checkTextSelectorState();
	}
	
	@Override
	protected void onExit() {
		super.onExit();
		// Resets the edit-session flag so the next visit asks for the password again before the
		// allow list.
		GotchaDataManager.setInitEditeSafenet();
	}
	
	@Override
	protected void unloadSubViews() {}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// The back key is always reported handled, even when btnBack is hidden, disabled or has no
		// listener.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sends back through btnBack's own listener only when the button is visible and
			// enabled, so both paths lead to the same place.
			if(btnBack.isShown() && !btnBack.isDisabled()){
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if(ClickListener != null){
					ClickListener.onClick(btnBack);	
				}
			}
			break;
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;
		}
		return ret;
	}
}
