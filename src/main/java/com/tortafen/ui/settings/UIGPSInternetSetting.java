/*
 * Lets the user choose when GPS satellites and internet-based services run. Each choice is saved
 * through SettingsManager, and LocationEngine is told to start or stop the matching work. init
 * looks up the widgets and attaches the anonymous listeners. onEnter then copies the stored
 * settings into the selector and check boxes, and each listener writes back to SettingsManager
 * when its widget changes. activeGroupId remembers which header/footer button arrangement is
 * shown, so onEnter can reapply it on later visits. The Back key reuses the Back button's
 * listener.
 */
package com.tortafen.ui.settings;

import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.BluetoothManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UIGPSInternetSetting extends UIControl {
	/**
	 * Stored setting codes: 0 means auto/off and 1 means full-time. The satellite codes also serve
	 * as indexes into the satellite string array, so entry 0 must be the auto text and entry 1 the
	 * full-time text.
	 */
	private static final int SATELLITE_AUTO_ONOFF = 0;
	private static final int INTERNET_OFF = 0;
	private static final int INTERNET_FULLTIME = 1;
	private static final int SATELLITE_FULLTIME = 1;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnNext;
	private TextSelector selectorSattlelite;
	private CheckBox mCheckWeather;
	private CheckBox mCheckGuidebook;
	private CheckBox mCheckCoupon;
	private CheckBox mCheckUpdate;
	/**
	 * -1 means no arrangement has been chosen yet; onEnter leaves button visibility untouched
	 * until one is set.
	 */
	private int activeGroupId = -1;

	private View.OnClickListener onBtnHome = new View.OnClickListener() {

		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	private View.OnClickListener onBtnBack = new View.OnClickListener() {

		public void onClick(View v) {
			SceneManager.setUIView(R.layout.setting_main);
		}
	};
	private View.OnClickListener onBtnNext = new View.OnClickListener() {

		// Switches to the Back/Home footer first, so the arrangement is already recorded if the
		// user comes back to this screen later.
		public void onClick(View v) {
			setActiveGroupId(R.id.internet_header_footer_back);
			int first_auto = SettingsManager.getNaviTMC();
			if(first_auto == -1)//第一次使用直接導入流量即時資訊初始歷史資料選單
			{
				// The new Handler is bound to the thread running this click, so the switch to the
				// traffic-information screen runs after this listener returns rather than inside
				// it.
				Handler handler = new Handler();
				handler.post( new Runnable()
			    {
			        public void run()
			        {
			        	UINaviMapTMC TMC = (UINaviMapTMC) SceneManager.getController(R.layout.navi_map_tmc);
			        	TMC.SetSystemFirstUse(true);
			        	SceneManager.setUIView(R.layout.navi_map_tmc);
			        }
			    });
			}
		}
	};

	/**
	 * Only content changes matter here; the left and right arrow clicks are deliberately empty.
	 */
	private TextSelector.TextSelectorEventListener selectSatellite = new TextSelector.TextSelectorEventListener() {

		public void onTextRightClick() {
		}

		public void onTextLeftClick() {
		}

		public void OnTextContentChanged(int index, CharSequence originalValue, CharSequence newValue) {
			// Matching is done on the displayed text, not on index. A value equal to neither entry
			// 0 nor entry 1 changes no setting and posts no message.
			String[] arry = activity.getResources().getStringArray(R.array.gps_internet_setting_satellite);
			if (newValue != null) {
				if (newValue.equals(arry[SATELLITE_AUTO_ONOFF])) {// Auto On/Off
					SettingsManager.setGPSSatellite(SATELLITE_AUTO_ONOFF);
					LocationEngine.postMessage(new int[] { LocationEngine.MSG_CLOSE_GPS, LocationEngine.SETTING_GPS });// Auto off
				} else if (newValue.equals(arry[SATELLITE_FULLTIME])) {// Full time on
					SettingsManager.setGPSSatellite(SATELLITE_FULLTIME);
					LocationEngine.postMessage(new int[] { LocationEngine.MSG_OPEN_GPS, LocationEngine.SETTING_GPS });// full on
					// With an external GPS and a supported Bluetooth SDK, only the Bluetooth state
					// is checked, and the user is prompted if Bluetooth is off. Otherwise the
					// device's own GPS is checked instead.
					if (SettingsManager.getIsExternalGPS() && NaviKing.CheckBluetoothSDKVersion()){
						if (BluetoothManager.CheckBTOn() != true)
						{
							((NaviKing) activity).showBluetoothSettingsPrompt(activity,R.layout.gps_internet_setting);
						}
					}else
					{
						// The device GPS settings prompt opens only when location is off. Either
						// prompt is told to return to this settings layout.
						boolean bGpsOpen = NaviKingUtils.CheckGPSOpen(activity);
						if ((bGpsOpen == false) && !(SettingsManager.getIsExternalGPS() && NaviKing.CheckBluetoothSDKVersion()))
							((NaviKing) activity).showGPSSettingsPrompt(activity, R.layout.gps_internet_setting);
					}
				}
			}
		}
	};

	/**
	 * The weather box drives the shared GPS-internet setting. Ticking it stores full-time and
	 * starts both internet positioning and weather updates; unticking stores off and stops both.
	 */
	private CheckBox.CheckBoxEventListener checkWeather = new CheckBox.CheckBoxEventListener() {

		public void OnCheckStateChanged(CheckBox view, boolean checked) {
			// A null view means the event is ignored and nothing is saved.
			if (view != null) {
				if (checked) {
					SettingsManager.setGPSInternet(INTERNET_FULLTIME);
					LocationEngine.postMessage(new int[] { LocationEngine.MSG_START_GET_INTERENT_POSITION });
					LocationEngine.postMessage(new int[] { LocationEngine.MSG_START_WEATHER_UPDATE });
				} else if (!checked) {
					SettingsManager.setGPSInternet(INTERNET_OFF);
					LocationEngine.postMessage(new int[] { LocationEngine.MSG_STOP_GET_INTERENT_POSITION });
					LocationEngine.postMessage(new int[] { LocationEngine.MSG_STOP_WEATHER_UPDATE });
				}
			}
		}
	};

	/**
	 * The guidebook, coupon and update boxes only store their on/off constants and send no
	 * LocationEngine messages.
	 */
	private CheckBox.CheckBoxEventListener checkGuidebook = new CheckBox.CheckBoxEventListener() {

		public void OnCheckStateChanged(CheckBox view, boolean checked) {
			if (view != null) {
				if (checked) {
					SettingsManager.setCheckGuidebook(SettingsManager.CHECK_GUIDEBOOK_ON);
				} else if (!checked) {
					SettingsManager.setCheckGuidebook(SettingsManager.CHECK_GUIDEBOOK_OFF);
				}
			}
		}
	};

	private CheckBox.CheckBoxEventListener checkCoupon = new CheckBox.CheckBoxEventListener() {

		public void OnCheckStateChanged(CheckBox view, boolean checked) {
			if (view != null) {
				if (checked) {
					SettingsManager.setCheckCoupon(SettingsManager.CHECK_COUPON_ON);
				} else if (!checked) {
					SettingsManager.setCheckCoupon(SettingsManager.CHECK_COUPON_OFF);
				}
			}
		}
	};

	private CheckBox.CheckBoxEventListener checkUpdate = new CheckBox.CheckBoxEventListener() {

		public void OnCheckStateChanged(CheckBox view, boolean checked) {
			if (view != null) {
				if (checked) {
					SettingsManager.setCheckUpdate(SettingsManager.CHECK_UPDATE_ON);
				} else if (!checked) {
					SettingsManager.setCheckUpdate(SettingsManager.CHECK_UPDATE_OFF);
				}
			}
		}
	};

	/**
	 * Must run before onEnter or setActiveGroupId, because both dereference the widget fields
	 * assigned here.
	 */
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.internet_btn_back);
		mBtnNext = (CompositeButton) view.findViewById(R.id.internet_btn_next);
		mCheckWeather = (CheckBox) view.findViewById(R.id.internet_checkbox_weather);
		mCheckGuidebook = (CheckBox) view.findViewById(R.id.internet_checkbox_guidebook);
		mCheckCoupon = (CheckBox) view.findViewById(R.id.internet_checkbox_coupon);
		mCheckUpdate = (CheckBox) view.findViewById(R.id.internet_checkbox_update);
		selectorSattlelite = (TextSelector) view.findViewById(R.id.internet_selector_satellite);

		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
		mBtnNext.setOnClickListener(onBtnNext);
		selectorSattlelite.setTextSelectorEventListener(selectSatellite);
		mCheckWeather.setCheckBoxEventListener(checkWeather);
		mCheckGuidebook.setCheckBoxEventListener(checkGuidebook);
		mCheckCoupon.setCheckBoxEventListener(checkCoupon);
		mCheckUpdate.setCheckBoxEventListener(checkUpdate);
	}

	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		// Any stored value other than 0 selects entry 1 (full time). For example, a stored 1 gives
		// index 1, and a stored 0 gives index 0.
		int gpsSatellite = SettingsManager.getGPSSatellite();
		if (gpsSatellite == SATELLITE_AUTO_ONOFF) {
			selectorSattlelite.setTextContent(0);
		} else {
			selectorSattlelite.setTextContent(1);
		}

		int weather = SettingsManager.getGPSInternet();
		int guidebook = SettingsManager.getCheckGuidebook();
		int coupon = SettingsManager.getCheckCoupon();
		int update = SettingsManager.getCheckUpdate();

		// Each box is unchecked only for a stored 0; any other stored value shows it as checked.
		if (weather == INTERNET_OFF) {
			mCheckWeather.setChecked(false);
		} else {
			mCheckWeather.setChecked(true);
		}
		if (guidebook == INTERNET_OFF) {
			mCheckGuidebook.setChecked(false);
		} else {
			mCheckGuidebook.setChecked(true);
		}
		if (coupon == INTERNET_OFF) {
			mCheckCoupon.setChecked(false);
		} else {
			mCheckCoupon.setChecked(true);
		}
		if (update == INTERNET_OFF) {
			mCheckUpdate.setChecked(false);
		} else {
			mCheckUpdate.setChecked(true);
		}

		// Reapplies the remembered footer arrangement, because the widgets may have been
		// reinitialised since it was chosen.
		if (activeGroupId != -1) {
			UIGPSInternetSetting.this.setActiveGroupId(activeGroupId);
		}
	}

	@Override
	protected void onExit() {
	}

	protected void unloadSubViews() {
	}

	public int getActiveGroupId() {
		return activeGroupId;
	}

	/**
	 * The id is stored even when it matches neither case; visibility then stays as it was. The
	 * Next arrangement hides Home with INVISIBLE and keeps its space, while the Back arrangement
	 * removes Next with GONE.
	 */
	public void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;
		switch (activeGroupId) {
		case R.id.internet_header_footer_back:
			mBtnHome.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.GONE);
			mBtnBack.setVisibility(View.VISIBLE);
			break;
		case R.id.internet_header_footer_next:
			mBtnHome.setVisibility(View.INVISIBLE);
			mBtnNext.setVisibility(View.VISIBLE);
			mBtnBack.setVisibility(View.GONE);
			break;
		}
	}

	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// The Back key acts exactly like tapping the Back button, which goes to the main settings
		// screen, and always consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.internet_btn_back);
			View.OnClickListener ClickListener = (View.OnClickListener) btnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}
			return true;
		} else {
			return super.onKeyPressed(keyCode, event);
		}
	}
}
