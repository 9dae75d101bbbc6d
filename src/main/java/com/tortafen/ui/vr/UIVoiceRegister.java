/*
 * Screen for registering voice features: the user types an activation code, which is checked
 * locally with HashKey and then sent to the web service to get a verify number. Typing goes
 * through the shared keyboard screen, and the upper-cased result is kept in strAuthNumber. Confirm
 * passes three runnables to the shared connecting screen. Exec runs on a background thread and
 * only writes the m-prefixed result fields. postExec then reads those fields on the UI thread and
 * either validates and saves the code pair or shows an error dialog. The hardware back and OK keys
 * are routed to the cancel and confirm buttons.
 */
package com.tortafen.ui.vr;

import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.jni.HashKey;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIVoiceRegister extends UIControl {
	
	/**
	 * Set from AuthManager in init and shown in onEnter; a null hardware id becomes an empty
	 * string so setText gets a non-null value.
	 */
	private String strIMEI = "";
	private String strAuthNumber = "";
	private String strVerifyNumber = "";

	/**
	 * Written by Exec on the worker thread and read by postExec on the UI thread; BgThread posts
	 * postExec only after Exec has returned, so the values are complete when read.
	 */
	private String mResult;
	private boolean mIsGetVerifyNum;
	/**
	 * 1 means syncStart succeeded; any other value makes postExec show the connecting screen's
	 * failure message.
	 */
	private int mbWsResult;
	private int mErrorCode;

	private TextView tvIMEINumber;
	private CompositeButton btnAuthNumber ;	
	private CompositeButton btnHome;	
	private CompositeButton btnConfirm;
	private CompositeButton btnCancel;	

	private View.OnClickListener listenerBtnConfirm = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{								
			// Trimming happens before the length check, and the trimmed value is also the one sent
			// and saved; e.g. "ABCDE12345 " trims to 10 characters and passes.
			strAuthNumber = strAuthNumber.trim();	
			
			if ( strAuthNumber.length() == 10 )
			{
				// Check the active code locally before asking the server
				if ( ! HashKey.CheckVRActiveCode( strAuthNumber ) )
				{														
					UIMessage dialog = new UIMessage(activity, 3);														
					dialog.setMessageBody( activity.getString(R.string.register_fail) );
					dialog.setMessageBodyText( activity.getString(R.string.register_fail_des) ); 
					dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);														
					dialog.setMessageTitle(activity.getString(R.string.vr_register_title));
					dialog.getHomeBtn().setVisibility(View.GONE);
					dialog.show();						
				}
				else
				{	
					// The connecting screen is a shared controller; setRunnables must come before
					// start, because its onEnter launches the thread with whatever runnables are
					// stored at that moment.
					final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController( R.layout.weblocation_internet_connecting );	
					
					// Runs off the UI thread, so it touches no views and only stores results in
					// fields.
					Runnable Exec = new Runnable()
					{
						@Override
						public void run() 
						{							
							GeoBotWSClient client = new GeoBotWSClient();
							WebServiceCommand cmd = new WebServiceCommand(77);
							cmd.setVoiceAISerialNum(strAuthNumber);
							client.setCommand(cmd);

							// syncStart blocks until the request finishes; only the value 1 leads
							// to reading the response.
							mbWsResult = client.syncStart();
							if(mbWsResult == 1)
							{
								mResult = cmd.getRespString();
								if(mResult != null && mResult.length() > 0)
								{
									// The reply's length chooses the case: exactly 10 characters
									// is taken as the verify number, and any other non-empty reply
									// is parsed as a decimal error code for showErrorMsg, e.g. "5"
									// gives mErrorCode 5.
									if(mResult.length() == 10)
									{
										mIsGetVerifyNum = true;
										strVerifyNumber = mResult;
									}
									else
									{
										mIsGetVerifyNum = false;
										mErrorCode = Integer.parseInt(mResult);
									}
								}
							}
						}						
					};
					
					Runnable postExec = new Runnable()
					{
						@Override
						public void run() 
						{		
							// returnToPrevious follows whichever dialog was shown, so the register
							// screen is left while the dialog stays up.
							if(mbWsResult==1)
							{
								if(mIsGetVerifyNum)
									checkVerifyNumber();
								else
									showErrorMsg();									
								
								returnToPrevious();
							}
							else
								webConn.showConnFailedMsg();
						}
					};

					// Replaces the connecting screen's default cancel, which would switch to the
					// saved page, so backing out only hides the connecting view and this screen
					// stays.
					Runnable cancel = new Runnable()
					{
						@Override
						public void run() 
						{
							webConn.hide();	
						}
					};
					webConn.setRunnables(Exec, postExec, cancel);			
					// false hides the home button on the connecting screen and on its failure
					// dialog.
					webConn.start(false);																							
				}	
			} // if length == 10
			else
			{
				// Reached for any trimmed length other than 10, so no local check or request is
				// made.
				Toast.makeText(activity, "請確定您輸入的註冊碼長度正確", Toast.LENGTH_LONG ).show() ;
			} // if length != 10
			
		}
		
	};
	
	private View.OnClickListener listenerBtnHome = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			SceneManager.setUIView(R.layout.home);
		}
		
	};
	
	private View.OnClickListener listenerBtnCancel = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{								
			returnToPrevious();			
		}
		
	};
		
	// Input Active Code
	private View.OnClickListener listenerAuthInput = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{			
			// The keyboard screen is shared, so every setting is reapplied on each open; the
			// current code is preloaded so the user edits rather than retypes it.
			UIKeyboardInput ctrl = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
			ctrl.disableHomeKey(true);
			ctrl.setTitleString( activity.getString(R.string.register_step_authorize_hint) );
			ctrl.setText(strAuthNumber);
			ctrl.setInputType(InputType.TYPE_CLASS_TEXT);
			ctrl.setInputCondition(8, 0);
			ctrl.setSupportedInputs(4);
			ctrl.setActiveInputType(4);
			ctrl.setSaveKeyboardInputMode(false);		
			ctrl.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener()
			{
				@Override
				public void OnInputDone(CharSequence str) 
				{	
					// Upper-cased but not trimmed here; trimming is left to confirm.
					strAuthNumber = str.toString();
					strAuthNumber = strAuthNumber.toUpperCase();
					btnAuthNumber.setLabelString(strAuthNumber);
				}				
			});
			
			SceneManager.setUIView(R.layout.keyboard_input);	
		}
		
	};
	

	@Override
	protected void init() 
	{
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnConfirm = (CompositeButton) view.findViewById(R.id.register_remind_btn_confirm);
		btnCancel = (CompositeButton) view.findViewById(R.id.register_remind_btn_cancel);
		tvIMEINumber = (TextView) view.findViewById(R.id.step_label_number);
		btnAuthNumber = (CompositeButton) view.findViewById(R.id.register_btn_authorize);	
		// The layout is shared with the n5 UiVoiceRegister, whose register button calls that activity.
		view.findViewById(R.id.register_vr).setVisibility(View.GONE);
		
		btnHome.setOnClickListener(listenerBtnHome);
		btnConfirm.setOnClickListener(listenerBtnConfirm);		
		btnCancel.setOnClickListener(listenerBtnCancel);	
		btnAuthNumber.setOnClickListener(listenerAuthInput);
		// Initial
		strIMEI = AuthManager.GetHardwareId(activity.getApplicationContext());		
		if (strIMEI == null)
		{
			strIMEI = "";
		}		
	}

	@Override
	protected void loadSubViews() 
	{
		// nothing
	}

	@Override
	protected void onEnter() 
	{
		// machine key
		tvIMEINumber.setText( strIMEI );
		// The code survives the trip to the keyboard screen and back, so a typed code is shown
		// again instead of the placeholder.
		if ( strAuthNumber.length() == 0 )
		{
			btnAuthNumber.setLabelString( activity.getString(R.string.str_btn_Insert) );
		}
		else
		{
			btnAuthNumber.setLabelString(strAuthNumber);			
		}

		// With auto-input on, a code read from file overrides anything already typed.
		if (DebugHelper.checkAutoInput())
		{
			String registerNumber = AuthManager.GetNaviKingVRRegisterNumberFromFile();
			if (registerNumber != null) 
			{
				strAuthNumber = registerNumber.toUpperCase();
				btnAuthNumber.setLabelString(strAuthNumber);	
			}			
		}			
	}

	@Override
	protected void onExit() 
	{
		// nothing
	}

	@Override
	protected void unloadSubViews() 
	{
		// nothing		
	}

	/**
	 * Returns true only when the verify number has exactly 6 characters and equals the key
	 * HashKey.GetAuthKey derives from the hardware id and the code; GetAuthKey is called even when
	 * the length check fails.
	 */
	public static boolean doAuthentication(String strIMEI, String strAuthNumber, String strVerifyNumber) 
	{	
		String result = HashKey.GetAuthKey(strIMEI, strAuthNumber);		
		return ( ( strVerifyNumber.length() == 6 ) && result.equals(strVerifyNumber) );			
	}
	
	
	private void checkVerifyNumber()
	{
		UIMessage dialog;
		boolean isSuccess = HashKey.AuthenticationVR( strAuthNumber, strVerifyNumber );
		
		if ( isSuccess )
		{
			// On success the code and verify number are committed synchronously to private
			// preferences before the purchase flag is set and the dialog is shown.
			SharedPreferences pref = activity.getSharedPreferences(
			    	"RegistrationData", android.content.Context.MODE_PRIVATE);							
			pref.edit().putString("strVRActiveCode", strAuthNumber ).putString("strVRAuthCode", strVerifyNumber ).commit() ; 
			
			PurchaseManager.SetPurchaseVRDone(activity.getApplicationContext() );
				
			dialog = new UIMessage(activity, 4);
			dialog.setMessageBody( activity.getString(R.string.register_ok) );
			
			final UIMessage message = dialog;
				
			dialog.setNegativeButtonListener( new View.OnClickListener() 
			{										
				@Override
				public void onClick(View v) 
				{
					message.dismiss();
					// The success dialog's button first dismisses the dialog and then hands
					// control to VRUtils.CheckVREntrance.
					VRUtils.CheckVREntrance(activity, 2, false );
				}					
			});
		}
		else 
		{
			dialog = new UIMessage(activity, 3);															
			dialog.setMessageBody( activity.getString(R.string.register_fail) );
			dialog.setMessageBodyText( activity.getString(R.string.register_fail_des) ); 
			dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL );
		}
		
		// Title and hidden home button are shared by the success and failure dialogs.
		dialog.setMessageTitle(activity.getString(R.string.vr_register_title));
		dialog.getHomeBtn().setVisibility(View.GONE);
		dialog.show();						
			
	}
	
	private void showErrorMsg()
	{
		// Preset to the general failure text, so codes 0, 4 and any code not listed all show it;
		// e.g. 1 gives the hardware message and 5 the not-match message.
		String ErrMsg = activity.getString(R.string.register_fail_des);
		switch(mErrorCode)
		{
			case 0:
				ErrMsg = activity.getString(R.string.register_fail_des);
				break;
			case 1:
				ErrMsg = activity.getString(R.string.register_fail_hardware);
				break;											
			case 2:
				ErrMsg = activity.getString(R.string.web_service_checkheader_UnknownError);
				break;
			case 3:
				ErrMsg = activity.getString(R.string.web_service_checkheader_NonHeader);
				break;				
			case 4:
						ErrMsg = activity.getString( R.string.register_fail_des );
						break;
			case 5:
						ErrMsg = activity.getString(R.string.register_fail_not_match);
						break;
		}
		UIMessage dialog = new UIMessage(activity, 3);													
		dialog.setMessageBody( activity.getString(R.string.register_fail) );
		dialog.setMessageBodyText( ErrMsg ); 
		dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);											
		dialog.setMessageTitle(activity.getString(R.string.vr_register_title)); 
		dialog.getHomeBtn().setVisibility(View.GONE);
		dialog.show();						
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{			
		// Back and OK count as consumed even when their button is hidden or disabled; other keys
		// go to the base class.
		boolean result = true;
		
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		switch (keyCode) 
		{		
			case KeyEvent.KEYCODE_BACK: //back
				// Back behaves like a cancel tap only while the button is visible and enabled.
				if ( btnCancel.isShown() && !btnCancel.isDisabled() ) 
				{
					View.OnClickListener ClickListener = btnCancel.getOnClickListener();	
					if ( ClickListener != null )
					{
						ClickListener.onClick(btnCancel);	
					}
				}
				break;
			
			case KeyEvent.KEYCODE_DPAD_CENTER: //OK
				// OK runs the same confirm listener, including its length check and network
				// request.
				if ( btnConfirm.isShown() && !btnConfirm.isDisabled() ) 
				{
					View.OnClickListener ClickListener = btnConfirm.getOnClickListener();	
					if ( ClickListener != null )
					{
						ClickListener.onClick(btnConfirm);	
					}
				}
				break;		
		
			default:
				result = super.onKeyPressed(keyCode, event);				
		} 

		return result;
	}

}
