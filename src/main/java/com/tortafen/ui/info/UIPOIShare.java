/*
 * Lets the user choose who receives a shared point of interest, either by typing a phone number on
 * the shared keyboard screen or by picking a row from the contact list. The choice is stored in
 * mReceiverName and mReceiverNumber, which the share screen can read through the getters, and then
 * the share screen is opened with its back target set to the POI info screen. Cancel and the
 * hardware back key both return to the previous screen.
 */
package com.tortafen.ui.info;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.gotcha.UIContactSelectList;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.widget.CompositeButton;

public class UIPOIShare extends UIControl {

	/**
	 * Receiver chosen by either button; both stay null until a choice is made, and only the name
	 * is null after a typed number.
	 */
	String mReceiverName;
	String mReceiverNumber;
	
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
		CompositeButton btnSelectContact = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_select_contact);
		CompositeButton btnEnterNumber = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_enter_number);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);				//show home page
				
			}
		});
		
		btnEnterNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The keyboard controller is shared with other screens, so its input type,
				// disabled keys, title and input condition are set again on every click before it
				// is shown.
				final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				control.setInputType(InputType.TYPE_CLASS_PHONE);
				control.setNumericDisableKeys(".-");
				control.setTitleString(activity.getResources().getString(R.string.info_poi_share_tel_title));
				control.setInputCondition(10, 0);
				
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					
					@Override
					public void OnInputDone(CharSequence str) {
						
						control.EnableConfirmToPrevious(false);
						
						// An empty entry stores nothing and opens no screen from here.
						if (str.length() != 0) {
							// Cleared so a contact name from an earlier pick is not paired with a
							// typed number.
							mReceiverName = null;
							mReceiverNumber = str.toString();
							
							// The back target is set after switching, so back on the share screen
							// leads to POI info rather than to the keyboard.
							SceneManager.setUIView(R.layout.share_info);
							((UIShareInfo) SceneManager.getController(R.layout.share_info)).setPrevious(R.layout.info_poi_info);
						}
					}
					
				});
				
				control.EnableConfirmToPrevious(false);
				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});
		
		btnSelectContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				UIContactSelectList contact_list = (UIContactSelectList) SceneManager
						.getController(R.layout.contact_select_list);
				contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Name and number are taken from the clicked row's two text views exactly
						// as they are displayed.
						TextView tvName = (TextView) v.findViewById(R.id.layout_text1);
						TextView tv = (TextView) v.findViewById(R.id.layout_text2);
						
						mReceiverName = tvName.getText().toString();
						mReceiverNumber = tv.getText().toString();
						
						// As with a typed number, the back target is set after switching so it
						// skips the contact list.
						SceneManager.setUIView(R.layout.share_info);
						((UIShareInfo) SceneManager.getController(R.layout.share_info)).setPrevious(R.layout.info_poi_info);
					}
					
				});
				
				SceneManager.setUIView(R.layout.contact_select_list);
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnToPrevious();
			}
		});
	}
	
	public String getReceiverName() {
		return mReceiverName;
	}
	
	public String getReceiverNumber() {
		return mReceiverNumber;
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
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean ret;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Runs the cancel button's own listener only when that button is shown and
				// enabled; the key is consumed in every case, so it never reaches the default
				// handling.
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_cancel);
		        if ((btnBack.isShown()) && (!btnBack.isDisabled())) {
		        	View.OnClickListener ClickListener = btnBack.getOnClickListener();
		        	if (ClickListener != null) {
		        		ClickListener.onClick(btnBack);
		        	}
		        }
		        ret = true;
				break;
			default:
				ret = super.onKeyPressed(keyCode, event);
				break;
		}
		return ret;
		
	}
	
	@Override
	protected void unloadSubViews() {
		
	}
}
