/*
 * Lets the user pick a phone number, either typed on the shared keyboard_input scene or chosen
 * from contact_select_list, and forwards it to the confirm scene. mbIsNumberInput tracks whether
 * the enter-number label holds a real number rather than placeholder text, and onEnter enables
 * Send only when it is set. onExit saves the label and flag into backup fields and resets both;
 * init restores them when the current scene is this layout. Send requires a ten-character number,
 * looks up a contact name for it and configures UIGotchaSmsConfirm before switching to it.
 */
package com.tortafen.ui.gotcha;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.widget.CompositeButton;

public class UIGotchaSmsFindFriend extends UIControl
{
	/**
	 * True when btnEnterNumber's label is a real number rather than the placeholder text.
	 */
	private boolean mbIsNumberInput;
	private CompositeButton btnHome;
	private CompositeButton btnSmsSend;
	private CompositeButton btnCancel;	
	private CompositeButton btnSelectContact;	
	private CompositeButton btnEnterNumber;	
	/**
	 * Written by onExit and read back by init.
	 */
	private boolean mBackupIsNumberInput;
	private String mBackupNumber;
	
	@Override
	protected void init()
	{
		findViews();
		mbIsNumberInput = false;		
		setListener();
		
		// When init runs while this layout is the current scene, the label and flag saved by the
		// last onExit replace the defaults just set.
		if (SceneManager.getCurrentViewLayoutResId() == R.layout.gotcha_sms_find_friend){
			btnEnterNumber.setLabelString(mBackupNumber);
			mbIsNumberInput = mBackupIsNumberInput;
		}
	}
	
	private void findViews()
	{	
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnSelectContact = (CompositeButton) view.findViewById(R.id.gotcha_btn_sms_ff_select_contact);
		btnSmsSend = (CompositeButton) view.findViewById(R.id.btn_sms_send);
		btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		btnEnterNumber = (CompositeButton) view.findViewById(R.id.gotcha_btn_sms_ff_enter_number);
	}
	
	private void setListener()
	{
		//Home button 
		btnHome.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});						
		
		//enter number
		btnEnterNumber.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				
				Object obj = SceneManager.getController(R.layout.keyboard_input);	
				UIKeyboardInput control = 
					(UIKeyboardInput) obj;	
				
				// Prefills the keyboard only when the label holds a typed or picked number, not
				// the placeholder.
				CharSequence orgStr = btnEnterNumber.getLabelString();
				if(orgStr != null && mbIsNumberInput == true)
					control.setText(orgStr);
				
				control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
					
				control.setInputType(InputType.TYPE_CLASS_PHONE);
				control.setInputCondition(10, 0);
				control.setNumericDisableKeys(".-");
				control.setKeyboardInputListener( new UIKeyboardInput.KeyboardInputListener()
				{
					public void OnInputDone( CharSequence str )
					{
						// An empty result restores the placeholder and clears the flag, so the
						// next onEnter disables Send.
						if(str.length() != 0)
						{
							btnEnterNumber.setLabelString(str);							
							mbIsNumberInput = true;	
						}else{
							mbIsNumberInput = false;
							btnEnterNumber.setLabelString(activity.getResources().getString(R.string.gotcha_sms_ff_enter_number));
						}
					}
				} );
				
				SceneManager.setUIView(R.layout.keyboard_input);
				
			}
		});
		
		//select contact
		btnSelectContact.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				
				Object obj = SceneManager.getController(R.layout.contact_select_list);	
				UIContactSelectList contact_list = (UIContactSelectList) obj;	
				contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						// Takes the number from the tapped row's layout_text2 view, marks it as
						// entered and returns to this scene.
						TextView tv = (TextView) itemView.findViewById(R.id.layout_text2);
						btnEnterNumber.setLabelString(tv.getText());
						mbIsNumberInput = true;						
						SceneManager.setUIView(R.layout.gotcha_sms_find_friend);						
					}
				});
				SceneManager.setUIView(R.layout.contact_select_list);				
			}
		});
		
		//send button
		btnSmsSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {											
				// Exactly 10 characters are required. The first is dropped, e.g. "0912345678"
				// becomes "912345678". That shorter form is the SMS number; the full number is the
				// contact lookup key.
				if(btnEnterNumber.getLabelString().length() == 10){
					String fullNumber = btnEnterNumber.getLabelString().toString();
					String gotchaNumber = fullNumber.substring(1);
					
					// setPreviousPage makes the confirm scene's Cancel return here. The user name
					// passed on is null when no contact matches.
					UIGotchaSmsConfirm control = (UIGotchaSmsConfirm)  
									SceneManager.getController(R.layout.gotcha_sms_confirm);
					control.setSmsNumber(gotchaNumber);
					control.setPhoneUser(getContactName(fullNumber));
					control.setPreviousPage(R.layout.gotcha_sms_find_friend);
					SceneManager.setUIView(R.layout.gotcha_sms_confirm);					
				}
				else
					Toast.makeText(activity, R.string.str_tel_lenth, Toast.LENGTH_SHORT).show();												
			}			
		});		
		
		//cancel button
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_function);						
			}
		});				
	}
	
	@Override
	protected void loadSubViews()
	{
	}
	
	/**
	 * The keyboard and contact callbacks set the flag while this scene is away, so this check sees
	 * their result on return. Send stays disabled until one of them has supplied a number.
	 */
	@Override
	protected void onEnter()
	{
		super.onEnter();
		if(mbIsNumberInput)
			btnSmsSend.setDisabled(false);
		else
			btnSmsSend.setDisabled(true);
	}
	
	@Override
	protected void onExit()
	{
		super.onExit();
		// Saves and then resets: the label goes back to the placeholder and the flag to false. A
		// later entry therefore starts empty unless a callback or init sets them again.
		mBackupNumber = btnEnterNumber.getLabelString().toString();
		mBackupIsNumberInput = mbIsNumberInput;	
		mbIsNumberInput = false;
		btnEnterNumber.setLabelString(activity.getString(R.string.gotcha_sms_ff_enter_number));
	}
	
	@Override
	protected void unloadSubViews()
	{		
	}
	
	/**
	 * Scans every row of Contacts.People in order and returns the first name whose phone number,
	 * with separators stripped, equals number exactly. For example, a stored "0912-345-678"
	 * becomes "0912345678" and matches. Rows with a null name or phone are skipped, and null is
	 * returned when nothing matches. The cursor is handed to the activity to manage instead of
	 * being closed here.
	 */
	private String getContactName(String number) {
		
		String contactName = null;
		
	    ContentResolver cr = activity.getApplicationContext().getContentResolver();
	    Cursor cursor = cr.query(Contacts.People.CONTENT_URI,
	            null, null, null, null);
	    activity.startManagingCursor(cursor);
	   
	    int nameIdx = cursor.getColumnIndexOrThrow(android.provider.Contacts.PeopleColumns.NAME);
	    int phoneIdx = cursor.getColumnIndexOrThrow(android.provider.Contacts.PhonesColumns.NUMBER);
	   
	    if (cursor.moveToFirst()) {
	        do {
	            String name = cursor.getString(nameIdx);
	            
	            if (name != null){
		            String rawPhone = cursor.getString(phoneIdx);
		            if (rawPhone != null){
		            	String phone = PhoneNumberUtils.stripSeparators(rawPhone);
		            	if (number.compareTo(phone) == 0)
		            		return name;
		            	
		            }   
	            }
	           
	        } while (cursor.moveToNext());
	    }

	   return contactName;
	}
	
	/**
	 * Back triggers Cancel and D-pad center triggers Send, each only when that button is shown and
	 * enabled. Both keys are consumed either way, and all other keys go to the superclass.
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
			if(btnSmsSend.isShown() && !btnSmsSend.isDisabled())
			{
				View.OnClickListener ClickListener = btnSmsSend.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnSmsSend);
			}			
		}
		else
			return super.onKeyPressed(keyCode, event);

		return true;
	}
}
