/*
 * Privacy screen that switches the user's own position sharing between automatic and manual
 * update, with the setting stored through GotchaDataManager. onEnter checks the radio button that
 * matches the stored setting. Choosing automatic saves the setting and syncs the current position
 * at once. Choosing manual opens the shared map dialog so the user picks a point, which is saved
 * into the user's record and sent to the server before the setting becomes manual.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.RadioButton;
import com.tortafen.widget.RadioGroup;

public class UIMePrivacySetting extends UIControl {

	private RadioGroup mRadioGroup;
	
	private RadioButton mAutoUpdate;
	private RadioButton mManualUpdate;
		
	private CompositeButton mBtnReturn;
	private CompositeButton mBtnHome;
	
	@Override
	protected void init() {
		mBtnReturn = (CompositeButton)view.findViewById(R.id.info_btn_cancel);		
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		
		mRadioGroup = (RadioGroup)view.findViewById(R.id.radio_privacy);
		mAutoUpdate = (RadioButton)view.findViewById(R.id.radio_privacy_auto_update);
		mManualUpdate = (RadioButton)view.findViewById(R.id.radio_privacy_manual_update);
		
		mBtnReturn.setOnClickListener(onBtnReturn);
		mBtnHome.setOnClickListener(onBtnHome);
		
		mRadioGroup.setRadioGroupEventListener(onItemSelectChanged);		
		mAutoUpdate.setOnClickListener(OnClickListenerAuto);
		mManualUpdate.setOnClickListener(OnClickListenerManual);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Any stored value other than the auto constant is shown as manual.
		int privacy = GotchaDataManager.getGotchaPrivacy();
		if(privacy==GotchaDataManager.GOTCHA_PRIVACY_AUTO){
			mAutoUpdate.setChecked(true);
			mManualUpdate.setChecked(false);
		}else{
			mManualUpdate.setChecked(true);
			mAutoUpdate.setChecked(false);			
		}
		
		
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}
	
	private RadioGroup.RadioGroupEventListener onItemSelectChanged = new RadioGroup.RadioGroupEventListener()
	{
		// Only logs the selected label; the setting is saved by the two buttons' click listeners
		// instead.
		public void OnSelectedItemChanged(RadioButton view)
		{			
			Log.d("RadioGroupEventListener", "value="+view.getLabel().getText());
			
		}
	};
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnReturn = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Returns to the page that opened this screen, unlike the home button.
			returnToPrevious();			
		}
	};
	
	//-----------------------------------------------------------
	//  AUTOMATIC UPDATE
	//-----------------------------------------------------------
	private View.OnClickListener OnClickListenerAuto = new View.OnClickListener() {
		
		public void onClick(View v) {
			GotchaDataManager.setGotchaPrivacy(GotchaDataManager.GOTCHA_PRIVACY_AUTO);
			// Saves the setting, syncs the current position once, then goes back to the page that
			// opened this screen.
			GotchaDataManager.syncMyCurrPosToGotcha(false);
			returnToPrevious();
		}
	};
	
	//-----------------------------------------------------------
	//  MANUAL UPDATE
	//-----------------------------------------------------------
	private View.OnClickListener OnClickListenerManual = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			final FriendInfo userInfo = GotchaDataManager.getMyInfo();
			final MapDialog mapDlg = (MapDialog)SceneManager.getController(R.layout.navi_map_dialog);			
			mapDlg.clearCache();			
			mapDlg.setTitle(activity.getString(R.string.sms_point_location_from_map));			
			// The map starts at the user's stored position, in micro-degrees divided by 1000000.
			mapDlg.setPosition(userInfo.getLon() / 1000000f, userInfo.getLat() / 1000000f);
			mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.cancel));
			// The left key gets its visibility, icons, label and listener set here because other
			// screens using this shared dialog, such as me-info, hide it.
			mapDlg.mBtnLSK.setVisibility(View.VISIBLE);				
			mapDlg.mBtnLSK.setIconNormal(R.drawable.button_ok_off);
			mapDlg.mBtnLSK.setIconHighlite(R.drawable.button_ok_on);
			mapDlg.mBtnLSK.setLabelString(activity.getString(R.string.confirm));		
			mapDlg.mBtnLSK.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// The selected point comes back as longitude then latitude in degrees, and 0,0
					// is treated as no selection.
					double[] selectedPoint = mapDlg.getSelectedPoint();
					double lon = selectedPoint[0],
						   lat = selectedPoint[1];
					
					if(!(lon==0 && lat==0)) {
						// Degrees are scaled back to micro-degrees, so a latitude of 25.033 is
						// stored as 25033000.
						GotchaDataManager.getMyInfo().setLat(new Float(lat*1e6));
						GotchaDataManager.getMyInfo().setLon(new Float(lon*1e6));
					}
					
					// return to the me-info page, keeping its previous page
					int previousLayoutId = SceneManager.getController(R.layout.gotcha_me_info).getPrevious();					
					// The me-info previous page is read before setUIView and written back after
					// it, so its back target stays the one from before the map dialog.
					SceneManager.setUIView(R.layout.gotcha_me_info);
					SceneManager.getController(R.layout.gotcha_me_info).setPrevious(previousLayoutId);
									
					
					// Only a real selection is synced and switches privacy to manual. With 0,0 the
					// page still returns to me-info, but nothing else changes.
					if(!(lon==0 && lat==0)) {
					
						UIGotchaListMain control = (UIGotchaListMain)SceneManager.getController(R.layout.gotcha_list_main);					
						control.syncMyLocToServer();
						
						// set to GOTCHA_PRIVACY_MANUAL
						GotchaDataManager.setGotchaPrivacy(GotchaDataManager.GOTCHA_PRIVACY_MANUAL);			
					} 					
				}
			});
			
			SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};

	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean bConsumed;
		
		switch (keyCode) 
		{
			// Back is always consumed, and it clicks cancel only when that button is shown and
			// enabled, which returns to the previous page.
			case KeyEvent.KEYCODE_BACK:
			{		
				CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.info_btn_cancel);
						
				if (btnBack.isShown() && !btnBack.isDisabled()) {			
					//button is visible and enable, perform button click
					View.OnClickListener ClickListener = btnBack.getOnClickListener();
					if (ClickListener != null) {
						ClickListener.onClick(btnBack);					
					}
				}
	
				bConsumed = true;
				break;
			}
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			default:
			{
				//default behavior
				bConsumed = super.onKeyPressed(keyCode, event);
			}			
		}
	
		return bConsumed;
		
	}	
	
}
