/*
 * Lets the user type a message and send it by SMS, together with their own current position, to
 * the friend set through setFriendInfo. onEnter puts the friend's name in the title and clears the
 * text box. Confirm sends only a non-empty message and then shows a dialog whose close button
 * returns to the previous view. sendSms reads userInfo without a null check, so setFriendInfo must
 * be called before Confirm is pressed.
 */
package com.tortafen.ui.gotcha;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;

public class UIGotchaSmsLocation extends UIControl {

	private CompositeButton btnHome;
	private CompositeButton btnBack;
	private CompositeButton btnConfirm;
	private EditText editBox;
	private TextView tvSmsTitle;
	private FriendInfo userInfo;

	@Override
	protected void init() {
		
		findViews();
		setListener();
	}

	private void findViews() {
		
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		editBox = (EditText) view.findViewById(R.id.gotcha_sms_edit);
		tvSmsTitle = (TextView) view.findViewById(R.id.gotcha_sms_title);
	}

	private void setListener() {
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Goes back to whichever view SceneManager reports as previous, rather than to a
				// fixed layout.
				SceneManager.setUIView(SceneManager.getPreviousViewId());
			}
		});
		
		// Send location sms to friend
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// nothing is sent while the sms body is empty
				if (!isSMSBodyEmpty()) {
					
					sendSms();
					
					// The dialog is final so the close listener can dismiss it; that listener also
					// leaves this screen.
					final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
					msgDialog.setMessageTitle(activity.getString(R.string.sms_have_send_title));
					msgDialog.setMessageBody(activity.getString(R.string.sms_have_send));
					msgDialog.setNegativeButtonListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							SceneManager.setUIView(SceneManager.getPreviousViewId());
							msgDialog.dismiss();
						}
					});
					
					msgDialog.show();
				}
			}

			private void sendSms() {
				
				// ASCII semicolons in the message become full-width ones, so the text handed to
				// the sender holds no ';'.
				String smsMsg = editBox.getText().toString().replace(";", "；");
				// The stored position is divided by one million as a float; for example, a stored
				// 25033000 becomes the string "25.033".
				String lat = String.valueOf(GotchaDataManager.getMyInfo().getLat() / 1000000f);
				String lon = String.valueOf(GotchaDataManager.getMyInfo().getLon() / 1000000f);
				String phoneID = userInfo.getFriendID();
				SMSSender sms = new SMSSender(activity);
				
				sms.sendLocationSms(phoneID, smsMsg, lat, lon);
			}

			private boolean isSMSBodyEmpty() {
				
		    	// Starts as empty, so a NullPointerException while reading the text also counts as
		    	// empty and nothing is sent.
		    	boolean ret = true;
		    	
		    	try {
		    		
		        	String smsBody = editBox.getText().toString();
		        	if (smsBody != null && smsBody.length() != 0)
		        		ret = false;
		    	}
		    	catch (NullPointerException ep) {
		    		ep.printStackTrace();
		    	}
		    	
		    	return ret;
			}
		});
		
		editBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	protected void loadSubViews() {
		
		;
	}

	@Override
	protected void onEnter() {

		super.onEnter();
		
		// Without a friend set, the title keeps whatever text it already had.
		if (userInfo != null) {

			String userName = userInfo.getNickName();
			if (userName == null) {
				// With no nickname, the title shows the friend ID with a leading 0; for example,
				// ID 912345678 shows as 0912345678.
				userName = "0" + userInfo.getFriendID();
			}
			tvSmsTitle.setText(activity.getString(R.string.sms_receiver) + userName);
		}
		
		// The text box is cleared on every entry, so a message typed on an earlier visit is not
		// sent again.
		editBox.setText("");
	}

	@Override
	protected void onExit() {

		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
		;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
    	
    	boolean ret = false;
	    
		switch (keyCode) {
		
    	case KeyEvent.KEYCODE_BACK:

    		// Back is always consumed; when the button can act, its listener returns to the
    		// previous view.
    		ret = true;
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			break;
    		
		default:
			
			ret = super.onKeyPressed(keyCode, event);
			break;
		}
		return ret;
	}

	// friend info for sms
	public void setFriendInfo(FriendInfo userInfo) {
		this.userInfo = userInfo;
	}
}
