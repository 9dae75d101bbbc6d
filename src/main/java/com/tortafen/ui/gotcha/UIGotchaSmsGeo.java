/*
 * Shows one stored geo SMS message (the sender's nickname and avatar, the formatted receive time
 * and the body) with buttons to delete it, show its coordinates in a map dialog, or start
 * navigation to them. Callers must call setGeoMsgData, and then setIsFromList or setCurrentLayout,
 * before switching to this view, because onEnter reads geoMsgData in showSMS and isFromList in
 * checkButton. Delete removes the entry id given with the data from the geo SMS table, flags
 * UIGotchaSmsGeoList for a refresh and returns to it. The back button and the back key both go to
 * resCurrentLayout.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GeoMsgFileData;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.navi.BluetoothManager;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.TargetManager;
import com.tortafen.sms.SMSGeoMsgDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.navi.UINaviCarINSSetting;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.text.MessageFormat;

import org.kobjects.base64.Base64;

public class UIGotchaSmsGeo extends UIControl
{
	private CompositeButton btnHome;
	
	private CompositeButton btnBack;
	
	private CompositeButton btnDel;
	
	private CompositeButton btnGoto;
	
	private CompositeButton btnView;
	
	private TextView txtBody;
	
	private TextView txtNick;
	
	private TextView txtSubTitle;
	
	private ImageView imgAvatar;
	
	private Drawable defaultAvatar;
	
	/**
	 * Entry id of the message in the geo SMS table. -1 until setGeoMsgData is called.
	 */
	private int mSelIndex = -1;
	
	private GeoMsgFileData geoMsgData;

	private String userId;
	
	private String nickName;
	
	private String subTitle;
	
	private String smsBody;
	
	private FriendInfo userInfo;

	private boolean isFromList = false;

	private boolean isFromSMS = false;
	
	/**
	 * The layout the back button goes to. It stays -1 until setIsFromList(true) or
	 * setCurrentLayout assigns it.
	 */
	private int resCurrentLayout = -1; 
	
	@Override
	protected void init() 
	{
		findViews();
		setListener();
		
		try {
			// Friend data is loaded from preferences if it is not yet loaded, so the nickname and
			// avatar lookups in showSMS have data. A failure is only printed.
			if(!GotchaDataManager.isFriendsInfoInitialized()) // Init again
				GotchaDataManager.initGotchaFromPreference(activity);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void findViews()
	{
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		btnDel = (CompositeButton)view.findViewById(R.id.btn_del);
		btnGoto = (CompositeButton)view.findViewById(R.id.btn_goto);
		btnView = (CompositeButton)view.findViewById(R.id.gotcha_sms_history_viewmap);
		txtBody = (TextView)view.findViewById(R.id.gotcha_sms_geo_text);
		txtNick = (TextView)view.findViewById(R.id.label_nickname);
		txtSubTitle = (TextView)view.findViewById(R.id.label_subtitle);
		imgAvatar = (ImageView)view.findViewById(R.id.img_avatar);
		// Keeps the layout's own avatar drawable so showSMS can reset to it. Without this, a
		// sender with no headshot would keep the previous sender's picture.
		defaultAvatar = imgAvatar.getDrawable();
	}
	
	private void setListener()
	{
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("SMSGEO", "onEnter() isSMS" + isFromSMS +
						"; isList:" + isFromList +
						"; Res: " + resCurrentLayout);
				// onKeyPressed calls this same listener for the hardware back key, so both paths
				// use resCurrentLayout.
				SceneManager.setUIView(resCurrentLayout);
			}
		});
		
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_CONFIRM_CANCEL);
				msgDialog.setMessageTitle("刪除座標簡訊");
				msgDialog.setMessageBody("確定刪除這篇座標簡訊");
				msgDialog.setPositiveButtonListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens a fresh adapter just for this delete and closes it at once. The
						// list is then told to rebuild before it is shown, so the removed row is
						// gone.
						SMSGeoMsgDBAdapter db = new SMSGeoMsgDBAdapter(activity.getApplicationContext()).open();
						// The entry id is the one the list read the message by.
						db.removeEntry(mSelIndex);
						db.close();
						UIGotchaSmsGeoList ctrl = (UIGotchaSmsGeoList)SceneManager.getController(R.layout.gotcha_sms_geo_list);
						ctrl.needRefresh();
						SceneManager.setUIView(R.layout.gotcha_sms_geo_list);
						msgDialog.dismiss();
					}
				});
				msgDialog.show();
			}
		});

		btnGoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time and held in finals so the nested runnables capture the
				// message shown now.
				final float lat = geoMsgData.getLat();
				final float lon = geoMsgData.getLon();
				final String phoneId = geoMsgData.getSenderPhoneNum();
				
				Runnable mRunnable = new Runnable() {
					@Override
					public void run() {
						Runnable rNavi = new Runnable()
						{
							@Override
							public void run() 
							{
								// Falls back to the raw phone number when no friend name matches.
								String nickName = GotchaDataManager.GetFriendNameByPhone(phoneId);
								if (nickName == null)
								{
									nickName = phoneId;
								}
								
								if(SettingsManager.getIsExternalGPS())
								{
									if (!BluetoothManager.CheckBTOn())
									{
										// The target is saved under poiLat, poiLon and mPOIName in
										// the "GpsPrompt" preferences before the Bluetooth prompt
										// opens with this view's layout id.
										SharedPreferences pref = activity.getSharedPreferences("GpsPrompt", Context.MODE_PRIVATE);
										pref.edit().putFloat("poiLat", lat).commit();
										pref.edit().putFloat("poiLon", lon).commit();
										pref.edit().putString("mPOIName", nickName).commit();

										((NaviKing)activity).showBluetoothSettingsPrompt(activity, R.layout.gotcha_sms_geo);
									}
									else
									{
										NaviManager naviMgr = NaviKing.naviManager;
										naviMgr.GoNaviPrepare(lat, lon, nickName, -1);
									}
								}
								else
								{
									TargetManager targetMgr = NaviKing.targetManager;
									boolean bGpsOpen = NaviKingUtils.CheckGPSOpen(activity);
									// The GPS settings prompt opens only when the target manager
									// cannot start and device GPS is off. Otherwise navigation is
									// prepared directly with the same arguments.
									if (!targetMgr.StartAvailable() && bGpsOpen == false &&
										(!SettingsManager.getIsExternalGPS() || !NaviKing.CheckBluetoothSDKVersion()))
									{
										SharedPreferences pref = activity.getSharedPreferences("GpsPrompt", Context.MODE_PRIVATE);
										pref.edit().putFloat("poiLat", lat).commit();
										pref.edit().putFloat("poiLon", lon).commit();
										pref.edit().putString("mPOIName", nickName).commit();
										
										((NaviKing)activity).showGPSSettingsPrompt(activity, R.layout.gotcha_sms_geo);
									}
									else
									{
										NaviManager naviMgr = NaviKing.naviManager;
										naviMgr.GoNaviPrepare(lat, lon, nickName, -1);
									}
								}
							}
						};
						
						// When car INS is enabled and its step has not been passed, the INS
						// setting view opens first and runs rNavi when it finishes. Otherwise
						// rNavi runs right away.
						boolean isINSEnable = SettingsManager.getNaviINS() == SettingsManager.CAR_NAVI_INS_ENABLE ? true : false;
						if(isINSEnable && !UINaviCarINSSetting.getPassStep()) {
							UINaviCarINSSetting ctrl = (UINaviCarINSSetting)SceneManager.getController(R.layout.navi_car_ins_setting);
							ctrl.setRunnableAfterSetting(rNavi);	//Start navigation once the INS setting view is done.
							SceneManager.showUIView(R.layout.navi_car_ins_setting);
						}
						else
							rNavi.run();
					}
				};
				
				// Without navigation rights, the lite-version check receives mRunnable to decide
				// whether it runs. With them, it runs on the UI thread.
				if(!(AuthManager.CheckNavigation())) {
					AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
				}
				else
				{
					activity.runOnUiThread(mRunnable);
				}
				
			}
		});
		
		btnView.setOnClickListener(onBtnViewMap);
	}

	private void showSMS() 
	{
		userId = geoMsgData.getSenderPhoneNum();
		// The checked id is used for the name lookup, while the raw number is used for the
		// FriendInfo lookup and the fallback name.
		String checkedId = GotchaDataManager.checkUserId(userId);
		nickName = GotchaDataManager.getFriendNameByPhoneID(checkedId);
		subTitle = String.valueOf(geoMsgData.getReceiveTime());
		// Literal "%0d%0a" sequences in the stored text become line breaks, so "A%0d%0aB" shows on
		// two lines.
		smsBody = geoMsgData.getMsg().replace("%0d%0a", "\n");
		userInfo = GotchaDataManager.findFriendInfoByID(userId);
		
		if (nickName == null)
			nickName = userId;
		
		subTitle = getCurrentTimeFormat(subTitle);
		
		imgAvatar.setImageDrawable(defaultAvatar);
		if (userInfo != null) {
			if (userInfo.getHeadshot() != null) {
				
				// The headshot is held as Base64 text. It is decoded to bytes and then to a
				// bitmap.
				byte[] imgData = Base64.decode(new String(userInfo.getHeadshot()));
				Bitmap bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				imgAvatar.setImageBitmap(bm);
			}
		}

		Log.v("GotchaSms", "UserId:" + userId + "\nUserId2" + checkedId + "\nSubTitle" + subTitle + "\nAvatar :" + (imgAvatar != null ? "true" : "false"));
		
		txtNick.setText(nickName);
		txtSubTitle.setText(subTitle);
		txtBody.setText(smsBody);
	}
	
	/**
	 * Parses the millisecond string, so non-numeric text throws NumberFormatException. Time months
	 * start at 0, hence +1. The year goes in as a String so MessageFormat adds no grouping
	 * separator, and the minute is padded by String.format (5 becomes "05") while the hour is not.
	 */
	private String getCurrentTimeFormat(String strMillisTime)
	{
		long millisTime = Long.parseLong(strMillisTime);
		Time t = new Time();
		t.set(millisTime);
		return MessageFormat.format(
				"{0}/{1}/{2} {3}:{4}", 
				String.valueOf(t.year),
				t.month + 1,
				t.monthDay,
				t.hour,
				String.format("%02d", t.minute));
	}
	
	/**
	 * selIndex is the database entry id taken from the list row's tag, not a list position. The
	 * delete button passes it to removeEntry.
	 */
	public void setGeoMsgData(GeoMsgFileData data , int selIndex)
	{
		geoMsgData = data;
		mSelIndex = selIndex;
	}
	
	@Override
	protected void loadSubViews() {}

	@Override
	protected void onEnter() 
	{
		super.onEnter();
		Log.d("SMSGEO", "onEnter() isSMS" + isFromSMS +
				"; isList:" + isFromList +
				"; Res: " + resCurrentLayout);
		
		// The fields and views are rebuilt on every entry, so a new setGeoMsgData call is shown
		// the next time this view opens.
		showSMS();
		checkButton();
	}
	
	private void checkButton()
	{
		// Delete is offered only when the view was opened from the list. INVISIBLE keeps the
		// button's space in the layout.
		int isVisibility = View.VISIBLE;
		
		if (!isFromList)
			isVisibility = View.INVISIBLE;
		
		btnDel.setVisibility(isVisibility);
	}

	@Override
	protected void onExit() 
	{
		super.onExit();
	}
	
	/**
	 * Uses the nickName set by the last showSMS call as the map point's label.
	 */
	private View.OnClickListener onBtnViewMap =  new View.OnClickListener(){

		@Override
		public void onClick(View v) 
		{
			float mPosLat = geoMsgData.getLat();
			float mPosLon = geoMsgData.getLon();
			showMapDialog(mPosLat, mPosLon, nickName);
		}
		
		private void showMapDialog(float mPosLat, float mPosLon, String poi_name)
		{
			MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);

			mapDlg.clearCache();
			// setPosition takes the longitude first.
			mapDlg.setPosition(mPosLon, mPosLat);
			// Only the right soft key stays, labelled to close the dialog.
			mapDlg.mBtnLSK.setVisibility( View.INVISIBLE );
			mapDlg.mBtnRSK.setLabelString( activity.getString( R.string.close ));
			mapDlg.setTitle("座標簡訊");
			mapDlg.setPositionText(poi_name);
			SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};

	@Override
	protected void unloadSubViews() {}
	
	/**
	 * Marks whether this view was opened from the geo SMS list.
	 */
	public void setIsFromList(boolean fromList)
	{
		// A false value leaves resCurrentLayout as it was, so that case depends on
		// setCurrentLayout.
		if (fromList)
			resCurrentLayout = R.layout.gotcha_sms_geo_list;
		
		isFromList = fromList;
	}

	/**
	 * Marks whether this view was opened from an incoming SMS.
	 */
	public void setIsFromSMS(boolean fromSMS)
	{
		isFromSMS = fromSMS;
	}

	/**
	 * Sets the view to return to on back; -1 means the home view.
	 */
	public void setCurrentLayout(int currentViewLayoutResId)
	{
			Log.d("SMSGEO", "onSetCurrentLayout() Res: " + currentViewLayoutResId);
			
		// -1 maps to the home layout.
		if (currentViewLayoutResId == -1)
			resCurrentLayout = R.layout.home;
		else
			resCurrentLayout = currentViewLayoutResId;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
    	boolean handled = false;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {    		
    		// The back key runs the back button's listener only while that button is shown and
    		// enabled. The key is consumed either way.
    		if (btnBack.isShown() && !btnBack.isDisabled())
    		{
    			View.OnClickListener ClickListener = btnBack.getOnClickListener();
    			if ( ClickListener != null ){
    				ClickListener.onClick(btnBack);
    			}
    		}    		
    		handled = true;
    	}
    	else {
    		handled = super.onKeyPressed(keyCode, event);
    	}
    	
    	return handled;
    }
}
