/*
 * Collects a phone number, either typed on the app's own keyboard screen or picked from the
 * contact list, and shows it as the label of the enter-number button. The flag mbIsNumberInput
 * tells a real entry apart from the placeholder text. On Send the number, minus its first
 * character, is checked against the user's own ID and every online and offline friend ID. An
 * unknown number is queried in a background task, and the task's post step picks the next screen.
 * onExit saves and clears the label and flag, and init restores them when this layout is still the
 * current scene.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

/**
 * Screen for entering a phone number to add. Numbers that are already known go to a dialog; others
 * are checked by the web-service command SERACH_FRIEND and routed to the member or non-member
 * screen. The chosen number is handed on through the "AddGotcha2AddMember" preferences.
 */
public class UIAddGotcha extends UIControl {

	/**
	 * Shared by the listeners below; its label holds either the chosen number or the placeholder
	 * string.
	 */
	CompositeButton btnEnterNumber;
	/**
	 * Status byte from the web-service call, written in the background step and read in the post
	 * step; only 1 is treated as success.
	 */
	private byte mWsResult;
	/**
	 * Label and flag saved by onExit, so that init can put them back.
	 */
	private String mBackupNumber;
	private boolean mbIsNumberInput;
	/**
	 * Filled from the command's result only when mWsResult is 1, otherwise false.
	 */
	private boolean mbGotchaMember;
	private boolean mBackupIsNumberInput;
	
	@Override
	protected void init() {		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnSelectContact = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_select_contact);
		CompositeButton btnSmsSend = (CompositeButton) view.findViewById(R.id.btn_sms_send);
		CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		
		btnEnterNumber = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_enter_number);
		mbIsNumberInput = false;
		
		// 返回首頁
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		// show my own keyboard view
		btnEnterNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);				
				CharSequence orgStr = btnEnterNumber.getLabelString(); 
				
				// 輸入內容不會清空
				if ( orgStr != null && mbIsNumberInput ) {
					control.setText(orgStr);
				}
				
				control.setInputType(InputType.TYPE_CLASS_PHONE);
				// The Send handler below accepts only labels of exactly 10 characters.
				control.setInputCondition(10, 0);
				control.setNumericDisableKeys(".-");
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					@Override
					public void OnInputDone(CharSequence str) {
						// An empty result puts back the placeholder and clears the flag, so Send
						// stays disabled on return.
						if (str.length() != 0) {
							btnEnterNumber.setLabelString(str);
							mbIsNumberInput = true;
						}
						else {
							mbIsNumberInput = false;
							btnEnterNumber.setLabelString(activity.getResources().getString(R.string.gotcha_sms_ff_enter_number));
						}
					}
				});
				
				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});
		
		// select contact from contact list
		btnSelectContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIContactSelectList contact_list = (UIContactSelectList) SceneManager.getController(R.layout.contact_select_list);				
				contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						// The number is taken as displayed in the clicked row's layout_text2
						// TextView, not from adapter data.
						TextView tv = (TextView) v.findViewById(R.id.layout_text2);
						btnEnterNumber.setLabelString(tv.getText());
						mbIsNumberInput = true;
						SceneManager.setUIView(R.layout.add_gotcha);				
					}
				});
				SceneManager.setUIView(R.layout.contact_select_list);
			}
		});
				
		// 點選發送按鈕,檢查是否為自己或是已加入的成員，否則檢查是否為Gotcha會員             
		btnSmsSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs a real entry of exactly 10 characters; e.g. 0123456789 passes and becomes
				// userID 123456789 below, while the placeholder or a 9-digit entry only shows the
				// length toast.
				if ( mbIsNumberInput && btnEnterNumber.getLabelString().length() == 10  ) {
					// remove start zero
					String userID = btnEnterNumber.getLabelString().toString().substring(1);
					
					boolean isExist = false;
					
					// The user's own ID counts as existing, so the user cannot be added as a new
					// member.
					if ( userID.equals(GotchaDataManager.getMyInfo().getFriendID()) )
						isExist = true;
					
					if ( !isExist ) {
						ArrayList<FriendInfo> list = GotchaDataManager.getOnlineFriendInfoArray();
						
						for ( FriendInfo info : list ) {
							if ( info.getFriendID().equals(userID)) {
								isExist = true;
								break;
							}
						}
					}
					
					if ( !isExist ) {
						ArrayList<FriendInfo> list = GotchaDataManager.getOfflineFriendInfoArray();
						
						for ( FriendInfo info : list ) {
							if ( info.getFriendID().equals(userID)) {
								isExist = true;
								break;
							}
						}
					}
					
					// A known number only gets a close dialog; nothing is saved or sent and the
					// scene stays.
					if (isExist) {
						UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
						dialog.setMessageTitle(activity.getString(R.string.gotcha_nf_new_gc_member));
						dialog.setMessageBody(activity.getString(R.string.gotcha_nf_new_member_exist), Gravity.CENTER_VERTICAL);
						dialog.show();
					}
					else {
						final CompositeButton btnEnterNumber = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_enter_number);
						
						// The full 10-character label, leading 0 included, is saved for
						// UIAddGotchaMember and UIAddGotchaOther, which read Str_PhoneID in
						// onEnter.
						SharedPreferences poiPrefs = activity.getSharedPreferences("AddGotcha2AddMember", Context.MODE_PRIVATE);
						poiPrefs.edit().putString("Str_PhoneID", btnEnterNumber.getLabelString().toString()).commit();
						
						BackgroundTask bgTask = new BackgroundTask(activity);
						bgTask.setProgressDialogParams(true, null, activity.getResources().getString(R.string.running_web_service));
						
						Runnable exec = new Runnable() {
							public void run() {
								GeoBotWSClient client = new GeoBotWSClient();
								WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SERACH_FRIEND);
								cmd.setPhoneID(btnEnterNumber.getLabel().getText().toString());
								
								client.setCommand(cmd);
								// syncStart blocks this background runnable until it returns; the
								// status goes into a field so postExec can read it.
								mWsResult = client.syncStart();
								
								mbGotchaMember = false;	
								
								// The command's result is read only on status 1; any other status
								// leaves mbGotchaMember false.
								if (mWsResult == 1) {									
									mbGotchaMember = cmd.getSetResult();
								}
							}
						};
						
						Runnable postExec = new Runnable() {
							public void run() {
								// Status 1 routes to the member or non-member screen; any other
								// status opens the connecting screen.
								if (mWsResult == 1) {
									if (mbGotchaMember)
										SceneManager.setUIView(R.layout.add_gotcha_member);
									else
										SceneManager.setUIView(R.layout.add_gotcha_other);										
								}
								else {
									SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
								}
							}
						};
						// exec runs before postExec, which changes the scene using the fields that
						// exec set.
						bgTask.execute(exec, postExec);
					}
				}
				else {
					Toast.makeText(activity, R.string.str_tel_lenth, Toast.LENGTH_SHORT).show();
				}
			}			
		});
		
		// 取消，返回gotcha function
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.gotcha_function);
			}
		});
		
		// page resume
		if (SceneManager.getCurrentViewLayoutResId() == R.layout.add_gotcha) {
			btnEnterNumber.setLabelString(mBackupNumber);
			mbIsNumberInput = mBackupIsNumberInput;
		}		
	}
	
	/**
	 * Puts back the placeholder and clears the flag; the member and non-member screens call it
	 * after an invite is sent.
	 */
	public void resetNumber() {
		mbIsNumberInput = false;
		CompositeButton btnEnterNumber = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_enter_number);
		btnEnterNumber.setLabelString(activity.getResources().getString(R.string.gotcha_sms_ff_enter_number));		
	}
	
	/**
	 * Returns the label as shown, which is the placeholder text when no number was entered.
	 */
	public CharSequence getGotchaMemberNumber() {
		CompositeButton btnGotcha = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_enter_number);
		return btnGotcha.getLabelString();
	}

	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		CompositeButton btnSmsSend = (CompositeButton) view.findViewById(R.id.btn_sms_send);
		// Send is enabled only while mbIsNumberInput is true, so the placeholder can never be
		// sent.
		if( mbIsNumberInput ) {			
			btnSmsSend.setDisabled(false);
		}
		else {
			btnSmsSend.setDisabled(true);
		}
	}
	
	@Override
	protected void onExit() {
		super.onExit();
		// Saves the label and flag to the backup fields, then clears both so the placeholder shows
		// on the next entry.
		mBackupNumber = btnEnterNumber.getLabelString().toString();
		mBackupIsNumberInput = mbIsNumberInput;
		
		mbIsNumberInput = false;
		btnEnterNumber.setLabelString(activity.getString(R.string.gotcha_sms_ff_enter_number));
	}
	
	
	@Override
	protected void unloadSubViews() {

	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean bProcessed;
		
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel); 
			if ( btnCancel.isShown() && !btnCancel.isDisabled() ) {
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if ( ClickListener != null ) ClickListener.onClick(btnCancel);
			}
			
			bProcessed = true;
		}
		else if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			CompositeButton btnSmsSend = (CompositeButton) view.findViewById(R.id.btn_sms_send);
			if ( btnSmsSend.isShown() && !btnSmsSend.isDisabled() ) {
				View.OnClickListener ClickListener = btnSmsSend.getOnClickListener();
				if ( ClickListener != null ) ClickListener.onClick(btnSmsSend);
			}
			
			bProcessed = true;
		}
		else {
			bProcessed = super.onKeyPressed(keyCode, event);
		}
		
		return bProcessed;
	}
}
