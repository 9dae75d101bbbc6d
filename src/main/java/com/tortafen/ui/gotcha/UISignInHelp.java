/*
 * Drives a sign-in help screen whose one layout holds a help menu, a forgot-password form, a
 * forgot-password SMS panel and a transfer page, and setActiveGroupId shows one of them for each
 * of the four ids it handles. Buttons switch panels, or change scene through SceneManager. The
 * insert-ID button opens the shared keyboard controller, and its callback puts the typed value
 * into mVerificationNumber and onto the button label. onBtnSend checks that this label is four
 * digits before SMSSender sends an SMS and a dialog is shown. onExit moves the entered value into
 * backup fields and clears it, and init restores it while this layout is still current.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener;
import com.tortafen.widget.CompositeButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UISignInHelp extends UIControl {
	
	
	private ViewGroup mGroupHelp;
	private ViewGroup mGroupForgotPW;
	private ViewGroup mGroupTransfer;
	private ViewGroup mGroupForgotPWsms;
	private ViewGroup mGroupHeaderForgotPW;
	
	private CompositeButton mBtnHomeHelp;
	private CompositeButton mBtnHomeForgotPW;
	private CompositeButton mBtnHomeTransfer;
	
	private CompositeButton mBtnForgot;
	private CompositeButton mBtnChange;
	private CompositeButton mBtnInsertID;
	private CompositeButton mBtnSend;
	private CompositeButton mBtnBackForgotPW;
	private CompositeButton mBtnBackTransfer;
	private CompositeButton mBtnCloseHelp;
	private CompositeButton mBtnCloseForgotPW;
	/**
	 * Null until the keyboard callback delivers a value; the backup pair below is written only by
	 * onExit and read only by init.
	 */
	private String mVerificationNumber;
	private String mBackupNumber;
	
	/**
	 * True only after the keyboard has returned a value, so the label holds user input rather than
	 * the default prompt text.
	 */
	private boolean mbIsNumberInput;
	private boolean mBackupIsNumberInput;
	
	/**
	 * -1 means no panel has been chosen yet, so onEnter leaves visibility as the layout declares
	 * it and does not refresh the label.
	 */
	private int activeGroupId = -1;
	
	@Override
	protected void init() {
		mBtnHomeHelp = (CompositeButton) view.findViewById(R.id.btn_home_help);
		mBtnHomeForgotPW = (CompositeButton) view.findViewById(R.id.btn_home_forgotpw);
		mBtnHomeTransfer = (CompositeButton) view.findViewById(R.id.btn_home_transfer);
		mBtnForgot = (CompositeButton) view.findViewById(R.id.signinhelp_btn_forget);
		mBtnChange = (CompositeButton) view.findViewById(R.id.signinhelp_btn_change);
		mBtnInsertID = (CompositeButton) view.findViewById(R.id.forgotpw_btn_insertID);
		mBtnSend = (CompositeButton) view.findViewById(R.id.btn_send);

		mBtnBackForgotPW = (CompositeButton) view.findViewById(R.id.btn_back_forgotpw);
		mBtnBackTransfer = (CompositeButton) view.findViewById(R.id.btn_back_transfer);
		
		mBtnCloseHelp = (CompositeButton) view.findViewById(R.id.btn_colse_help);
		mBtnCloseForgotPW = (CompositeButton) view.findViewById(R.id.btn_close_forgotpw);
		
		
		mGroupHelp = (ViewGroup) view.findViewById(R.id.page_signin_help);
		mGroupForgotPW = (ViewGroup) view.findViewById(R.id.content_forgot_pw);
		mGroupTransfer = (ViewGroup) view.findViewById(R.id.page_gotcha_transfer);
		mGroupForgotPWsms = (ViewGroup) view.findViewById(R.id.content_forgot_pw_sms);
		mGroupHeaderForgotPW = (ViewGroup) view.findViewById(R.id.header_forgot_pw);
		
		mBtnHomeHelp.setOnClickListener(onBtnHome);
		mBtnHomeForgotPW.setOnClickListener(onBtnHome);
		mBtnHomeTransfer.setOnClickListener(onBtnHome);
		
		mBtnForgot.setOnClickListener(onBtnForgotPW);
		mBtnChange.setOnClickListener(onBtnTransfer);
		mBtnInsertID.setOnClickListener(onBtnInsertID);
		
		mBtnSend.setOnClickListener(onBtnSend);
		mBtnBackForgotPW.setOnClickListener(onBtnBack);
		mBtnBackTransfer.setOnClickListener(onBtnBack);
		mBtnCloseHelp.setOnClickListener(onBtnCloseHelp);
		mBtnCloseForgotPW.setOnClickListener(onBtnBack);
		
		
		// Cleared first so that a fresh scene starts empty; the block below overrides it only on
		// the restore path.
		mbIsNumberInput = false;
		
		// Restore the input saved in onExit when this screen is still the current one
		if(SceneManager.getCurrentViewLayoutResId() == R.layout.sign_in_help)
		{
			mbIsNumberInput = mBackupIsNumberInput;
			mVerificationNumber = 	mBackupNumber;
		}
		
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Reapplying the stored id restores the panel the user last saw, because the visibility of
		// the groups is set only by setActiveGroupId.
		if(activeGroupId != -1)
		{
			setActiveGroupId(activeGroupId);
			
			if (mBtnInsertID != null) 
			{
				if (mVerificationNumber != null) //--> 之前有輸入電話才顯示
					mBtnInsertID.setLabelString(mVerificationNumber);
				else 
					mBtnInsertID.setLabelString(activity.getResources().getString(R.string.str_btn_InsertID));
			}
		}
		
	}

	@Override
	protected void onExit() {
		super.onExit();
		// Saved before clearing, so init can bring the value back if this layout is still current
		// when it runs.
		mBackupNumber = mVerificationNumber;
		mBackupIsNumberInput = mbIsNumberInput;
		
		mVerificationNumber = null;
		mbIsNumberInput = false;
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	public void clearCache() {
		// Resets to the help menu and forgets any entered number, without touching the backup
		// fields.
		setActiveGroupId( R.id.page_signin_help );
		mVerificationNumber = null;
		mbIsNumberInput = false;
		
	}
			
	public int getActiveGroupId() {
		return activeGroupId;
	}

	public void setActiveGroupId( int viewGroupId ) {
		activeGroupId = viewGroupId;

		// An id outside these four cases is still stored in activeGroupId, but no visibility
		// changes.
		switch (activeGroupId)
		{
			case R.id.page_signin_help:
				mGroupHelp.setVisibility(View.VISIBLE);
				mGroupHeaderForgotPW.setVisibility(View.INVISIBLE);
				mGroupForgotPW.setVisibility(View.INVISIBLE);
				mGroupForgotPWsms.setVisibility(View.INVISIBLE);
				mGroupTransfer.setVisibility(View.INVISIBLE);
				break;
			case R.id.content_forgot_pw:
				mGroupHelp.setVisibility(View.INVISIBLE);
				mGroupHeaderForgotPW.setVisibility(View.VISIBLE);
				mGroupForgotPW.setVisibility(View.VISIBLE);
				mGroupForgotPWsms.setVisibility(View.INVISIBLE);
				mGroupTransfer.setVisibility(View.INVISIBLE);
				break;
				
			case R.id.content_forgot_pw_sms:
				mGroupHelp.setVisibility(View.INVISIBLE);
				mGroupHeaderForgotPW.setVisibility(View.VISIBLE);
				mGroupForgotPW.setVisibility(View.INVISIBLE);
				mGroupForgotPWsms.setVisibility(View.VISIBLE);
				mGroupTransfer.setVisibility(View.INVISIBLE);
				break;
			case R.id.page_gotcha_transfer:
				mGroupHelp.setVisibility(View.INVISIBLE);
				mGroupHeaderForgotPW.setVisibility(View.INVISIBLE);
				mGroupForgotPW.setVisibility(View.INVISIBLE);
				mGroupForgotPWsms.setVisibility(View.INVISIBLE);
				mGroupTransfer.setVisibility(View.VISIBLE);
				break;
			
		}
	}
	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean handled = false;
		
		switch (keyCode) {
				
			case KeyEvent.KEYCODE_BACK:
				// Back buttons are tried in a fixed order, and only the first one that is shown
				// and enabled has its listener run, just as a tap on it would.
				if (mBtnBackForgotPW.isShown() && !mBtnBackForgotPW.isDisabled()) {
					OnClickListener ClickListener = mBtnBackForgotPW.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnBackForgotPW);
				}
				else if (mBtnBackTransfer.isShown() && !mBtnBackTransfer.isDisabled()) {
					OnClickListener ClickListener = mBtnBackTransfer.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnBackTransfer);
				}
				else if (mBtnCloseHelp.isShown() && !mBtnCloseHelp.isDisabled()) {
					OnClickListener ClickListener = mBtnCloseHelp.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnCloseHelp);
				}
				else if (mBtnCloseForgotPW.isShown() && !mBtnCloseForgotPW.isDisabled()) {
					OnClickListener ClickListener = mBtnCloseForgotPW.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnCloseForgotPW);
				}
				// Reported as handled even when no button matched, so the back key never reaches
				// super.onKeyPressed on this screen.
				handled = true;
				break;
			
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// The center key acts as a tap on Send, but only while that button is shown and
				// enabled.
				if (mBtnSend.isShown() && !mBtnSend.isDisabled()) {
					OnClickListener ClickListener = mBtnSend.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnSend);
				}
				handled = true;
				break;
	
			default:
				handled = super.onKeyPressed(keyCode, event);
				
		}
		
		return handled;
		
	}
	
	
	
	private OnClickListener onBtnHome = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private OnClickListener onBtnCloseHelp = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			returnToPrevious();
		}
	}; 
	
	/**
	 * Shared by both back buttons and the forgot-password close button, so all three return to the
	 * sign-in layout.
	 */
	private OnClickListener onBtnBack = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.sign_in);
		}
	};
	
	private OnClickListener onBtnForgotPW = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.content_forgot_pw);
		}
	};
	
	private OnClickListener onBtnTransfer = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setActiveGroupId(R.id.page_gotcha_transfer);
		}
	};
	

	
	private OnClickListener onBtnSend = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final CharSequence strTest = mBtnInsertID.getLabelString();
			// Both checks must pass: "1234" has length 4 and find matches, so it goes on to
			// sending; "12a4" has length 4 but fails find and shows the str_number toast; "123"
			// fails the length test and shows the str_IDnumber toast.
			Pattern pattern = Pattern.compile("\\d{4}");
			Matcher matcher = pattern.matcher(strTest);
			
			if( mBtnInsertID.getLabelString().length() == 4 ){
				if( matcher.find() ){
					Context mContext = activity.getApplicationContext();
					boolean mSimReady = SMSSender.isSimReady( mContext );
					boolean mIsCHTUser = SMSSender.isCHTUser( mContext );
					
					// An SMS is sent only when isSimReady and isCHTUser are both true; otherwise
					// an error dialog is shown and nothing is sent.
					if( mSimReady && mIsCHTUser ) {
						SMSSender mSMSSender = new SMSSender( mContext );
						mSMSSender.sendSmsForgotPassword( mBtnInsertID.getLabelString().toString() );
						
						final UIMessage dialog = new UIMessage( activity, UIMessage.DIALOG_CLOSE );
						dialog.setMessageTitle( activity.getString( R.string.help_forgot_pw_name ) );
						dialog.setMessageBody( activity.getString( R.string.forgot_pw_sms_msgsend ) );
						dialog.setMessageBodyText( activity.getString( R.string.forgot_pw_sms_des ), 3, 0 );
						
						// Closing the confirmation shows the sign-in layout before the dialog is
						// dismissed.
						dialog.setNegativeButtonListener( new OnClickListener() {
							@Override
							public void onClick(View v) {
								SceneManager.showUIView( R.layout.sign_in );
								dialog.dismiss();
							}
						});
						
						dialog.show();
					}
					else{
						final UIMessage dialog = new UIMessage( activity, UIMessage.DIALOG_CLOSE );
						
						dialog.setMessageTitle( mContext.getString( R.string.help_forgot_pw_name ) );
						// The SIM message has priority: if the SIM is not ready, that text is
						// shown whatever the other check returned.
						dialog.setMessageBody( ( !mSimReady )	? ( mContext.getString( R.string.getlocation_sms_lostsim ) ) : ( mContext.getString( R.string.sms_not_cht_user ) ), 16 );
						dialog.show();
					}
				}
				else{
					Toast.makeText( activity, R.string.str_number, Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText( activity, R.string.str_IDnumber, Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	private OnClickListener onBtnInsertID = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
			// The keyboard is prefilled with the current label only when it holds user input, so
			// the default prompt text is never offered as input.
			if( mbIsNumberInput )
				control.setText( mBtnInsertID.getLabelString() );
			else
				control.setText( "" );
			
			control.setTitleString( activity.getResources().getString( R.string.keyboard_title  ));
			control.setInputType(InputType.TYPE_CLASS_PHONE);
			control.setInputCondition( 4, InputType.TYPE_NULL);
			// Concatenates to ".-", the two keys disabled on the numeric keyboard.
			control.setNumericDisableKeys("."+"-");
			
			// Runs later, when the keyboard scene finishes, and brings the user back to the
			// forgot-password form with the new value on the label.
			control.setKeyboardInputListener(new KeyboardInputListener() {
				@Override
				public void OnInputDone(CharSequence str) {
					mbIsNumberInput = true;
					mBtnInsertID.setLabelString(str);
					mVerificationNumber = str.toString();
					
					setActiveGroupId(R.id.content_forgot_pw);
					
				}
	
			});
			
			// Switching scene last means the controller is fully set up before the keyboard view
			// appears.
			SceneManager.setUIView( R.layout.keyboard_input );
			
		}
	};
	
	

}
