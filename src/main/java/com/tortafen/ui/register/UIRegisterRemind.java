/*
 * Drives the registration reminder screen, which switches between a reminder group (message plus
 * register, trial or close buttons) and an input group (hardware id, code entry, confirm and
 * cancel). On entry, setValues records the trial start in the RegistrationData preferences the
 * first time it runs, and the screen shows the hardware id and the code typed so far. The code is
 * entered through the shared keyboard screen and checked locally for two parity letters. It is
 * then sent with the hardware id in a web service call run by the internet-connecting controller,
 * and the six-character reply is authenticated and stored in the same preferences. The back and
 * center keys are routed to whichever matching buttons are visible.
 */
package com.tortafen.ui.register;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.HashKey;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.settings.UIGPSInternetSetting;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A controller whose view comes from the UIControl base; init wires views and listeners, and
 * onEnter refreshes labels and visibility every time the screen is shown.
 */
public class UIRegisterRemind extends UIControl
{
	// Group Number
	private final static int GROUP_REGISTRATION_REMIND = 1;
	private final static int GROUP_REGISTRATION_INPUT = 2;
	
	/**
	 * Static, so the chosen group outlives this instance: leaving for the keyboard screen and
	 * returning still shows the input group.
	 */
	private static int mActiveGroup = GROUP_REGISTRATION_REMIND; 
	
	private LinearLayout bodyRegPage;
	private TextView msgText;
	private TextView tvIMEINumber;
	private CompositeButton btnReg;
	private CompositeButton btnTrial;
	private CompositeButton btnClose;
	private CompositeButton btnConfirm;
	private CompositeButton btnCancel;
	private CompositeButton btnAuthNumber;
	
	/**
	 * Decides whether the reminder group offers the trial button (true) or the close button
	 * (false); only setValuesOld changes it.
	 */
	private boolean isValid = true;
	
	/**
	 * Static reminder text built by setValuesOld; onEnter shows it briefly before replacing it
	 * with the market message.
	 */
	private static String strRegMsg = "";
	/**
	 * Whole days of trial left, rounded up; it can go to zero or below once the trial period has
	 * passed.
	 */
	private static int remainingDays = 0;
	private final static String DEFAULT_DATE = "2010/06/01 00:00:00";
	
	/**
	 * Hardware id from AuthManager, never null after init; it is sent as the hardware key and
	 * saved as the web service user name.
	 */
	private String strIMEI = "";
	/**
	 * The raw 8-character code as typed, checked by listenerBtnConfirm.
	 */
	private String strAuthNumber = "";
	/**
	 * Six-character reply from the web service, later saved as the web service password.
	 */
	private String strVerifyNumber = "";
	/**
	 * The typed code with its two parity letters removed; it is the form used for authentication
	 * and storage.
	 */
	private String strAuthNum6 = "";
	/**
	 * Set by setValues only on the first run, when no trial start is stored; it selects first-use
	 * routes in the trial listener.
	 */
	private boolean isInitialUse = false;
	//** WebServiceCall
	private boolean mIsGetVerifyNum;
	/**
	 * Fields filled by the exec runnable and read by postExec, which is how the web service result
	 * crosses between the two steps.
	 */
	private String mResult;
	private int mbWsResult;
	private int mErrorCode;
	//**
    
	@Override
	protected void init()
	{
		msgText = (TextView)view.findViewById(R.id.register_remind_body_text);
		
		btnReg = (CompositeButton)view.findViewById(R.id.register_remind_btn_register);
		btnTrial = (CompositeButton)view.findViewById(R.id.register_remind_btn_trial);
		btnClose = (CompositeButton)view.findViewById(R.id.register_remind_btn_close);
		
		bodyRegPage = (LinearLayout)view.findViewById(R.id.register_remind_body_reg_page);
		btnConfirm = (CompositeButton)view.findViewById(R.id.register_remind_btn_confirm);
		btnCancel = (CompositeButton)view.findViewById(R.id.register_remind_btn_cancel);
		tvIMEINumber = (TextView)view.findViewById(R.id.step_label_number);
		btnAuthNumber = (CompositeButton)view.findViewById(R.id.register_btn_authorize);
		
		btnReg.setOnClickListener(listenerBtnReg);
        btnTrial.setOnClickListener(listenerBtnTrial);
        btnClose.setOnClickListener(listenerBtnClose);
        btnConfirm.setOnClickListener(listenerBtnConfirm);
        btnCancel.setOnClickListener(listenerBtnCancel);
        btnAuthNumber.setOnClickListener(listenerAuthInput);
        
        // A null id is replaced by "" so setText and the web service command never receive null.
        strIMEI = AuthManager.GetHardwareId(activity.getApplicationContext());
        if(strIMEI == null)
        	strIMEI = "";
        
	}

	@Override
	protected void loadSubViews()
	{
		
	}
	
	@Override
	protected void onEnter()
	{
		setValues(); // record the initial trial time on first use.
		
		// set IMEI Number
		tvIMEINumber.setText(strIMEI);
		
		// Set auth Number
		if(strAuthNumber.length() == 0)
		{
			// With no code entered yet, the button shows the insert hint instead of an empty
			// label.
			String hint = activity.getString(R.string.str_btn_Insert);
			btnAuthNumber.setLabelString(hint);
		}
		else
		{
			btnAuthNumber.setLabelString(strAuthNumber);
		}
		
		msgText.setText(strRegMsg);
		
		// Restores whichever group was last active, including after a return from the keyboard
		// screen.
		setActiveGroup(mActiveGroup);
		
		// Set App Market Name
		String markName;
		// The market name is substituted into the register_first_1 format string, which overwrites
		// the text set from strRegMsg above.
		if(AuthManager.isNormalVersion(activity) == true)
		{
			markName = "Google Play";
		}
		else
		{
			markName = "Hami Apps";
		}
		String msg = activity.getString(R.string.register_first_1, markName);
		msgText.setText(msg);
		
		//Auto Input;
		if(DebugHelper.checkAutoInput() == true)
		{
			// Read Register string;
			String auth = AuthManager.GetNaviKingRegisterNumberFromFile();
			
			// Debug auto input fills the code from a file; a null result leaves the current code
			// unchanged.
			if(auth != null)
			{
				btnAuthNumber.setLabelString(auth);
				strAuthNumber = auth;
			}
		}
	}

	@Override
	protected void onExit()
	{
		
	}

	@Override
	protected void unloadSubViews()
	{
		
	}
	
	private View.OnClickListener listenerBtnReg = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// Stored in the static field as well, so onEnter reapplies this group after the
        	// keyboard screen returns here.
        	mActiveGroup = GROUP_REGISTRATION_INPUT;
        	setActiveGroup(mActiveGroup);
        }
    };
    
    private View.OnClickListener listenerBtnTrial = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// A safe-use value of 1 means the declaration screen is skipped; any other value shows
        	// it.
        	boolean isNeverShowAgain = (SettingsManager.getSafeUse()==1)? true : false;
        	
        	if(isNeverShowAgain == true)
        	{
        		// On first use the GPS/internet setting screen opens with its next button group
        		// active; later runs go straight home.
        		if(isInitialUse)
        		{
	        		UIGPSInternetSetting ui = (UIGPSInternetSetting)SceneManager.getController(R.layout.gps_internet_setting);
	    			ui.setActiveGroupId(R.id.internet_header_footer_next);
	    			SceneManager.setUIView(R.layout.gps_internet_setting);
        		}
        		else
        		{
        			NaviKing.showUIHome(NaviKing.getInstance());
        		}
        	}
        	else
        	{
        		if(isInitialUse)
        		{
        			// The flag tells the declaration screen whether it follows the first
        			// registration prompt, so the two branches differ only in that value.
        			boolean isComeFromRegisterInitial = true;
        			UIDeclareInfo ui = (UIDeclareInfo)SceneManager.getController(R.layout.declare_info);
        			ui.isShowedAfterRegistration(isComeFromRegisterInitial);
        			SceneManager.setUIView(R.layout.declare_info);
        		}
        		else
        		{
        			boolean isComeFromRegisterInitial = false;
        			UIDeclareInfo ui = (UIDeclareInfo)SceneManager.getController(R.layout.declare_info);
        			ui.isShowedAfterRegistration(isComeFromRegisterInitial);
        			SceneManager.setUIView(R.layout.declare_info);
        		}
        	}
        }
    };
    
    private View.OnClickListener listenerBtnClose = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// Closing is delegated to the activity, which must be a NaviKing.
        	NaviKing app = (NaviKing)activity;
        	if(app != null)
        	{
	        	app.closeSystemGPSAndProcess();
        	}
        }
    };
    
    private View.OnClickListener listenerBtnConfirm = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// check sum;
        	boolean isChecked = false;
        	// check length and parity
        	if(strAuthNumber.length() == 8)
        	{
        		char[] chars = strAuthNumber.toCharArray();
        		// Each parity letter is (sum of the three preceding char codes) mod 26 added to
        		// 'a'. For "abcidefr": 97+98+99=294, 294%26=8, 'a'+8='i'; 100+101+102=303,
        		// 303%26=17, 'a'+17='r'; so the code passes and strAuthNum6 becomes "abcdef".
        		int nParity1 = (chars[0] + chars[1] + chars[2]) % 26 + (int)'a';
        		int nParity2 = (chars[4] + chars[5] + chars[6]) % 26 + (int)'a';
        		
        		if(nParity1 == (int)chars[3] && nParity2 == (int)chars[7])
        		{
        			isChecked = true;
        			
        			// convert to auth 6 number;
        			strAuthNum6 = strAuthNumber.substring(0, 3) + strAuthNumber.substring(4, 7);
        		}
        	}
        	
        	if(isChecked == false)
        	{
        		// A wrong length or parity shows the failure dialog and makes no network call.
        		UIMessage msg = new UIMessage(activity, 3);
				msg.setMessageBody(activity.getString(R.string.register_fail));
				msg.setMessageBodyText(activity.getString(R.string.register_fail_des));
				msg.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
        		msg.setMessageTitle(activity.getString(R.string.app_name));
        		msg.getHomeBtn().setVisibility(View.GONE);
        		msg.show();
        	}
        	else
        	{
    			//Web Service Register;
    			
				final UIInternetConnecting webConn = 
					(UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
				// Runs the web service request; it only fills fields, and all UI updates happen in
				// postExec.
				final Runnable exec = new Runnable()
				{
					@Override
					public void run()
					{
						GeoBotWSClient gbwsc = new GeoBotWSClient();
						// The full 8-character code is sent as the serial number, not the
						// 6-character form used later for authentication.
						WebServiceCommand cmd = new WebServiceCommand(76);
						
						cmd.setSerialNum(strAuthNumber);
						cmd.setHardwareKey(strIMEI);
						gbwsc.setCommand(cmd);
						
						mbWsResult = gbwsc.syncStart();

						if (mbWsResult == 1)
						{
							mResult = cmd.getRespString();
							if (mResult != null && mResult.length() > 0)
							{
								// A 6-character reply is taken as the verify number; any other
								// non-empty reply is read as a numeric error code for
								// showErrorMsg.
								if (mResult.length() == 6)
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
					
				final Runnable postExec = new Runnable()
				{
					@Override
					public void run()
					{
						// A result of 1 means the call completed, whether the reply was a verify
						// number or an error code.
						if (mbWsResult == 1)
						{
							if(mIsGetVerifyNum)
							{
								checkVerifyNumber();
							}
							else
							{
    							// show error message;
    							showErrorMsg();
							}
							
							// update UI
							SceneManager.setUIView(R.layout.register_remind);
						}
						else
						{
							// Any other result means the request itself failed, and the connecting
							// controller shows its own failure message.
							webConn.showConnFailedMsg();
						}
					}
				};
					
				final Runnable cancel = new Runnable()
				{
					@Override
					public void run()
					{
						// cancellation to dismiss connection process dialog
						webConn.hide();
					}
				};
				
				// The three runnables must be set before start, which then drives the request, the
				// follow-up step and cancellation.
				webConn.setRunnables(exec, postExec, cancel);
				webConn.start(false);
        	}
        }
    };
    
    private View.OnClickListener listenerBtnCancel = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	// Going back to the reminder group does not clear the typed code, so it is still shown
        	// if the user registers again.
        	mActiveGroup = GROUP_REGISTRATION_REMIND;
        	setActiveGroup(mActiveGroup);
        }
    };
    
    private void setActiveGroup(int activeGroupId)
    {	
    	switch (activeGroupId)
		{
			// The input group hides the message and all three reminder buttons so only code entry,
			// confirm and cancel remain.
			case GROUP_REGISTRATION_INPUT:
				msgText.setVisibility(View.GONE);
				btnReg.setVisibility(View.GONE);
				btnTrial.setVisibility(View.GONE);
				btnClose.setVisibility(View.GONE);
				bodyRegPage.setVisibility(View.VISIBLE);
				btnConfirm.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.VISIBLE);
				break;
			case GROUP_REGISTRATION_REMIND:
			default:
				msgText.setVisibility(View.VISIBLE);
				btnReg.setVisibility(View.VISIBLE);
				// The trial and close buttons are mutually exclusive; isValid picks which one is
				// shown.
				if (isValid)
				{
					btnTrial.setVisibility(View.VISIBLE);
					btnClose.setVisibility(View.GONE);
				}
				else
				{
					btnTrial.setVisibility(View.GONE);
					btnClose.setVisibility(View.VISIBLE);
				}
				bodyRegPage.setVisibility(View.GONE);
				btnConfirm.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				break;
		}
    }
    
    /**
     * remainingDays counts from the stored trial start: 10 days after it, remain is 20 days of
     * milliseconds and remainingDays is 20. The trial start and version are written only once, on
     * the first call.
     */
    public void setValues()
    {
    	SharedPreferences pref = activity.getSharedPreferences("RegistrationData", 0);
		
		String strVersionName = NaviKing.getAppVersionName(activity);
		
		// If nothing is stored, the default is now, so totalTime is about zero and remainingDays
		// is 30 on the first call.
		long initialTime = pref.getLong("initialTrialTime", new Date().getTime());
		long totalTime = new Date().getTime() - initialTime;
		long remain =  2592000000L - totalTime; // 30 days in milliseconds
		remainingDays = (int) Math.ceil((double)remain / 8.64E07); // milliseconds per day

		// The stored start is written only when missing, so later calls keep measuring from the
		// first run.
		if(pref.contains("initialTrialTime") == false)
		{
			pref.edit()
				.putLong("initialTrialTime", initialTime)
				.putString("versionName", strVersionName)
				.commit();
			isInitialUse = true;
		}
    }
    
    /**
     * Works out trial validity, builds the reminder text into strRegMsg, and returns the resulting
     * isValid. It also writes the trial start and isExpired flag when needed and toggles the trial
     * and close buttons directly.
     */
    public boolean setValuesOld()
    {
    	SharedPreferences pref = activity.getSharedPreferences("RegistrationData", 0);
		
		boolean isTrialTimeValid = false;
		String strVersionName = NaviKing.getAppVersionName(activity);
		long initialTime = 0;
		
		long nowTime = new Date().getTime();
		long totalTime = nowTime - initialTime;
		long remain =  2592000000L - totalTime; // 30 days in milliseconds
		remainingDays = (int) Math.ceil((double)remain / 8.64E07); // milliseconds per day
		
		// remain <= 30 days holds only when totalTime is not negative; for example, totalTime of
		// -1 ms gives remain of 30 days plus 1 ms and fails.
		if (totalTime < 2592000000L && remain <= 2592000000L)
		{
			isTrialTimeValid = true;
		}

		if(pref.contains("initialTrialTime") == false)
		{
			pref.edit()
				.putLong("initialTrialTime", initialTime)
				.putString("versionName", strVersionName)
				.commit();
			isInitialUse = true;
		}
		
		String msg;
		boolean isExpired = pref.getBoolean("isExpired", false);
		
		// Once isExpired is stored true it stays true, because only this branch writes the flag,
		// so later calls stay expired.
		if (isExpired || isTrialTimeValid == false)// Expired
		{
			isValid = false;
			pref.edit().putBoolean("isExpired", true).commit();
			
			String fmt = activity.getString(R.string.register_expire_1);
			msg = fmt + 30 + activity.getString(R.string.register_expire_2);
			
			btnTrial.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);
		}
		else
		{
			isValid = true;
			
			if(isInitialUse)  //Initial register remind.
			{
				String MarketName;
				if(AuthManager.isNormalVersion(activity) == true)
				{
					MarketName = "Google Play";
				}
				else
				{
					MarketName = "Hami Apps";
				}
				String fmt1 = activity.getString(R.string.register_first_1);
				
				int nRemind = 30;
				
				msg = fmt1 + nRemind + activity.getString(R.string.register_first_2) + nRemind + activity.getString(R.string.register_first_3);
			}
			else
			{
				String fmt1 = activity.getString(R.string.register_remind_1);
				String fmt2 = activity.getString(R.string.register_remind_2);
				String fmt3 = activity.getString(R.string.register_remind_3);
				
				msg = fmt1 + remainingDays + fmt2 + remainingDays + fmt3;
			}
		}
		
		strRegMsg = msg;
		
		return isValid;
    }
    
    /**
     * Succeeds only when the reply is exactly six characters and equals the key HashKey derives
     * from the hardware id and code; a null strVerifyNumber would throw.
     */
    public static boolean doAuthentication(String strIMEI, String strAuthNumber, String strVerifyNumber)
    {
    	boolean isSuccess = false;
    	
    	String verifyNum = HashKey.GetAuthKey(strIMEI, strAuthNumber);
    	
    	if(strVerifyNumber.length() == 6 && (verifyNum.equals(strVerifyNumber)))
    	{
    		isSuccess = true;
    	}
    	
    	return isSuccess;
    }
    
    /**
     * True when the current instant is after DEFAULT_DATE as parsed by the formatter in the
     * device's default zone; a parse failure leaves it false.
     */
    private static boolean canExchange()
    {
    	boolean isAfterDeadline = false;
    	Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
		Date today = ca.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try
		{
			Date deadLine = sdf.parse(DEFAULT_DATE);
			isAfterDeadline = today.after(deadLine);
		}
		catch (ParseException e)
		{
		}
		
		return isAfterDeadline;
    }
    
    private void checkVerifyNumber()
    {
    	// The 6-character code is used here, matching what is stored below on success.
    	boolean isSuccess = AuthManager.doAuthentication(strIMEI, strAuthNum6, strVerifyNumber, true);
		UIMessage msg = null;
		
		if(isSuccess == true)
		{
	    	// Register OK
        	SharedPreferences pref = activity.getSharedPreferences("RegistrationData", 0);
        	// The registration triple is saved, and the same values are saved again as web service
        	// credentials: the hardware id as user, the verify number as password and the code as
        	// key.
        	pref.edit()
        		.putString("strIMEI", strIMEI)
        		.putString("strAuthNumber", strAuthNum6) // Save as 6 length.
        		.putString("strVerifyNumber", strVerifyNumber)
        		.commit();
        	
        	pref.edit()
        		.putString("wsUserName", strIMEI)
        		.putString("wsPassword", strVerifyNumber)
        		.putString("wsAuthKey", strAuthNum6) // Save as 6 length.
        		.commit();
        	
        	msg = new UIMessage(activity, 4);
    		msg.setMessageBody(activity.getString(R.string.register_ok));
    		msg.setMessageBodyText(activity.getString(R.string.register_ok_des));
    		msg.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
    		final UIMessage message = msg;
    		msg.setNegativeButtonListener(new View.OnClickListener()
    		{
    			public void onClick(View arg0)
    			{
    				// The success dialog's button goes home when safe use is 1; otherwise it opens
    				// the declaration screen, marked as first use when the TMC setting is still
    				// -1.
    				boolean isNeverShowAgain = (SettingsManager.getSafeUse()==1)? true : false;
    				if(isNeverShowAgain == true)
    				{
    					NaviKing.showUIHome(NaviKing.getInstance());
    					message.dismiss();
    				}
    				else
    				{
    					boolean isComeFromRegisterInitial = false;
    					if(SettingsManager.getNaviTMC() == -1)
    					{
    						isComeFromRegisterInitial = true;
    					}
    					UIDeclareInfo ui = (UIDeclareInfo)SceneManager.getController(R.layout.declare_info);
    					ui.isShowedAfterRegistration(isComeFromRegisterInitial);
    					SceneManager.setUIView(R.layout.declare_info);
    					message.dismiss();
    				}
    			}
    		});
    	}
    	else
    	{
    		msg = new UIMessage(activity, 3);
    		msg.setMessageBody(activity.getString(R.string.register_fail));
    		msg.setMessageBodyText(activity.getString(R.string.register_fail_des));
    		msg.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
    	}
    	
    	msg.setMessageTitle(activity.getString(R.string.app_name));
    	msg.getHomeBtn().setVisibility(View.GONE);
    	
    	msg.show();
    }
    
    private void showErrorMsg()
    {
    	UIMessage dlg = null;
    	
    	String msg = activity.getString(R.string.register_fail_des);
    	// Codes 0 to 5 pick specific texts; any other code keeps the generic failure description
    	// assigned above.
    	switch (mErrorCode)
		{
			case 0:
				msg = activity.getString(R.string.register_fail_des);
			break;
			case 1:
				msg = activity.getString(R.string.register_fail_hardware);
			break;
			case 2:
				msg = activity.getString(R.string.web_service_checkheader_UnknownError);
			break;
			case 3:
				msg = activity.getString(R.string.web_service_checkheader_NonHeader);
			break;
			case 4:
				msg = activity.getString(R.string.register_fail_des);
			break;
			case 5:
				msg = activity.getString(R.string.register_fail_not_match);
			break;
		}
    	
		// The dialog is built the same way as the failure dialogs elsewhere, with the home button
		// hidden.
		dlg = new UIMessage(activity, 3);
		dlg.setMessageBody(activity.getString(R.string.register_fail));
		dlg.setMessageBodyText(msg);
		dlg.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
		dlg.setMessageTitle(activity.getString(R.string.app_name));
		dlg.getHomeBtn().setVisibility(View.GONE);
		
    	dlg.show();
    }
    
    private View.OnClickListener listenerAuthInput = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			// Sets up the shared keyboard controller for an 8-character entry before switching to
			// its screen; the code is taken only through the done callback.
			UIKeyboardInput uiKeyInput = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			 uiKeyInput.disableHomeKey(true);
			 uiKeyInput.setTitleString(activity.getString(R.string.register_step_authorize_hint));
			 uiKeyInput.setText(strAuthNumber);
			 uiKeyInput.setInputType(1);
			 uiKeyInput.setInputCondition(8, 0);
			 uiKeyInput.setSupportedInputs(4);
			 uiKeyInput.setActiveInputType(4);
			 uiKeyInput.setSaveKeyboardInputMode(false);
			 
			 uiKeyInput.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener()
			 {
				 //Call back when Inputting is Finish;
				 public void OnInputDone(CharSequence char_sequence)
				 {
					 // The raw text is stored without checks; length and parity are checked only
					 // when confirm is pressed.
					 strAuthNumber = char_sequence.toString();
					 btnAuthNumber.setLabelString(char_sequence);
				 }
			 });
			 SceneManager.setUIView(R.layout.keyboard_input);
		}
	};
	
	/**
	 * The same keyboard setup for a 6-character entry; its callback stores the text as
	 * strVerifyNumber and updates no label.
	 */
	private View.OnClickListener listenerVerifyInput = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			 UIKeyboardInput uiKeyInput = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			 uiKeyInput.disableHomeKey(true);
			 uiKeyInput.setTitleString(activity.getString(R.string.register_step_verify_hint));
			 uiKeyInput.setText(strVerifyNumber);
			 uiKeyInput.setInputType(1);
			 uiKeyInput.setInputCondition(6, 0);
			 uiKeyInput.setSupportedInputs(4);
			 uiKeyInput.setSaveKeyboardInputMode(false);
			 uiKeyInput.setActiveInputType(4);
			 
			 uiKeyInput.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener()
			 {
				 //Call back when Inputting is Finish;
				 public void OnInputDone(CharSequence char_sequence)
				 {
					 strVerifyNumber = char_sequence.toString();
				 }
			 });
			 SceneManager.setUIView(R.layout.keyboard_input);
		}
	};

    @Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = true;
		switch (keyCode)
		{			
			case KeyEvent.KEYCODE_BACK:				
			{				
				// Back acts as cancel on the input group and as close on the expired reminder
				// group; on the trial reminder group it does nothing but is still reported as
				// handled.
				if (btnCancel.isShown() != false && btnCancel.isDisabled() == false)
				{
					View.OnClickListener listener = btnCancel.getOnClickListener();
					if (listener != null)
						listener.onClick(btnCancel);
				}
				else if(btnClose.isShown() != false && btnClose.isDisabled() == false)
				{
					View.OnClickListener listener = btnClose.getOnClickListener();
					if (listener != null)
						listener.onClick(btnClose);
				}
			}
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				// Center triggers confirm only while the input group is shown; both key cases
				// return true even when no button fired.
				if (btnConfirm.isShown() != false && btnConfirm.isDisabled() == false)
				{
					View.OnClickListener listener = btnConfirm.getOnClickListener();
					if (listener != null)
						listener.onClick(btnConfirm);
				}
			}
				break;

			default:
				// Other keys are passed to the base controller, which decides whether they are
				// handled.
				handled = super.onKeyPressed(keyCode, event);
				break;
		}
		
		return handled;
	}
}
