/*
 * Non-member counterpart of the member screen: on entry it reads the Str_PhoneID number from the
 * AddGotcha2AddMember preferences and shows it with a not-registered note. The invite button opens
 * a send/cancel preview with the receiver and a text built from the user's nickname and 0 plus the
 * friend ID. Confirming runs the two SMSSender checks; when both pass it sends the invitation and
 * resets the add screen's number, otherwise it explains which check failed. Either result dialog
 * also closes the preview and moves to the gotcha function screen.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;

public class UIAddGotchaOther extends UIControl
{	
	/**
	 * Fetched once in init; used to reset the add screen's number after a send.
	 */
	UIAddGotcha mControl;
	/**
	 * Full number as saved by UIAddGotcha, refreshed on each entry; it is an empty string when the
	 * preference is missing.
	 */
	String number;
	
	@Override
	protected void init() {
		CompositeButton btnHome =(CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnSmsInvite =(CompositeButton)view.findViewById(R.id.sms_invite);
		CompositeButton btnBack =(CompositeButton)view.findViewById(R.id.btn_back);
		
		mControl = (UIAddGotcha) SceneManager.getController(R.layout.add_gotcha); 
		
		btnHome.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);				
			}
		});
		
		btnSmsInvite.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					
					final UIMessage msgDialogSmsInfo = new UIMessage(activity, UIMessage.DIALOG_SEND_CANCEL);
					msgDialogSmsInfo.setMessageTitle(activity.getString(R.string.sms_invite));
					StringBuilder sbReceiver = new StringBuilder();
					sbReceiver.append(activity.getString(R.string.receiver)).append(number);
					msgDialogSmsInfo.setMessageBody(sbReceiver.toString(), Gravity.CENTER_VERTICAL);
					StringBuilder sbSmsContent = new StringBuilder();
					// The preview puts a 0 before the friend ID, matching how UIAddGotcha drops
					// the first character before comparing IDs.
					sbSmsContent.append(GotchaDataManager.getMyInfo().getNickName()).
					             append("(0" + GotchaDataManager.getMyInfo().getFriendID() + ")").
					             append(activity.getString(R.string.sms_invite_desc));
					
					msgDialogSmsInfo.setMessageBodyText(sbSmsContent.toString());
					msgDialogSmsInfo.setPositiveButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {			
							
							// determine whether device and user are eligible to send SMS or not
							Context ctx = activity.getApplicationContext();
							boolean isSimReady = SMSSender.isSimReady( ctx );
							boolean isCHTUser = SMSSender.isCHTUser( ctx );
							
							// The SMS is sent only when both checks pass; only the number and
							// nickname are passed to the sender, not the preview text.
							if ( isSimReady && isCHTUser ) {
								SMSSender smsSender = new SMSSender( ctx );
								smsSender.sendSmsGotchaInvitation(number.toString(), GotchaDataManager.getMyInfo().getNickName());
								
								final UIMessage msgDialogSmsSent = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
								msgDialogSmsSent.setMessageTitle(activity.getString(R.string.sms_invite));
								msgDialogSmsSent.setMessageBody(activity.getString(R.string.sms_sent));
								msgDialogSmsSent.setNegativeButtonListener(new View.OnClickListener() {										
									@Override
									public void onClick(View v) {			
										SceneManager.setUIView(R.layout.gotcha_function);
										// Both dialogs are dismissed here, so no preview is left
										// behind after the scene change.
										msgDialogSmsSent.dismiss();
										msgDialogSmsInfo.dismiss();										
									}
								});	
								msgDialogSmsSent.show();
								// Clears the add screen's number once the invitation has been
								// handed to SMSSender.
								mControl.resetNumber();
								
							}
							else {
								// A SIM that is not ready is reported first; the other message
								// shows only when the SIM is ready and the second check fails.
								String detail = (!isSimReady) ? ctx.getString(R.string.getlocation_sms_lostsim) :
									ctx.getString(R.string.sms_not_cht_user);
								
								final UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
								dialog.setMessageTitle(ctx.getString(R.string.sms_invite));
								dialog.setMessageBody(detail, Gravity.CENTER_VERTICAL);
								dialog.setNegativeButtonListener(new View.OnClickListener() {										
									@Override
									public void onClick(View v) {			
										SceneManager.setUIView(R.layout.gotcha_function);
										msgDialogSmsInfo.dismiss();
										dialog.dismiss();										
									}
								});	
								dialog.show();
								
							}
						}
					});
					msgDialogSmsInfo.show();
				}
			});
		
			btnBack.setOnClickListener(new View.OnClickListener() {				
				@Override
			public void onClick(View v) {
				returnToPrevious();					
			}
	});
		
	}

	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();

		SharedPreferences poiPrefs = activity.getSharedPreferences("AddGotcha2AddMember", Context.MODE_PRIVATE);
		// Read on each entry, so the screen and the SMS use the latest number saved by
		// UIAddGotcha.
		number = poiPrefs.getString("Str_PhoneID", "");

		StringBuilder sbGcInfo = new StringBuilder();
		sbGcInfo.append(number).append("\n").append(activity.getResources().getString(R.string.not_yet_register_gotcha));
		TextView tvGotchaInfo = (TextView)view.findViewById(R.id.new_gotcha_info_nr);
		tvGotchaInfo.setText(sbGcInfo.toString());
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean bProcessed;
		
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back); 
			if ( btnBack.isShown() && !btnBack.isDisabled() ) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if ( ClickListener != null ) ClickListener.onClick(btnBack);
			}
			
			bProcessed = true;
		}		
		else {
			bProcessed = super.onKeyPressed(keyCode, event);
		}
		
		return bProcessed;
	}

}
