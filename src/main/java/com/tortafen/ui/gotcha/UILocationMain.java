/*
 * Location menu screen controller. init looks up the buttons and attaches click listeners, and
 * each listener swaps the whole UI by passing a layout id to SceneManager.setUIView. The gotcha
 * button picks its target from the stored registration stage. The hardware back key goes through
 * the back button's own listener, so both paths behave alike.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

/**
 * Location menu screen. Home and back both go to the home layout, and the gotcha button opens the
 * friend locator at the registration stage reached.
 */
public class UILocationMain extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	
	private CompositeButton mBtnCamera;
	private CompositeButton mBtnGotcha;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnCamera = (CompositeButton)view.findViewById(R.id.location_btn_GPSCamera);
		mBtnGotcha = (CompositeButton)view.findViewById(R.id.location_btn_Gotcha);
		
		// Listeners are attached right after the lookups, because the button fields stay null
		// until init has run.
		procClickListener();
	}
	
	private void procClickListener(){
		//Home Button
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		//Back Button
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		//Gotcha Button
		mBtnGotcha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sign-up goes on where it stopped: the SMS code came, or the member signs in.
				switch (GotchaDataManager.getRegistrationStage()) {
				// Registered users go straight to the friend list, and a received verification SMS
				// leads to the sign-up form. Any other stage, including an unexpected value,
				// starts again at phone verification.
				case GotchaDataManager.REG_STAGE_REGISTERED:
					SceneManager.setUIView(R.layout.gotcha_list);
					break;
				case GotchaDataManager.REG_STAGE_RECEIVED_VERYFY_SMS:
					SceneManager.setUIView(R.layout.gotcha_sign_up);
					break;
				default:
					SceneManager.setUIView(R.layout.gotcha_phone_verify);
					break;
				}
			}
		});
	}
	
	@Override
	protected void loadSubViews() {		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean bConsumed;
		
		// Back is always reported as consumed, even when the back button is hidden or disabled and
		// nothing happens. Every other key, including the listed navigation keys, falls through to
		// the base class.
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
			{		
				// The button is looked up again from the view instead of using mBtnBack, but both
				// come from R.id.btn_back, so replaying its listener here sends the user home.
				CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
						
				if (btnBack.isShown() && !btnBack.isDisabled()) {			
					//button is visible and enable, perform button click
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if (ClickListener != null) {
						ClickListener.onClick(btnBack);					
					}
				}
	
				bConsumed = true;
				break;
			}
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			default:
			{
				//default behavior
				bConsumed = super.onKeyPressed(keyCode, event);
			}			
		}
	
		return bConsumed;
		
	}	
}
