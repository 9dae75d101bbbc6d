/*
 * Confirms and sends an SMS location query for one phone number, optionally with a short safe
 * code. Callers set the number, the user name and the scene to return to through setSmsNumber,
 * setPhoneUser and setPreviousPage (or setSafeCode) before switching here. onEnter then chooses
 * which layout group shows, based on whether a safe code is held. The safe-code button borrows the
 * shared keyboard_input scene, and its done callback writes back mUserSafeCode and
 * isInputSafeCode. Send goes through SMSSender and then a dialog that leads to the gotcha list.
 */
package com.tortafen.ui.gotcha;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.widget.CompositeButton;

public class UIGotchaSmsConfirm extends UIControl
{

	private CompositeButton	btnHome;
	private CompositeButton	btnSmsSafeCode;
	private CompositeButton	btnSend;
	private CompositeButton	btnCancel;
	/**
	 * Static, so every instance shares one return target; Cancel switches to whatever
	 * setPreviousPage stored last.
	 */
	private static int prevlayoutId;
	private LinearLayout	lGroup1;
	private LinearLayout	lGroup2;	
	/**
	 * Null means no safe code, and onEnter relies on this to choose between lGroup1 and lGroup2.
	 * It survives onExit, which only resets the button label.
	 */
	private String mUserSafeCode = null;
	
	String strUsername;
	String strSmsNum;
	/**
	 * Selects the safe-code variant of both the sent SMS and the hint dialog; onEnter recomputes
	 * it from mUserSafeCode.
	 */
	private boolean isInputSafeCode;
	
	@Override
	protected void init()
	{
		findViews();
		setListener();
	}
	
	private void findViews(){	
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnSmsSafeCode = (CompositeButton) view.findViewById(R.id.btn_gotcha_sms_safecode);
		btnSend = (CompositeButton) view.findViewById(R.id.btn_sms_send);
		btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		lGroup1 = (LinearLayout) view.findViewById(R.id.group1);
		lGroup2 = (LinearLayout) view.findViewById(R.id.group2);		
	}
	
	private void setListener(){
		
		//Home button 
		btnHome.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});	
		
		//safe net number
		btnSmsSafeCode.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				
				// The keyboard scene is shared, so its title, input type, limits and listener are
				// all set again before every switch to it.
				Object obj = SceneManager.getController(R.layout.keyboard_input);	
				UIKeyboardInput control = 
					(UIKeyboardInput) obj;	
				
				control.setTitleString(activity.getResources().getString(R.string.safenet_input_pw_title));
					
				control.setInputType(InputType.TYPE_CLASS_PHONE);
				control.setInputCondition(4, 0);
				control.setNumericDisableKeys(".-");
				control.setKeyboardInputListener( new UIKeyboardInput.KeyboardInputListener()
				{
					public void OnInputDone( CharSequence str )
					{
						String strCode = str.toString();
						// Longer input is cut to its first six characters, e.g. "12345678" becomes
						// "123456". An empty result clears the code and restores the placeholder
						// label.
						if (strCode.length() > 6)
							strCode = strCode.substring(0, 6);
						if(strCode.length() != 0)
						{
							btnSmsSafeCode.setLabelString(strCode);							
							mUserSafeCode = strCode;
							isInputSafeCode = true;
						}else{
							btnSmsSafeCode.setLabelString(activity.getResources().getString(R.string.gotcha_sms_ff_enter_number));
							mUserSafeCode = null;
							isInputSafeCode = false;
						}
					}
				} );
				
				SceneManager.setUIView(R.layout.keyboard_input);
				
			}
		});
		
		//send button
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				
				sendSMS();
			}
			
			private void sendSMS(){							
				// Without a user name, the SMS number itself is passed as the name.
				if (strUsername == null)
				{
					strUsername = strSmsNum;
				}	
							
				boolean hasSIM = SMSSender.isSimReady(activity);
				boolean isCHT = SMSSender.isCHTUser(activity);
				
				// Both checks must pass; otherwise nothing is sent and no dialog or message
				// appears.
				if ( hasSIM && isCHT)
				{
					SMSSender smsSender = new SMSSender(activity);
					Log.v("SafeCode", "SafeCode is:"+isInputSafeCode);
					if(isInputSafeCode){
						smsSender.sendSmsQueryFriendLocationWithSafeCode(strUsername, strSmsNum, mUserSafeCode);					}					
					else{
						smsSender.sendSmsQueryFriendLocation(strUsername, strSmsNum);
					}
					// The hint dialog is shown only when a message was sent.
					showHintDialog();
				}
			}
			
			private void showHintDialog()
			{
				final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
				msgDialog.setMessageTitle(activity.getString(R.string.gotcha_bf_sms_find_friend));
				
				if(isInputSafeCode){
					msgDialog.setMessageBody(activity.getString(R.string.gotcha_sms_safenet_sent));
					msgDialog.setMessageBodyText(activity.getString(R.string.gotcha_sms_safenet_sent_desc));
				}else{
					msgDialog.setMessageBody(activity.getString(R.string.gotcha_sms_sent));
					msgDialog.setMessageBodyText(activity.getString(R.string.gotcha_sms_sent_desc));
				}
				msgDialog.setNegativeButtonListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The list scene's previous value is read before switching and written
						// back after it, so the switch leaves that value as it was.
						int previous = SceneManager.getController(R.layout.gotcha_list_main).getPrevious();
						SceneManager.setUIView(R.layout.gotcha_list_main);			
						SceneManager.getController(R.layout.gotcha_list_main).setPrevious(previous);						
						msgDialog.dismiss();
					}
				});
				msgDialog.show();
			}
		});		
		
		//cancel button
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(prevlayoutId);						
			}
		});			
	}

	/**
	 * Group 2 shows when a safe code is held and group 1 otherwise. isInputSafeCode is reset to
	 * match, so a setSafeCode(null) call ends up treated as no safe code.
	 */
	@Override
	protected void onEnter(){
		
		super.onEnter();
			
		//check safe code
		if(mUserSafeCode != null){
			lGroup2.setVisibility(View.VISIBLE);	
			lGroup1.setVisibility(View.GONE);
			isInputSafeCode = true;
		}else{
			lGroup2.setVisibility(View.GONE);	
			lGroup1.setVisibility(View.VISIBLE);
			isInputSafeCode = false;
		}				
	}
	
	public void setPreviousPage(int resId){		
		prevlayoutId = resId; 
		
	}
	
	@Override
	protected void onExit()
	{
		super.onExit();
		// Only the label is reset; mUserSafeCode and its flag keep their values for the next
		// entry.
		btnSmsSafeCode.setLabelString(activity.getString(R.string.str_btn_Insert));
	}
	
	@Override
	protected void loadSubViews()
	{	
	}

	@Override
	protected void unloadSubViews()
	{		
	}

	
	public void setSmsNumber(String number)
	{
		strSmsNum = number;
	}
	
	public void setPhoneUser(String userName)
	{
		strUsername = userName;
	}
	
	
	/**
	 * Back acts as Cancel and D-pad center acts as Send, each only when that button is shown and
	 * enabled. Both keys are consumed even when nothing fires, and all other keys go to the
	 * superclass.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{	
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(btnCancel.isShown() && !btnCancel.isDisabled())
			{
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnCancel);
			}			
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			if(btnSend.isShown() && !btnSend.isDisabled())
			{
				View.OnClickListener ClickListener = btnSend.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnSend);
			}			
		}
		else
			return super.onKeyPressed(keyCode, event);

		return true;
	}
	
	/**
	 * Sets the flag directly, but onEnter later re-derives it from whether the code is null.
	 */
	public void setSafeCode(String userSafeCode){		
		mUserSafeCode = userSafeCode;		
		isInputSafeCode = true;	
	}
}
