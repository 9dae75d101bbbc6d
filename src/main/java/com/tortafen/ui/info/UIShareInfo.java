/*
 * Shows a preview of one point of interest and sends it by SMS to a receiver chosen on the POI
 * share screen. onEnter reads the receiver from the UIPOIShare controller and the ShareData from
 * the UIPOIInfo controller, fills the text views, then calls setActiveGroupId(SHARE_INFO).
 * setActiveGroupId is the single state switch: each of its four states sets the title, the visible
 * message and the visible buttons. Button listeners move between states or leave the screen.
 * onKeyPressed maps BACK and DPAD_CENTER onto whichever visible, enabled button fits, so keys
 * follow the same state rules as taps.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ShareData;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIShareInfo extends UIControl
{	
	/**
	 * Source of the ShareData, read again on every onEnter.
	 */
	private UIPOIInfo mPOIInfoControl;
	/**
	 * Supplies the receiver name and number; read in onEnter for display and again at send time.
	 */
	private UIPOIShare mCtrlPoiShare;	
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnSend;
	private CompositeButton mBtnConfirm;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnClose;
	private CompositeButton mBtnBack;
	
	private TextView mInfoReceiver;
	private TextView mInfoContent;
	private TextView mInfoHint;
	private TextView mInfoSimMissing;
	private TextView mShareTitle;
	/**
	 * The instance made in init is replaced on each onEnter by the one from the POI info
	 * controller, so Send uses the data of the latest entry.
	 */
	private ShareData shareData;
	
	/**
	 * State ids for setActiveGroupId; each one selects a complete set of visible views.
	 */
	final private int SHARE_INFO = 1;
	final private int SHARE_SENT = 2;
	final private int SHARE_CANCEL = 3;
	final private int SHARE_SIM_MISSING = 4;
	
	/**
	 * -1 until the first setActiveGroupId call; afterwards holds the last id passed in, even one
	 * outside 1 to 4.
	 */
	private int mActiveGroupId = -1;

    @Override
    protected void init()
    { 
    	shareData = new ShareData();
    	
    	mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
    	mBtnSend = (CompositeButton)view.findViewById(R.id.btn_info_send);
    	mBtnConfirm = (CompositeButton)view.findViewById(R.id.btn_info_confirm);
    	mBtnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
    	mBtnClose = (CompositeButton)view.findViewById(R.id.btn_close);
    	mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
    	
    	mPOIInfoControl = (UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
    	mCtrlPoiShare = (UIPOIShare)SceneManager.getController(R.layout.poi_share);
    	
    	mInfoReceiver = (TextView)view.findViewById(R.id.info_receiver);
    	mInfoContent = (TextView)view.findViewById(R.id.info_content_desc);
    	mInfoHint = (TextView)view.findViewById(R.id.info_hint);
    	mInfoSimMissing = (TextView)view.findViewById(R.id.info_sim_missing);
    	mShareTitle = (TextView)view.findViewById(R.id.info_share_title);
    	
    	mBtnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0)
			{
				SceneManager.setUIView(R.layout.home);
			}
		});
    	
    	mBtnSend.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0)
			{
				// 檢查是否有sim卡, 並啟動功能
				TelephonyManager manager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
				// Only SIM_STATE_READY counts as usable; absent, locked or unknown SIM states all
				// go to SHARE_SIM_MISSING and nothing is sent.
				if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					// The number is read again here rather than kept from onEnter, so it reflects
					// the share controller at the moment of sending.
					String receiverNumber = mCtrlPoiShare.getReceiverNumber();
					
					Context context = UIShareInfo.this.activity.getApplicationContext();
					SMSSender smsSender = new SMSSender(context);
					// The screen switches to SHARE_SENT as soon as this call returns; no delivery
					// result is awaited here.
					smsSender.sendSmsSharePoi(shareData.name, shareData.tel, shareData.address, shareData.lat, shareData.lon, receiverNumber);
					
					setActiveGroupId(SHARE_SENT);
				} else {
					setActiveGroupId(SHARE_SIM_MISSING);
				}
			}
		});
    	
    	mBtnConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0)
			{
				// Confirm is shown only in SHARE_CANCEL, so pressing it confirms the cancellation
				// and leaves the screen.
				returnToPrevious();
			}
		});
    	
    	mBtnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0)
			{
				// Cancel does not leave at once; it shows a confirmation state where Confirm
				// leaves and Back returns to the preview.
				setActiveGroupId(SHARE_CANCEL);
			}
		});
    	
    	mBtnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0)
			{
				returnToPrevious();
			}
		});
    	
    	mBtnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0)
			{
				// The receiver and content texts set in onEnter are still present, because
				// SHARE_CANCEL only hid them.
				setActiveGroupId(SHARE_INFO);
			}
		});
    }

    @Override
    protected void loadSubViews()
    {
    }
    
    /**
     * Every case sets the visibility of all four text views and all five buttons, so the result
     * never depends on the previous state. Text views use INVISIBLE and keep their layout space,
     * while hidden buttons use GONE. An id outside 1 to 4 is stored but changes nothing on screen.
     */
    public void setActiveGroupId(int viewGroupId)
    {
    	mActiveGroupId = viewGroupId;
    	
    	switch (mActiveGroupId)
    	{
    	case SHARE_INFO:
    		mShareTitle.setText(activity.getResources().getString(R.string.info_share_content));
    		
    		mInfoReceiver.setVisibility(View.VISIBLE);
    		mInfoContent.setVisibility(View.VISIBLE);
    		mInfoHint.setVisibility(View.INVISIBLE);
    		mInfoSimMissing.setVisibility(View.INVISIBLE);
    		
    		mBtnSend.setVisibility(View.VISIBLE);
    		mBtnConfirm.setVisibility(View.GONE);
    		mBtnCancel.setVisibility(View.VISIBLE);
    		mBtnClose.setVisibility(View.GONE);
    		mBtnBack.setVisibility(View.GONE);
    		break;
    		
    	case SHARE_SENT:
    		mShareTitle.setText(activity.getResources().getString(R.string.info_share_info));
    		// mInfoHint is shared by SHARE_SENT and SHARE_CANCEL, so each of those states rewrites
    		// its text before showing it.
    		mInfoHint.setText(activity.getResources().getString(R.string.info_share_info_sent));
    		
    		mInfoReceiver.setVisibility(View.INVISIBLE);
    		mInfoContent.setVisibility(View.INVISIBLE);
    		mInfoHint.setVisibility(View.VISIBLE);
    		mInfoSimMissing.setVisibility(View.INVISIBLE);
    		
    		mBtnSend.setVisibility(View.GONE);
    		mBtnConfirm.setVisibility(View.GONE);
    		mBtnCancel.setVisibility(View.GONE);
    		mBtnClose.setVisibility(View.VISIBLE);
    		mBtnBack.setVisibility(View.GONE);
    		break;
    		
    	case SHARE_CANCEL:
    		mShareTitle.setText(activity.getResources().getString(R.string.info_share_content));
    		mInfoHint.setText(activity.getResources().getString(R.string.info_cancel_share_info));
    		
    		mInfoReceiver.setVisibility(View.INVISIBLE);
    		mInfoContent.setVisibility(View.INVISIBLE);
    		mInfoHint.setVisibility(View.VISIBLE);
    		mInfoSimMissing.setVisibility(View.INVISIBLE);
    		
    		mBtnSend.setVisibility(View.GONE);
    		mBtnConfirm.setVisibility(View.VISIBLE);
    		mBtnCancel.setVisibility(View.GONE);
    		mBtnClose.setVisibility(View.GONE);
    		mBtnBack.setVisibility(View.VISIBLE);
    		break;
    		
    	case SHARE_SIM_MISSING:
    		mShareTitle.setText(activity.getResources().getString(R.string.info_share_content));
    		mInfoSimMissing.setText(activity.getResources().getString(R.string.getlocation_sms_lostsim));
    		
    		mInfoReceiver.setVisibility(View.INVISIBLE);
    		mInfoContent.setVisibility(View.INVISIBLE);
    		mInfoHint.setVisibility(View.INVISIBLE);
    		mInfoSimMissing.setVisibility(View.VISIBLE);
    		
    		mBtnSend.setVisibility(View.GONE);
    		mBtnConfirm.setVisibility(View.GONE);
    		mBtnCancel.setVisibility(View.GONE);
    		mBtnClose.setVisibility(View.VISIBLE);
    		mBtnBack.setVisibility(View.GONE);
    		break;
    	}
    }

    @Override
    protected void onEnter()
    {
        super.onEnter();
        
        String rcvName = mCtrlPoiShare.getReceiverName();
        String rcvTelNum = mCtrlPoiShare.getReceiverNumber();        
        StringBuilder sbReceiver = new StringBuilder();                
        // The name wins when it is non-null; with a null name the number follows the label
        // instead. Only null is checked, so an empty name leaves just the label.
        sbReceiver.append(activity.getResources().getString(R.string.receiver)).append((rcvName != null) ? rcvName : rcvTelNum);
        mInfoReceiver.setText(sbReceiver.toString());
        
        StringBuilder sbInfoContent = new StringBuilder();
        
        shareData = mPOIInfoControl.getShareData();
        
        // Each field sits in its own paragraph. Location prints longitude first, then latitude;
        // for lon 121.5 and lat 25.0 the line ends with "121.5E, 25.0N".
        sbInfoContent.append(activity.getResources().getString(R.string.info_name)).append(shareData.name)
                     .append("\n\n").append(activity.getResources().getString(R.string.info_address)).append(shareData.address)
                     .append("\n\n").append(activity.getResources().getString(R.string.info_telnumber)).append(shareData.tel)
                     .append("\n\n").append(activity.getResources().getString(R.string.info_location)).append(shareData.lon + "E, " + shareData.lat + "N");
        mInfoContent.setText(sbInfoContent.toString());
    	
    	// Every entry starts at the preview, whatever state the previous visit ended in.
    	setActiveGroupId(SHARE_INFO);
    }

    @Override
    protected void onExit()
    {
        super.onExit();
        
    }

    @Override
    protected void unloadSubViews()
    {
    }
    
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		// BACK and DPAD_CENTER are reported as handled even when no button matches.
		boolean retVal = true;
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Each state shows exactly one of Cancel, Close or Back (preview shows Cancel, sent
			// and SIM-missing show Close, the cancel prompt shows Back), so one branch matches per
			// state. isShown also requires the parent views to be visible.
			if (mBtnCancel.isShown() && !mBtnCancel.isDisabled())
			{
				// Get On Click Listener
				View.OnClickListener ClickListener = mBtnCancel.getOnClickListener();
				
				// Notify Click Listener
				if (ClickListener != null) ClickListener.onClick(mBtnCancel);
			}
			else if (mBtnClose.isShown() && !mBtnClose.isDisabled())
			{
				// Get On Click Listener
				View.OnClickListener ClickListener = mBtnClose.getOnClickListener();
				
				// Notify Click Listener
				if (ClickListener != null) ClickListener.onClick(mBtnClose);
			}
			else if (mBtnBack.isShown() && !mBtnBack.isDisabled())
			{
				// Get On Click Listener
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				
				// Notify Click Listener
				if (ClickListener != null) ClickListener.onClick(mBtnBack);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			// Center triggers Send in the preview and Confirm in the cancel prompt; in the sent
			// and SIM-missing states it does nothing.
			if (mBtnSend.isShown() && !mBtnSend.isDisabled())
			{
				// Get On Click Listener
				View.OnClickListener ClickListener = mBtnSend.getOnClickListener();
				
				// Notify Click Listener
				if (ClickListener != null) ClickListener.onClick(mBtnSend);
			}
			else if (mBtnConfirm.isShown() && !mBtnConfirm.isDisabled())
			{
				// Get On Click Listener
				View.OnClickListener ClickListener = mBtnConfirm.getOnClickListener();
				
				// Notify Click Listener
				if (ClickListener != null) ClickListener.onClick(mBtnConfirm);
			}
		}
		else
		{
			// Other keys fall through to the UIControl handling and its return value.
			retVal = super.onKeyPressed(keyCode, event);
		}
		
		return retVal;
	}
}
