/*
 * Shows a two-stage screen for sending an SMS query about a phone number: an info stage with
 * Cancel and Send, and a sent stage with Close. setPhoneNum must supply the number before onEnter
 * builds the label and before Send is pressed. Send checks the SIM and carrier through SMSSender,
 * then either sends the query and switches stages through setActiveGroupId, or shows a dialog
 * explaining why it could not. onExit resets the stage to info, and onKeyPressed maps Back and the
 * D-pad centre onto whichever matching button is shown and enabled.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;

public class UIPhoneSearchSMS extends UIControl
{
	private CompositeButton btnHome, btnClose, btnCancel, btnSend;
	private ViewGroup mvgSearchSmsInfo, mvgSearchSmsSent;
	private int activeGroupId;
	private String mPhoneNum;
	
	public UIPhoneSearchSMS()
	{
		super();
		// Starting at -1 matches no case in setActiveGroupId, so the first onEnter leaves both
		// groups and all buttons as the layout defines them.
		activeGroupId = -1;
	}
	
	@Override
	protected void init()
	{
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		btnSend = (CompositeButton) view.findViewById(R.id.btn_send);

		mvgSearchSmsInfo = (ViewGroup) view.findViewById(R.id.vg_phone_search_sms_info);
		mvgSearchSmsSent = (ViewGroup) view.findViewById(R.id.vg_phone_sms_search_sent);
		
		btnHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				SceneManager.setUIView(R.layout.info_phone_result);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				returnToPrevious();
			}
		});
		
		btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Context ctx = activity.getApplicationContext();

				boolean isSimReady = SMSSender.isSimReady(ctx);
				boolean isCHTUser = SMSSender.isCHTUser(ctx);
				
				// The query is sent only when both checks pass, and the sent stage then hides Send
				// and Cancel and shows Close.
				if (isSimReady && isCHTUser)
				{
					SMSSender smsSender = new SMSSender(ctx);
					smsSender.sendSmsQueryNumber(mPhoneNum);

					setActiveGroupId(R.id.vg_phone_sms_search_sent);
				}
				else
				{
					UIMessage dialog = new UIMessage(activity, UIMessage.DIALOG_CLOSE);
					dialog.setMessageTitle(ctx.getString(R.string.info_phone_sms_query_number));

					String msg;
					// SIM readiness is tested first, so when both checks fail the dialog shows the
					// lost-SIM text.
					if (!isSimReady)
						msg = ctx.getString(R.string.getlocation_sms_lostsim);
					else
						msg = ctx.getString(R.string.sms_not_cht_user);
					dialog.setMessageBody(msg, Gravity.CENTER_VERTICAL);
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Stores the id and toggles the two groups and three buttons so that one stage is visible; any
	 * other id is stored but changes no visibility.
	 */
	public void setActiveGroupId(int viewGroupId)
	{
		activeGroupId = viewGroupId;
		
		switch (activeGroupId)
		{
			case R.id.vg_phone_search_sms_info:
			{
				btnClose.setVisibility(View.INVISIBLE);
				btnCancel.setVisibility(View.VISIBLE);
				btnSend.setVisibility(View.VISIBLE);

				mvgSearchSmsInfo.setVisibility(View.VISIBLE);				
				mvgSearchSmsSent.setVisibility(View.INVISIBLE);				
			}
			break;

			case R.id.vg_phone_sms_search_sent:
			{
				btnClose.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.INVISIBLE);				
				btnSend.setVisibility(View.INVISIBLE);
				
				mvgSearchSmsInfo.setVisibility(View.INVISIBLE);				
				mvgSearchSmsSent.setVisibility(View.VISIBLE);
			}
			break;
		}		
	}
	
	@Override
	protected void loadSubViews()
	{
	}

	protected void onEnter()
	{
		super.onEnter();

		TextView tvPhoneInfo = (TextView) view.findViewById(R.id.label_phone_sms_search_info);
		// mPhoneNum is concatenated as is, so a null number appears as the text null inside the
		// quotes.
		tvPhoneInfo.setText("查詢\"" + mPhoneNum + "\"");
		
		// Reapplies the stored stage so the visibility matches activeGroupId each time the screen
		// is entered.
		setActiveGroupId(activeGroupId);
	}
	
	@Override
	protected void onExit()
	{
		super.onExit();

		// Restore settings
		setActiveGroupId(R.id.vg_phone_search_sms_info);
	}
	
	@Override
	protected void unloadSubViews()
	{
	}
	
	public void setPhoneNum(String phoneNum)
	{
		mPhoneNum = phoneNum;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean b = false;
		// Back is always reported as handled, even when neither button is shown and enabled; Close
		// is tried before Cancel, so on the sent stage Back leads to the phone result screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			b = true;
			if (btnClose.isShown() && !btnClose.isDisabled())
			{
				View.OnClickListener ClickListener = btnClose.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnClose);
			}
			else if (btnCancel.isShown() && !btnCancel.isDisabled())
			{
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnCancel);
			}
		}
		else
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				b = true;
				if (btnSend.isShown() && !btnSend.isDisabled())
				{
					View.OnClickListener ClickListener = btnSend.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(btnSend);
				}
			}
			else
				b = super.onKeyPressed(keyCode, event);
		return b;
	}
}
