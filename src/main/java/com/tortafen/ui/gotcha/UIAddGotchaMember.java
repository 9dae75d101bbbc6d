/*
 * Reads the number saved under Str_PhoneID in the AddGotcha2AddMember preferences on each entry
 * and shows it. The join button sends that number in a background web-service call. On status 1 a
 * confirmation dialog opens and the add screen's number is reset through its controller; any other
 * status opens the connecting screen. Back returns to the previous screen.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

/**
 * Shown when the entered number belongs to a member; sends SEND_INVITE with that number.
 */
public class UIAddGotchaMember extends UIControl
{
	/**
	 * Set in onEnter; it is an empty string when the preference is missing.
	 */
	private String phoneNumber;
	private byte mWsResult;
	/**
	 * Controller of the add_gotcha layout, fetched in onEnter and again on each join click, used
	 * only to reset its number.
	 */
	private UIAddGotcha mControl;
	
	@Override
	protected void init() {
		CompositeButton btnHome =(CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnJoinGotcha =(CompositeButton)view.findViewById(R.id.join_gotcha);
		CompositeButton btnBack =(CompositeButton)view.findViewById(R.id.btn_back);	
		
		btnHome.setOnClickListener(new View.OnClickListener() {			
				@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);				
			}
		});
		
		btnJoinGotcha.setOnClickListener(new View.OnClickListener() {			
			@Override
		public void onClick(View v) {
				mControl = (UIAddGotcha) SceneManager.getController(R.layout.add_gotcha); 
				// Captured as a final local so the background runnable uses the number as it was
				// at click time.
				final CharSequence number = phoneNumber;
				
				BackgroundTask bgTask = new BackgroundTask(activity);
				
				Runnable exec = new Runnable()
			{
					@Override
				public void run()
				{
					GeoBotWSClient client = new GeoBotWSClient();
					WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SEND_INVITE, number.toString());
					client.setCommand(cmd);
					// Blocking call in the background step; the status is stored for postExec.
					mWsResult = client.syncStart();
				}
			};

				Runnable postExec = new Runnable()
			{
					@Override
				public void run()
				{
					// Only status 1 counts as success; anything else goes to the connecting
					// screen.
					if (mWsResult == 1)
				{												
							Resources res = activity.getResources();
						final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
							msgDialog.setMessageTitle(res.getString(R.string.invite_friends));
							msgDialog.setMessageBody(res.getString(R.string.gotcha_invite_sms_sent));
							msgDialog.setMessageBodyText(res.getString(R.string.gotcha_invite_sms_sent_desc));	
							
							// Closing the dialog moves to the gotcha function screen as well.
							msgDialog.setNegativeButtonListener(new View.OnClickListener() {										
							@Override
							public void onClick(View v)
							{
								SceneManager.setUIView(R.layout.gotcha_function);
									msgDialog.dismiss();
							}
						});	
							msgDialog.show();
							// Clears the add screen's number so a later visit starts from the
							// placeholder.
							mControl.resetNumber();
					}
					else
					{
						SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
					}
				}
			};
			bgTask.execute(exec, postExec);				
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

		// Read on each entry, so the shown number follows the latest value saved by UIAddGotcha.
		SharedPreferences poiPrefs = activity.getApplicationContext().getSharedPreferences("AddGotcha2AddMember", Context.MODE_PRIVATE);	
		phoneNumber = poiPrefs.getString("Str_PhoneID", "");		
		TextView tvName = (TextView)view.findViewById(R.id.new_gotcha_info);
		mControl = (UIAddGotcha) SceneManager.getController(R.layout.add_gotcha); 
		tvName.setText(phoneNumber);				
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
		else if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			CompositeButton btnJoinGotcha = (CompositeButton) view.findViewById(R.id.join_gotcha);
			if ( btnJoinGotcha.isShown() && !btnJoinGotcha.isDisabled() ) {
				View.OnClickListener ClickListener = btnJoinGotcha.getOnClickListener();
				if ( ClickListener != null ) ClickListener.onClick(btnJoinGotcha);
			}
			
			bProcessed = true;
		}
		else {
			bProcessed = super.onKeyPressed(keyCode, event);
		}
		
		return bProcessed;
	}
}
