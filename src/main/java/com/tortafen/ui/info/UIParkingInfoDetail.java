/*
 * Shows a parking entry's name and description beside the engine's parking category icon, with
 * home and back navigation. Callers store the title, description and code through setters, and
 * onEnter copies them into the labels. The description is only shown when a code has been set.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.widget.CompositeButton;

import java.util.Timer;
import java.util.TimerTask;

public class UIParkingInfoDetail extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private Timer mTimer;
	private String strTitleLabel;
	private String mDescription;
	private String mUKCode;
	private TextView mLabelName;
	private TextView mLabelDesc;
	
	private ImageView busIcon;
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);			
		}
	};
	
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);				
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
		mLabelName = (TextView)view.findViewById(R.id.parking_name);
		mLabelDesc = (TextView)view.findViewById(R.id.parking_info_detail);
		// The icon is chosen from the parking category ID, which is looked up for the current
		// activity.
		String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);
		busIcon = (ImageView)view.findViewById(R.id.img_traffic);
		busIcon.setImageBitmap(KwnEngine.getEngineBmp(CATEID_PARKING));
	}
	
	
	protected void loadSubViews() {
		
	}
	
	protected void onEnter() {
		super.onEnter();
		Log.d("GeoBot","UIParkingInfoDetail mUKCode="+mUKCode);
		setTitleLabel(strTitleLabel);
		// Without a code, the description stored by setParkingDescription is not shown, even if it
		// was set.
		if(mUKCode != null){
			setDescription(mDescription);
		}		
	}
	
	
	protected void onExit() {
		super.onExit();
	}
	
	
	protected void unloadSubViews() {
		
	}
	
	/**
	 * Stores the title for onEnter and also updates the label at once if init has already bound
	 * it.
	 */
	public void setTitleLabel(String title) {
		strTitleLabel = title;
		if(mLabelName != null) {
			mLabelName.setText(title);
		}
	}

	/**
	 * Writes straight to the label without storing the text, so a later onEnter overwrites it with
	 * mDescription when a code is set.
	 */
	public void setDescription(String description){
		if(mLabelDesc != null) {
			mLabelDesc.setText(description);
		}
	}
	
	public String getUKCode()
	{
		return mUKCode;
	}
	
	/**
	 * Only stores the text; it reaches the screen on the next onEnter.
	 */
	public void setParkingDescription(String description){
		
		mDescription = description;
	}
	
	public void setUKCode(String UKCode)
	{
		mUKCode = UKCode;
	}
	
	private void getParkingDetails(String UKCode)
	{
		
	}
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean consumed = true;
		
		// The back key is always consumed here; it runs the back button's listener only when that
		// button is visible and enabled, and other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton button = (CompositeButton)view.findViewById(R.id.btn_back);
			
			if (button.isShown() && !button.isDisabled()) {
				// Out-of-box button behavior
				View.OnClickListener listener = button.getOnClickListener();
				if (listener != null) {
					listener.onClick(button);
				}
			}
		} else
		{
			consumed = super.onKeyPressed(keyCode, event);
		}
		
		return consumed;
	}
	
	private View.OnClickListener onBtnBack
	= new View.OnClickListener() { 
		public void onClick(View v) {
			returnToPrevious();			
		}
	};
	
	
	/**
	 * Posts the detail lookup for mUKCode and the removal of dialog 0 to the UI thread, then
	 * cancels mTimer so that timer runs no further tasks.
	 */
	class GetParkingDetailTask extends TimerTask {
		
		public void run() {
			activity.runOnUiThread(new Runnable() {
							
				public void run() {
					
					getParkingDetails(mUKCode);
					activity.removeDialog(0);
				}
			});
			mTimer.cancel();
			
		}
		
	}
}
