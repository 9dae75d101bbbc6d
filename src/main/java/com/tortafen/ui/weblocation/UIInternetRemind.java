/*
 * Shows a prompt asking the user to confirm an internet connection, with a checkbox whose state is
 * saved as the internet-tip setting only when Confirm is pressed. Confirm saves that setting,
 * hides this screen and shows the internet-connecting screen. Cancel leaves this screen, runs the
 * connecting screen's cancel runnable, and may then close GPS and the process if
 * SetForceClose(true) was called earlier. A custom confirm action set through setConfirmListener
 * stays in place until the next onExit, because a static flag stops onEnter from putting back the
 * default action.
 */
package com.tortafen.ui.weblocation;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;

public class UIInternetRemind extends UIControl
{    
	protected void init()
	{
		// Default is true to allow set.
		bResetConfirmListener = true;
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnConfirm.setOnClickListener(onBtnConfirm);
		mBtnCancel.setOnClickListener(onBtnClose);
		CheckBox checkIR = (CheckBox) view.findViewById(R.id.cb_internet_reminder);
		// Keeps bCheck in step with the box; nothing is persisted here, only later by
		// saveCheckOption on Confirm.
		checkIR.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener()
		{
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean isChecked) {
				if(view != null){
					bCheck = isChecked;
				}
			}
		});		
	}
	@Override
	protected void loadSubViews() 
	{	
		
	}

	@Override
	protected void onEnter()
	{		
		if (mShowHomeBtn) {
			mBtnHome.setVisibility(View.VISIBLE);
		} else {
			mBtnHome.setVisibility(View.GONE);
		}		

		// The box is cleared on every entry, so each visit starts unchecked.
		CheckBox checkIR = (CheckBox) view.findViewById(R.id.cb_internet_reminder);
		checkIR.setChecked(false);
		// Puts back the default Confirm action unless setConfirmListener ran after the last
		// onExit.
		if(bResetConfirmListener)
			mBtnConfirm.setOnClickListener(onBtnConfirm);
	}

	@Override
	protected void onExit()
	{
		// Reset here so that the next onEnter puts back the default Confirm action.
		bResetConfirmListener = true;
	}

	@Override
	protected void unloadSubViews() 
	{
	}
	
	public void SetShowHomeBtn(boolean showHomeBtn) {
		mShowHomeBtn = showHomeBtn;
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnClose = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// When previous is -1 this screen is only hidden rather than returned from; the cancel
			// runnable then runs after this screen has been dismissed.
			UIInternetConnecting control = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
			if(previous != -1)
				returnToPrevious();	
			else
				SceneManager.hideUIView(R.layout.weblocation_internet_remind);
			Runnable cancelRunnable = control.getCancelRunnable();
			if(cancelRunnable != null)
				cancelRunnable.run();
			if(bForceClose)
			{
				// The flag is cleared before closing, so the close happens only once for each
				// SetForceClose(true).
				bForceClose = false;
				((NaviKing)activity).closeSystemGPSAndProcess();
				return;
			}
		}
	};

	private View.OnClickListener onBtnConfirm = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Confirming clears any pending force close, so a later Cancel will not close GPS
			// unless the flag is set again.
			bForceClose = false;
			saveCheckOption();
			hide();
			SceneManager.showUIView(R.layout.weblocation_internet_connecting);
		}
	};

	private boolean bCheck = false;
	private CompositeButton mBtnHome;	
	private CompositeButton mBtnConfirm;
	private CompositeButton mBtnCancel;
	private boolean  mShowHomeBtn;
	private boolean bForceClose = false;
	/**
	 * Static, so it is shared by every instance of this screen.
	 */
	private static boolean bResetConfirmListener = true;
	private void saveCheckOption()
	{
		// Stores 1 when checked and 0 otherwise.
		if(bCheck)
			SettingsManager.setInternetTip(1);
		else
			SettingsManager.setInternetTip(0);
				
	}
	
	public static void SaveCheckDiableOption(boolean _checked)
	{
		SettingsManager.setInternetTip(_checked ? 1 : 0);	
	}
	
	public boolean getChecked()
	{
		return bCheck;
	}
	/**
	 * Replaces the Confirm action. The replacement lasts until onExit resets the flag and the
	 * following onEnter puts the default back.
	 */
	public void setConfirmListener(View.OnClickListener mClick){
		bResetConfirmListener = false;
		mBtnConfirm.setOnClickListener(mClick);
		
	}
	
	@Override
	public boolean onKeyPressed(final int keyCode,final KeyEvent event) 
	{
		boolean isHandle = true;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// Back acts like Cancel, and Center acts like whatever listener Confirm currently has,
		// even a custom one. Each does so only when that button is shown and enabled, and both
		// keys are reported as handled either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton	btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);			
			if (btnCancel.isShown() && !btnCancel.isDisabled()) {				
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();					
				if (ClickListener != null) {
					ClickListener.onClick(btnCancel);
				}				
			}		
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
			CompositeButton btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
			if (btnConfirm.isShown() && !btnConfirm.isDisabled()) {				
				View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
					if (ClickListener != null) {
						ClickListener.onClick(btnConfirm);
					}				
			}		
		} else {
			isHandle = super.onKeyPressed(keyCode, event);
		}
		return isHandle;
	}
	
	public void SetForceClose(boolean bForceClose)
	{
		this.bForceClose = bForceClose;
	}
}
