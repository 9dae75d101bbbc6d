/*
 * Shows one friend's details (avatar, nickname, phone number and location) and offers call, SMS,
 * map, navigation and settings actions. The caller must store the friend with setUserInfo before
 * the scene is entered, because onEnter fills the views from it and most button handlers read it
 * again. Coordinates from FriendInfo are divided by 1e6 before they reach the location label, the
 * map dialog or navigation. Handlers pass the friend or its details to the next scene's controller
 * through SceneManager, then switch to that scene.
 */
package com.tortafen.ui.gotcha;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.navi.NaviManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.navi.UINaviCarINSSetting;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.text.NumberFormat;

import org.kobjects.base64.Base64;

public class UIFriendInfo extends UIControl {

	private ImageView mImgAvatar;
	private TextView mTxtName;
	private CompositeButton mBtnPhone;
	private CompositeButton mBtnLoation;
	private CompositeButton mBtnSMS;
	private CompositeButton mBtnGoto;
	private CompositeButton mBtnSMSLocation;
	private CompositeButton mBtnReturn;
	private CompositeButton mBtnHome;
    private CompositeButton mBtnMore;
	
	/**
	 * Friend shown by this scene; when it is null, onEnter leaves the views as they were.
	 */
	private FriendInfo userInfo;
	
	public FriendInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(FriendInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void init() {
		mImgAvatar = (ImageView) view.findViewById(R.id.info_img_avatar);
		mTxtName = (TextView) view.findViewById(R.id.info_label_nickname);
		mBtnPhone = (CompositeButton) view.findViewById(R.id.info_btn_phone);
		mBtnLoation = (CompositeButton) view.findViewById(R.id.info_btn_location);
		mBtnSMS = (CompositeButton) view.findViewById(R.id.info_btn_sms);
		mBtnGoto = (CompositeButton) view.findViewById(R.id.info_btn_goto);
		mBtnSMSLocation = (CompositeButton) view.findViewById(R.id.info_btn_sms_location);
		mBtnReturn = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnMore = (CompositeButton) view.findViewById(R.id.btn_more);
        
		mBtnPhone.setOnClickListener(onBtnPhone);
		mBtnLoation.setOnClickListener(onBtnLocation);
		mBtnSMS.setOnClickListener(onBtnSMS);
		mBtnGoto.setOnClickListener(onBtnGoto);
		mBtnSMSLocation.setOnClickListener(OnBtnSMLocation);
		mBtnReturn.setOnClickListener(onBtnReturn);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnMore.setOnClickListener(onBtnMore);
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
		
		if(userInfo != null)
		{
			// Status 3 disables the location and navigation buttons and any other status enables
			// them, though the coordinate check below can disable them again.
			if (userInfo.getStatus() == 3) {
				mBtnLoation.setDisabled(true);
				mBtnGoto.setDisabled(true);
			} else {
				mBtnLoation.setDisabled(false);
				mBtnGoto.setDisabled(false);
			}			
			
			if (userInfo.getHeadshot() != null) {
				// The headshot holds Base64 text; it is decoded to bytes and then to a bitmap.
				// Without a headshot, the avatar view keeps whatever image it already had.
				byte[] imgData = Base64.decode(new String(userInfo.getHeadshot()));
				Bitmap bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				mImgAvatar.setImageBitmap(bm);
			}
			mTxtName.setText(userInfo.getNickName());
			// The phone label is the friend ID with a leading 0, e.g. ID 912345678 shows
			// 0912345678; the call and SMS handlers read the number back from this label.
			mBtnPhone.setLabelString("0" + userInfo.getFriendID());
			// Use reverse geocoding to get information about user's current position
			if (userInfo.getLon() != 0 && userInfo.getLat() != 0) {
				// The coordinates are cast to int for the city code lookup, and the decimal label
				// below is used when no city or town name comes back.
				String cityTownName = CityTownManager.GetCityTownName(KwnEngine.getCityCodeAtOnce((int)userInfo.getLon(), (int) userInfo.getLat()),",");
				if (cityTownName == null || cityTownName.compareTo("") == 0) {	// No valid city town name.
					// With lon 121565000 and lat 25033000 the label reads 121.565E, 25.033N; at
					// most four fraction digits are kept.
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(4);
					mBtnLoation.setLabelString(nf.format(userInfo.getLon()/ 1e6f) + "E, "
							+ nf.format(userInfo.getLat()/ 1e6f) + "N");
				} else {
					mBtnLoation.setLabelString(cityTownName);
				}
			} else {
				// A zero longitude or latitude counts as no position, so the map and navigation
				// buttons are disabled.
				mBtnLoation.setLabelString(activity.getResources().getString(R.string.no_location_info));

				mBtnLoation.setDisabled(true);
				mBtnGoto.setDisabled(true);
			}
			
		}
	}
	private View.OnClickListener onBtnPhone = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dials the number shown on the phone button; ACTION_CALL places the call directly
			// rather than opening the dialer.
			activity.startActivityForResult(
					new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mBtnPhone.getLabel().getText())), 1);
		}
	};
	
	private View.OnClickListener onBtnLocation = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			// The map dialog is a shared controller, so every field it shows is set here before
			// switching to it: position as longitude then latitude in degrees, a hidden left key,
			// a Close right key, title and nickname.
			MapDialog mapDlg = (MapDialog)SceneManager.getController(R.layout.navi_map_dialog);
			mapDlg.clearCache();
			mapDlg.setPosition(userInfo.getLon()/1e6f, userInfo.getLat()/1e6f);
			mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
            mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
			mapDlg.setTitle(activity.getResources().getString(R.string.gotcha_friend_location_title));
            mapDlg.setPositionText(userInfo.getNickName());
            
            SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};
	
	private View.OnClickListener onBtnSMS = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			
			// The number comes from the phone button's label, so it carries the same leading 0 as
			// the shown number.
			String mNumber = ((CompositeButton)activity.findViewById(R.id.info_btn_phone)).getLabelString().toString();
			String mUserName = userInfo.getNickName();
			String mSafeCode = GotchaDataManager.getFriendSafeCode(userInfo.getFriendID());
			
			UIGotchaSmsConfirm control = (UIGotchaSmsConfirm)SceneManager.getController(R.layout.gotcha_sms_confirm);
			control.setSmsNumber(mNumber);
			control.setPhoneUser(mUserName);
			control.setSafeCode(mSafeCode);
			// The confirm scene is told to return to this friend page when it is done.
			control.setPreviousPage(R.layout.gotcha_friend_info);
			SceneManager.setUIView(R.layout.gotcha_sms_confirm);
		}
	};
	
	private View.OnClickListener onBtnGoto = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The friend is captured now, so the navigation runnable targets this friend even if
			// userInfo is replaced before it runs.
			final FriendInfo info = userInfo;
			
			Runnable mRunnable = new Runnable(){
	        	
	        	@Override
	        	public void run()
	        	{
	            	
	            	Runnable rNavi = new Runnable(){
	                	
	                	@Override
	                	public void run()
	                	{
	                		NaviManager naviMgr = NaviKing.naviManager;
	                		// GoNaviPrepare takes latitude before longitude, the reverse order of
	                		// the map dialog's setPosition.
	                		naviMgr.GoNaviPrepare(info.getLat()/1e6f, info.getLon()/1e6f, info.getNickName(),-1);
	                	}
	                };

	            	
	            	boolean isINSEnable = false;
	            	if (SettingsManager.getNaviINS()== SettingsManager.CAR_NAVI_INS_ENABLE) {
	            		isINSEnable = true;
	            	}
	            	
	            	// With car INS enabled in settings, the INS setting scene is shown and handed
	            	// rNavi to run after the setting; otherwise navigation starts at once.
	            	if(isINSEnable)
	            	{
	            		UINaviCarINSSetting ctrl = (UINaviCarINSSetting) SceneManager
	                      .getController(R.layout.navi_car_ins_setting);
	            		ctrl.setRunnableAfterSetting(rNavi);
	            		SceneManager.setUIView(R.layout.navi_car_ins_setting);
	            	}
	            	else
	            	{
	            		rNavi.run();
	            	}
	        	}
	        };
	        
	        
	        // When the navigation check fails, the runnable is handed to doLiteVersionNaviCheck
	        // instead of being posted to the UI thread.
	        if(!AuthManager.CheckNavigation())
	        {
	        	
	        	AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
	        }
	        
	        else
	        {
	        	activity.runOnUiThread(mRunnable);
	        }
		}
	};
	
	private View.OnClickListener OnBtnSMLocation = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			UIGotchaSmsLocation control = (UIGotchaSmsLocation)SceneManager.getController(R.layout.gotcha_sms_location);
			control.setFriendInfo(userInfo);
			SceneManager.setUIView(R.layout.gotcha_sms_location);
		}
	};
	
    private View.OnClickListener onBtnMore = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            UIGotchaFriendSetting control = (UIGotchaFriendSetting)SceneManager.getController(R.layout.gotcha_friend_setting);
            control.setFriendInfo(userInfo);
            SceneManager.setUIView(R.layout.gotcha_friend_setting);
        }
    };
    
	private View.OnClickListener onBtnHome = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnReturn = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Return always goes to the gotcha list main scene, however this page was reached.
			SceneManager.setUIView(R.layout.gotcha_list_main);
		}
	};
	
	@Override
	protected void onExit()
	{
		super.onExit();
	}
	
	@Override
	public boolean onKeyPressed(int key, KeyEvent event) {

		boolean bRet = false;

		// Back is always consumed and mirrors the Return button, firing its listener only if that
		// button is shown and enabled.
		if (key == KeyEvent.KEYCODE_BACK) {
			bRet = true;

            if (mBtnReturn.isShown() && !mBtnReturn.isDisabled()) {
                View.OnClickListener ClickListener = mBtnReturn.getOnClickListener();
                if (ClickListener != null) {
                    ClickListener.onClick(mBtnReturn);
                }
            }
		} else {
			bRet = super.onKeyPressed(key, event);
		}
		return bRet;
	}
}
