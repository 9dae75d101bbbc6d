/*
 * Builds the settings menu screen as a grid of icon buttons, each of which logs an analytics click
 * event and then switches the scene to a settings layout or starts an action. init binds the home,
 * back and about header buttons and calls setGridView, which creates the button data and fills the
 * grid. The trip button may start a two-step web exchange: getPassFromWeb stores a pass code and
 * then chains into getLKUserFromWeb. Both steps go through the shared internet-connecting
 * controller and pass results through fields. The static ExecutePurchaseFollow opens the purchase
 * detail screen, sometimes behind an internet reminder dialog.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.model.CompositeButtonData;
import com.tortafen.model.LKUserDataResult;
import com.tortafen.model.PassCodeResult;
import com.tortafen.model.PurchaseData;
import com.tortafen.model.json.RegisterNaviKingInfo;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.info.UIFBLogin;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.ui.weblocation.UIInternetRemind;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.BaseGoogleAnalytics;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.MenuAdapter;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.web.WebAgent;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;
import java.util.HashMap;

public class UISettingMain extends UIControl {
	
	private static final String TAG = "UISettingMain";
	
	private CompositeButton btnHome, btnBack, btnAbout;
	/**
	 * Button data is held in fields so the list can be assembled conditionally and listeners can
	 * refer back to their own entry.
	 */
	private CompositeButtonData mBtnInternetData, mBtnExternalData, mBtnAroundData, mBtnCarNaviData, mBtnMapSettingData, mBtnUpdateData, mBtnFactoryData, mBtnTaipeiNews, mBtnTripData, mBtnHelpData, mBtnPurchaseData;
	/**
	 * Built once per instance and kept across onExit; the order of entries is the order shown in
	 * the grid.
	 */
	ArrayList<CompositeButtonData> namesList;
	/**
	 * Cleared in onExit, so the next setGridView looks the grid up again in the current view and
	 * attaches a new adapter.
	 */
	GridView mGridView;
	
	int mSelectedIndex = 0;
	
	public UISettingMain() {
		super();
	}
	
	public UISettingMain(Activity activity, int stubId) {
		super(activity, stubId);
	}

	/**
	 * Must run after the view exists, since every lookup goes through view.findViewById. All three
	 * header buttons share onClickListener, which tells them apart by identity.
	 */
	@Override
	protected void init() {
		
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnAbout = (CompositeButton) view.findViewById(R.id.btn_about);
		
		setGridView();
		
		btnHome.setOnClickListener(onClickListener);
		btnBack.setOnClickListener(onClickListener);
		btnAbout.setOnClickListener(onClickListener);
	}

	/**
	 * The button data objects are created again on every call, but namesList is filled only while
	 * it is null, so the grid keeps the entries from the first call.
	 */
	public void setGridView() {
		
		// Every entry passes the same icon resource twice, plus -1 and false; only the label, icon
		// and click listener differ between buttons.
		mBtnInternetData = new CompositeButtonData(
				activity.getString(R.string.setting_main_internet), 
				R.drawable.icon_middle_locating_off,
				R.drawable.icon_middle_locating_off, 
				-1, 
				false, 
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
						
						// The analytics event is sent before navigation, so a click is counted
						// even if the target screen fails to open.
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_internetdata, null, null);
						
						SceneManager.setUIView(R.layout.gps_internet_setting);
					}
				});
        
		mBtnExternalData = new CompositeButtonData(
        		activity.getString(R.string.setting_main_external_gps), 
        		R.drawable.icon_middle_gps_off,
        		R.drawable.icon_middle_gps_off, 
        		-1, 
        		false,
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
						
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_externaldata, null, null);
						
						SceneManager.setUIView(R.layout.external_gps_setting);
					}
				});
        
        mBtnAroundData = new CompositeButtonData(
        		activity.getString(R.string.setting_main_around_dst), 
        		R.drawable.icon_middle_distance_off,
        		R.drawable.icon_middle_distance_off, 
        		-1, 
        		false,
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
						
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_arounddata, null, null);
						
						SceneManager.setUIView(R.layout.around_dst_setting);
					}
				});
        
        mBtnCarNaviData = new CompositeButtonData(
        		activity.getString(R.string.setting_main_car_navi), 
        		R.drawable.icon_middle_carnav_off,
        		R.drawable.icon_middle_carnav_off, 
        		-1, 
        		false,
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
						
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_carnavidata, null, null);
						
						SceneManager.setUIView(R.layout.car_navi_setting);
					}
				});
        
        mBtnMapSettingData = new CompositeButtonData(
        		activity.getString(R.string.setting_main_map_setting), 
        		R.drawable.icon_middle_mapset_off,
        		R.drawable.icon_middle_mapset_off, 
        		-1, 
        		false,
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
						
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_mapsettingdata, null, null);
						
						SceneManager.setUIView(R.layout.navi_map_setting);
					}
				});
        
        mBtnHelpData = new CompositeButtonData(
        		activity.getString(R.string.operation_help_switch_name), 
        		R.drawable.icon_middle_tips_off,
        		R.drawable.icon_middle_tips_off, 
        		-1, 
        		false,
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
						
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_helpdata, null, null);
						
						@SuppressWarnings("unused")
						int index = namesList.indexOf(mBtnHelpData);
						SceneManager.setUIView(R.layout.operation_help_switch);
					}
				});
        
        mBtnUpdateData = new CompositeButtonData(
        		activity.getString(R.string.version_update_check_name), 
        		R.drawable.icon_middle_update_off,
        		R.drawable.icon_middle_update_off, 
        		-1, 
        		false,
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
						
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_updatedata, null, null);
						
						SceneManager.setUIView(R.layout.version_update_check);
					}
				});
        
        mBtnFactoryData = new CompositeButtonData(
        		activity.getString(R.string.factory_setting_confirm_name), 
        		R.drawable.icon_middle_default_off,
        		R.drawable.icon_middle_default_off, 
        		-1, 
        		false,
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
						
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_factorydata, null, null);
						
						SceneManager.setUIView(R.layout.factory_setting_confirm);
					}
				});
        
        mBtnTripData = new CompositeButtonData(
        		activity.getString(R.string.setting_trip_name), 
        		R.drawable.icon_middle_member_off,
        		R.drawable.icon_middle_member_off, 
        		-1, 
        		false,
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
						
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_tripdata, null, null);
						
						
						// The trip feature needs API level FROYO or higher; older systems get only
						// an explanatory dialog.
						if(Utils.GetSdkVersion() >= Build.VERSION_CODES.FROYO) { 
							String m_FacebookId = SettingsManager.GetFBLogInId(activity);
							// A non-empty stored Facebook id counts as logged in; a null or empty
							// id sends the user to the login screen instead.
							if (m_FacebookId != null && m_FacebookId.length() > 0) {
								// When online, a fresh pass code and user data are fetched first.
								// Offline, the confirm screen opens directly, without refreshed
								// data.
								if(Utils.IsNetworkConnected(activity)) {
									getPassFromWeb();
								} else {
									SceneManager.setUIView(R.layout.trip_setting_confirm);
								}
							} else {
								UIFBLogin controller = (UIFBLogin) SceneManager.getController(R.layout.info_fb_login);
								// Records settings as the caller before the login screen is shown.
								UIFBLogin.setCallActive(UIFBLogin.ACTIVE_SEETING);
								SceneManager.setUIView(R.layout.info_fb_login);
							}
						} else {
							// Back-style dialog whose negative button only dismisses it.
							final UIMessage msgDialog = new UIMessage(activity, UIMessage.DIALOG_BACK);
							msgDialog.setMessageTitle(activity.getString(R.string.setting_trip_name));
							msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support) ,Gravity.CENTER);
							msgDialog.setNegativeButtonListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									msgDialog.dismiss();
								}
							});
							msgDialog.show();
						}
					}
				});

        
        mBtnPurchaseData = new CompositeButtonData(
        		activity.getString(R.string.setting_purchase_name),
        		R.drawable.icon_middle_addon_off,
        		R.drawable.icon_middle_addon_off, 
        		-1,
        		false,
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
					
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_purchasedata, null, null);
						
						// Passes this screen's layout so the purchase detail screen is told which
						// layout started it.
						ExecutePurchaseFollow(R.layout.setting_main);
					}	
				});
        
        
        mBtnTaipeiNews = new CompositeButtonData(
        		"台北市公告", 
        		R.drawable.icon_middle_announce_off,
        		R.drawable.icon_middle_announce_off, 
        		-1, 
        		false,
				new OnClickListener() {
					@Override
					public void onClick(View btn) {
						
						BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
								R.string.ga_category_settings, R.string.ga_action_taipeinews, null, null);
						
						// Opens the announcement page in an external viewer through the
						// application's singleton activity.
						Intent intent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("http://www.navi-portal.example/member/tpgovinfo.html"));
						NaviKing.getInstance().startActivity(intent);
						
					}
		
				});
        // Guarded so the list is built only once, even though setGridView runs on every init.
        if (namesList == null) {
        		namesList = new ArrayList<CompositeButtonData>();
			
            boolean isShowPurchaseButton;
            // The purchase entry is hidden if any one of these device or version checks is true,
            // and shown only when all are false.
            if (VRUtils.IsNotShowVR(activity) ||
                    (DeviceHelper.IsTryWinVersion(activity) &&
                    DeviceHelper.IsTryWinDevice(activity)) ||
                    DeviceHelper.IsSamsungVersion(activity) ||
                    DeviceHelper.IsChtITSVersion(activity) ||
                    AuthManager.CheckVersion(2) ||
                    AuthManager.CheckVersion(13)) {
                isShowPurchaseButton = false;
			} else {
                isShowPurchaseButton = true;
			}
            
			// With the purchase entry shown there are 11 entries, and purchase sits at index 8,
			// between factory reset and trip. When hidden there are 10, and trip moves to index 8.
			namesList.add(mBtnInternetData);
            namesList.add(mBtnExternalData);
            namesList.add(mBtnAroundData);
            namesList.add(mBtnCarNaviData);
			namesList.add(mBtnMapSettingData);
			namesList.add(mBtnHelpData);
            namesList.add(mBtnUpdateData);
            namesList.add(mBtnFactoryData);
            if (isShowPurchaseButton) {
            		namesList.add(mBtnPurchaseData);
            }
            namesList.add(mBtnTripData);
            namesList.add(mBtnTaipeiNews);
        }
        
        // The adapter is attached only when the grid reference is null, which happens on first
        // load and after each onExit.
        if (mGridView == null) {
        		mGridView = (GridView) view.findViewById(R.id.gridview);
        		mGridView.setAdapter(new MenuAdapter(this.activity, namesList));
        }   
	}
	
	/**
	 * Static so other screens can start the same purchase flow, passing their own layout ID as the
	 * active layout.
	 */
	public static void ExecutePurchaseFollow(final int activerLayoutID){
		// When CheckVersion(0) is true, the internet reminder is skipped regardless of the tip
		// setting.
		boolean bNormal = AuthManager.CheckVersion(0);
		final HashMap<Integer, PurchaseData> mPurchaseDatas = PurchaseManager.getPurchaseDatas(SceneManager.getActivity());
		
		// Does nothing when the purchase map is null. Otherwise it hands the entry stored under
		// key 0 to the detail controller, if that controller exists, and then shows the detail
		// screen.
		final Runnable nextLayoutRunnable = new Runnable(){
			@Override
			public void run() {
				if(mPurchaseDatas != null){
					UIPurchaseDetail ctrl = (UIPurchaseDetail) SceneManager.getController(R.layout.setting_purchase_detail);
		        	if(ctrl != null){
		        		ctrl.setPurchaseData( mPurchaseDatas.get(0));
		        		ctrl.setActiverLayoutID(activerLayoutID);
		        	}
		        	SceneManager.setUIView(R.layout.setting_purchase_detail);
				}
			}
		};
		
		// The reminder appears only when the tip setting equals INTERNET_TIP_ENABLE and bNormal is
		// false. Every other case goes straight to the detail screen.
		if(SettingsManager.getInternetTip() != SettingsManager.INTERNET_TIP_ENABLE || bNormal){
			nextLayoutRunnable.run();
		}else{
			final UIInternetRemind ctrl = (UIInternetRemind)SceneManager.getController(R.layout.weblocation_internet_remind);
			// On confirm, the checkbox state is saved and the reminder is hidden before the detail
			// screen opens, so the reminder does not stay layered over it.
			ctrl.setConfirmListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UIInternetRemind.SaveCheckDiableOption(ctrl.getChecked());
					SceneManager.hideUIView(R.layout.weblocation_internet_remind);
					nextLayoutRunnable.run();
				}
			});
			SceneManager.showUIView(R.layout.weblocation_internet_remind); 
		}
	}

	@Override
	protected void loadSubViews() {}
	
	@Override
	protected void unloadSubViews() {}
	
	@Override
	protected void onEnter() {
		super.onEnter();
	}
	
	@Override
	protected void onExit() {
		super.onExit();
		// Forces setGridView to re-fetch the grid and set a new adapter the next time this screen
		// is entered.
		mGridView = null;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// Back and menu keys reuse the header buttons' listeners, so they behave exactly like
		// tapping back or about. Both return true to mark the key as consumed; other keys fall
		// through to the base class.
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			OnClickListener ClickListener = btnAbout.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnAbout);
			}
		} else {
			result = super.onKeyPressed(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Shared by the three header buttons. A view that matches none of them leaves layoutID at -1,
	 * which is still passed to setUIView.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int layoutID = -1;
			if (v.equals(btnHome) || v.equals(btnBack)) {
				// PND devices return to the navigation menu instead of the home screen.
				layoutID = R.layout.home;
				if (DeviceHelper.IsPNDDevice(activity))
					layoutID = R.layout.navi_menu;
			} else if (v.equals(btnAbout)) {
				BaseGoogleAnalytics.setGaClickEvent(UISettingMain.this.activity, 
						R.string.ga_category_settings, R.string.ga_action_about, null, null);
				layoutID = R.layout.system_info;
			}
			SceneManager.setUIView(layoutID);
		}
	};
	
	/**
	 * Carry results from each request's Exec runnable to its postExec runnable, since the
	 * runnables cannot return values.
	 */
	PassCodeResult mPassCodeResult = null;
	LKUserDataResult mLKUserDataResult = null;
	
	/**
	 * Hands three runnables to the connecting controller: Exec performs the request, postExec
	 * handles the result, and cancel hides the connecting screen. setRunnables must be called
	 * before start.
	 */
	void getPassFromWeb() {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		
		//initialization connection.
		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				// Reset first, so an attempt with no id or a null reply leaves null behind rather
				// than a result from an earlier attempt.
				mPassCodeResult = null;
				
				String m_FacebookId = SettingsManager.GetFBLogInId(activity);
				if (m_FacebookId != null && m_FacebookId.length() > 0) {
					mPassCodeResult =  WebAgent.PassCode.getPassFromFB(activity, m_FacebookId);
				}
			}
		};
		
		//operates the recived infomations, including store to db, layout updates.
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (DebugHelper.checkOpen())
					Log.v("UISettingMain", "postExec");
				// A null result produces no message and no navigation.
				if (mPassCodeResult != null) {
					final int resultCode = mPassCodeResult.getErrorCode();
					switch (resultCode) {
						// Error code 1 is treated as success; every other code shows the
						// connection-failed message.
						case 1:
							SettingsManager.Member.setGetPass(activity, mPassCodeResult.getPassCode());
							SettingsManager.Member.setUserInfoLastUpdata(activity, Utility.getTimeMillis());
							// The second request starts only after the pass code is saved, because
							// getLKUserFromWeb reads it back from SettingsManager.
							getLKUserFromWeb();
							break;
							
						default:
							// The failure message is posted through runOnUiThread so it is shown
							// on the UI thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webConn.showConnFailedMsg();
								}
							});
							break;
					}
				}
			}
		};
		
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
	
	/**
	 * Second step of the trip flow. It reuses the same connecting controller and reads the pass
	 * code stored by getPassFromWeb.
	 */
	void getLKUserFromWeb() {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		
		//initialization connection.
		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				if (DebugHelper.checkOpen())
					Log.v("UISettingMain", "Exec");
				// Sends an empty parameter array, and the literal 9 is passed through unchanged.
				String[] paras = {};
				RegisterNaviKingInfo info = new RegisterNaviKingInfo(
						SettingsManager.Member.getGetPass(activity),
						9,
						paras);
				mLKUserDataResult = WebAgent.Register.getLKUserData(activity, info); 
			}
		};
		
		//operates the recived infomations, including store to db, layout updates.
		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mLKUserDataResult != null) {
					final int resultCode = mLKUserDataResult.getErrorCode();
					switch( resultCode ){
						// On success, the user info, update time and cached name are stored. The
						// result is then handed to the trip confirm controller before its screen
						// is shown, so the screen has data to display.
						case 1:
							SettingsManager.Member.setUserInfo(activity, mLKUserDataResult.getResultString());	//store user info.
							SettingsManager.Member.setUserInfoLastUpdata(activity, Utility.getTimeMillis());	//store user info last update time.
							SettingsManager.Member.setCacheUserName(activity, mLKUserDataResult.getUserName());	//store cached user name.
							UITripSettingConfirm ctrl = (UITripSettingConfirm)SceneManager.getController(R.layout.trip_setting_confirm);
							ctrl.setLKUserDataResult(mLKUserDataResult);
							SceneManager.setUIView(R.layout.trip_setting_confirm);
							break;
	
						default:
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webConn.showConnFailedMsg();
								}
							});
							break;
					}
				}
			}
		};
		
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	/**
	 * Supplies the page label used for this screen's analytics tracking.
	 */
	@Override
	protected String getKeyInActivityLabel() {
		return activity.getString(R.string.ga_page_settings);
	}
}
