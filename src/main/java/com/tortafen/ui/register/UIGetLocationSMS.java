/*
 * One layout holds three mutually exclusive panels: the prompt to request location by SMS, the
 * notice that the request was sent, and the no-SIM or not-eligible notice. setActiveGroupId is the
 * only place that switches between them, by setting the visibility of each group and its buttons.
 * Confirm checks the SIM and the carrier through SMSSender, then either sends the location query
 * and shows the sent panel or shows the failure panel with a reason. onExit resets the panel to
 * the prompt, so every later visit starts there. Back and centre key presses are routed to the
 * listener of whichever matching button is showing.
 */
package com.tortafen.ui.register;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.R.id;
import com.tortafen.R.layout;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGetLocationSMS extends UIControl {

	private CompositeButton mBtnConfirm;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnCloseSMS;
	private CompositeButton mBtnCloseLostSim;
	
	private ViewGroup mGroupLocationSMS;
	private ViewGroup mGroupSMSMylocation;
	private ViewGroup mGroupLostSim;
	
	/**
	 * -1 means no panel has been chosen yet; onExit sets a real id, so the value is -1 only until
	 * the first exit.
	 */
	private int activeGroupId = -1;
	
	@Override
	protected void init() {
		mBtnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.sms_btn_cancel);
		mBtnCloseSMS = (CompositeButton) view.findViewById(R.id.sms_btn_close);
		mBtnCloseLostSim = (CompositeButton) view.findViewById(R.id.lost_btn_close);
		
		mGroupLocationSMS = (ViewGroup)view.findViewById(R.id.content_getlocation_sms);
		mGroupSMSMylocation = (ViewGroup)view.findViewById(R.id.content_sms_mylocation);
		mGroupLostSim = (ViewGroup)view.findViewById(R.id.content_lost_sim);
		
		mBtnConfirm.setOnClickListener(onBtnConfirm);
		mBtnCancel.setOnClickListener(onBtnClose);
		mBtnCloseSMS.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing the sent notice goes to the home layout, while Cancel and the lost-SIM
				// close return to the location select screen.
				SceneManager.setUIView(layout.home);
			}
		});
		mBtnCloseLostSim.setOnClickListener(onBtnClose);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		// While the id is still -1, the layout's own starting visibility is left unchanged.
		if (activeGroupId != -1)
			setActiveGroupId(activeGroupId);
		
	}

	@Override
	protected void onExit() {
		// Resetting on exit means leaving from the sent or lost-SIM panel still brings back the
		// prompt on the next entry.
		setActiveGroupId(id.content_getlocation_sms);
	}

	@Override
	protected void unloadSubViews() {
	}
	
	public int getActiveGroupId() {
		return activeGroupId;
	}
	
	/**
	 * The id is stored even when it matches no case; then the visibility is unchanged, and onEnter
	 * will reapply the same no-op. The prompt panel shows Confirm and Cancel, and each of the
	 * other two panels shows a single close button.
	 */
	public void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;
		switch (activeGroupId) {
		case id.content_getlocation_sms:
			mBtnConfirm.setVisibility(View.VISIBLE);
			mBtnCancel.setVisibility(View.VISIBLE);
			mBtnCloseSMS.setVisibility(View.INVISIBLE);
			mBtnCloseLostSim.setVisibility(View.INVISIBLE);
			mGroupLocationSMS.setVisibility(View.VISIBLE);
			mGroupSMSMylocation.setVisibility(View.INVISIBLE);
			mGroupLostSim.setVisibility(View.INVISIBLE);
			break;
		case id.content_sms_mylocation:
			mBtnConfirm.setVisibility(View.INVISIBLE);
			mBtnCancel.setVisibility(View.INVISIBLE);
			mBtnCloseSMS.setVisibility(View.VISIBLE);
			mBtnCloseLostSim.setVisibility(View.INVISIBLE);
			mGroupLocationSMS.setVisibility(View.INVISIBLE);
			mGroupSMSMylocation.setVisibility(View.VISIBLE);
			mGroupLostSim.setVisibility(View.INVISIBLE);
			break;
		case id.content_lost_sim:
			mBtnConfirm.setVisibility(View.INVISIBLE);
			mBtnCancel.setVisibility(View.INVISIBLE);
			mBtnCloseSMS.setVisibility(View.INVISIBLE);
			mBtnCloseLostSim.setVisibility(View.VISIBLE);
			mGroupLocationSMS.setVisibility(View.INVISIBLE);
			mGroupSMSMylocation.setVisibility(View.INVISIBLE);
			mGroupLostSim.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private OnClickListener onBtnConfirm = new OnClickListener() {
		public void onClick(View v) {
			// Both checks are made before the branch, so the failure path can tell which one
			// failed.
			boolean isSimReady = false, isCHTUser = false;
			Context context = activity.getApplicationContext();
			isSimReady = SMSSender.isSimReady(context);
			isCHTUser = SMSSender.isCHTUser(context);
			if (isSimReady && isCHTUser) {
				SMSSender sender = new SMSSender(context);
				sender.sendSmsQueryMyLocation();
				// The panel switches right after sendSmsQueryMyLocation returns; nothing here
				// waits for a reply.
				setActiveGroupId(id.content_sms_mylocation);
			} else {
				setActiveGroupId(id.content_lost_sim);
				// The label is looked up on the activity rather than on this view; if it is not
				// found, the failure panel appears with its text unchanged.
				TextView msg = (TextView)activity.findViewById(id.sms_label_lostsim);
				if (msg != null) {
					// A missing SIM takes priority: with no SIM the lost-SIM text is shown even if
					// the carrier check also failed.
					if (!isSimReady)
						msg.setText(activity.getString(R.string.getlocation_sms_lostsim));
					else
						msg.setText(activity.getString(R.string.sms_not_cht_user));
				}
			}
		}
	};
	
	private OnClickListener onBtnClose = new OnClickListener() {
		public void onClick(View v) {
			SceneManager.setUIView(layout.get_location_select);
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// ret starts true, so Back and centre are consumed even when no visible button handles
		// them.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// isShown also needs every parent to be visible. Each panel shows only one of these
			// three buttons, so Back fires the close action of the current panel.
			if (mBtnCancel.isShown() && !mBtnCancel.isDisabled()) {
				OnClickListener ClickListener = mBtnCancel.getOnClickListener();
				if (ClickListener != null) ClickListener.onClick(mBtnCancel);
			} else if (mBtnCloseSMS.isShown() && !mBtnCloseSMS.isDisabled()) {
				OnClickListener ClickListener = mBtnCloseSMS.getOnClickListener();
				if (ClickListener != null) ClickListener.onClick(mBtnCloseSMS);
			} else if (mBtnCloseLostSim.isShown() && !mBtnCloseLostSim.isDisabled()) {
				OnClickListener ClickListener = mBtnCloseLostSim.getOnClickListener();
				if (ClickListener != null) ClickListener.onClick(mBtnCloseLostSim);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER: 
			// Confirm is visible only on the prompt panel, so centre does nothing on the other
			// two.
			if (mBtnConfirm.isShown() && !mBtnConfirm.isDisabled()) {
				OnClickListener ClickListener = mBtnConfirm.getOnClickListener();
				if (ClickListener != null) ClickListener.onClick(mBtnConfirm);
			}
			break;
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;
		}	

		return ret;
	}	
}
