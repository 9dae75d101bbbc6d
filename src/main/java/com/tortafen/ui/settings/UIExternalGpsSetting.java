/*
 * Settings screen for choosing the GPS provider and an external Bluetooth GPS device. On entry it
 * shows only a hint unless the Bluetooth SDK check passes; otherwise it fills the provider
 * selector from stored state and the device selector from the Bluetooth device map (name keys,
 * address values). Ticking the checkbox checks the stored address on a background thread behind a
 * static progress dialog, which the back key can close. Changes set isChange, and leaving via home
 * or back runs CheckRouting, which restarts GPS with LocationEngine messages before navigating;
 * onExit also restarts GPS unless rotate() was called first.
 */
package com.tortafen.ui.settings;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.BluetoothManager;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

import java.util.HashMap;

public class UIExternalGpsSetting extends UIControl {

	private static final String TAG = "UIExternalGPS";

	private TextSelector mGPSProvider;

	private TextSelector mSelectorExGPS;

	private CheckBox mCheckBoxBT;

	private CompositeButton mBtnHome;

	private CompositeButton mBtnBack;

	private TextView mHint;

	private LinearLayout mSettingGroup;

	/**
	 * Stored external GPS address, read in findDevice to preselect its device name.
	 */
	private String preferDeviceAddr = "";

	/**
	 * Device name matched to preferDeviceAddr; keeps its previous value when no address matches.
	 */
	private String preferDeviceName = "";

	/**
	 * Set by a device selection, a checkbox change or a single detected device whose address
	 * differs from the stored one; cleared in onEnter and read by CheckRouting to decide whether
	 * GPS must be restarted.
	 */
	private boolean isChange = false;
	/**
	 * Set when the checkbox is ticked while Bluetooth is off, so that the next tick with Bluetooth
	 * on rescans before checking devices.
	 */
	private boolean needSearch = false;

	/**
	 * Map from device name to address; findDevice fills it only while it is null, so it is reused
	 * for the life of this screen object.
	 */
	private HashMap<String, String> device;
	private boolean bSupportNeamPasring = false;

	/**
	 * Static so the background check, its UI-thread callback and onKeyPressed share it; non-null
	 * means a device check is in progress.
	 */
	private static ProgressDialog dialog = null;

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void init() {
		findViews();
		setListener();
		bSupportNeamPasring = MyLocationManager.IsSupportNMEA();
		// Without NMEA support the provider is forced to 1, the same value onEnter shows and
		// handleClickSetting restores.
		if (!bSupportNeamPasring)
		{
			SettingsManager.SetGPSProviderState(NaviKing.getInstance(), 1);
		}
	}

	private void setListener() {

		mBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Only when the settings group was shown can anything have changed, so only then
				// does CheckRouting get a chance to restart GPS.
				if (NaviKing.CheckBluetoothSDKVersion()) {
					CheckRouting(R.layout.home);
				} else {
					SceneManager.setUIView(R.layout.home);
				}
			}

		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (NaviKing.CheckBluetoothSDKVersion()) {
					CheckRouting(R.layout.setting_main);
				} else {
					SceneManager.setUIView(R.layout.setting_main);
				}

			}

		});

		mSelectorExGPS.setTextSelectorEventListener(selectGpsMode);
		mGPSProvider.setTextSelectorEventListener(selectProvider);
		mCheckBoxBT.setCheckBoxEventListener(checkBoxListener);
	}

	private void findViews() {

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);

		mGPSProvider = (TextSelector) view
				.findViewById(R.id.selector_gps_provider);

		mSelectorExGPS = (TextSelector) view
				.findViewById(R.id.selector_external_gps);

		mCheckBoxBT = (CheckBox) view
				.findViewById(R.id.checkbox_using_external_gps);

		mHint = (TextView) view.findViewById(R.id.hint_exgps_not_support);
		mSettingGroup = (LinearLayout) view.findViewById(R.id.exgps_setting_group);
	}

	/**
	 * Last index reported by the provider selector; handleClickSetting is what persists it.
	 */
	private int mCurrentGPSProviderValue = 0;

	// external GPS device select listener
	private TextSelector.TextSelectorEventListener selectGpsMode = new TextSelector.TextSelectorEventListener() {

		@Override

		public void onTextLeftClick() {

		}

		@Override
		public void onTextRightClick() {

		}

		@Override
		public void OnTextContentChanged(int CurrentTextIndex,
				CharSequence OldText, CharSequence NewText) {
			// Finds the chosen name's address by index; this relies on keySet() and values() of
			// the unchanged HashMap iterating in the same order, so names[i] pairs with addrs[i].
			if (NewText != null && !OldText.equals(NewText)) {
				isChange = true;
				String name = (String) NewText;

				Object[] addrs = device.values().toArray();
				Object[] names = device.keySet().toArray();
				for (int i = 0; i < addrs.length; i++) {
					if (((String) names[i]).equals(name)) {
						String addr = (String) addrs[i];
						SettingsManager.setExternalGPSAddr(addr);
						break;
					}
				}
			}
		}
	};

	// gps provider select listener

	private TextSelector.TextSelectorEventListener selectProvider = new TextSelector.TextSelectorEventListener() {

		@Override
		public void onTextLeftClick() {
			Log.v(TAG, "Click Left");
			handleClickSetting();
		}

		@Override
		public void onTextRightClick() {
			Log.v(TAG, "Click Right");
			handleClickSetting();
		}

		@Override
		public void OnTextContentChanged(int CurrentTextIndex,
				CharSequence OldText, CharSequence NewText) {
			mCurrentGPSProviderValue = CurrentTextIndex;
		}

	};

	private CheckBox.CheckBoxEventListener checkBoxListener = new CheckBox.CheckBoxEventListener() {
		@Override
		public void OnCheckStateChanged(CheckBox view, boolean isChecked) {

			isChange = true;

			// Turning the checkbox off needs no device check and only clears the setting in the
			// final else branch.
			if (view != null && isChecked) {
				// With Bluetooth off the user is prompted and the box is put back unchecked, since
				// no device can be verified yet.
				if (!BluetoothManager.CheckBTOn()) {
					((NaviKing)activity).showBluetoothSettingsPrompt(activity,
							R.layout.external_gps_setting);
					
					mCheckBoxBT.setChecked(false, false);
					SettingsManager.setIsExternalGPS(false);
					needSearch = true;
				} else {
					if(needSearch){
						needSearch = false;
						findDevice();
					}
					// No device map, or an empty one, leaves nothing to connect to, so the tick is
					// reverted with the error toast.
					if (device == null) {
						mCheckBoxBT.setChecked(false, false);
						Toast.makeText(
								activity,
								activity
										.getResources()
										.getString(
												R.string.external_gps_device_connecting_checked_error),
								Toast.LENGTH_SHORT).show();
					} else if (device.size() == 0) {

						mCheckBoxBT.setChecked(false, false);
						Toast.makeText(
								activity,
								activity
										.getResources()
										.getString(
												R.string.external_gps_device_connecting_checked_error),
								Toast.LENGTH_SHORT).show();

					} else {

						
						dialog = ProgressDialog
								.show(activity,
										"",
										activity.getString(R.string.external_gps_device_connecting_checked),
										true);

						// The device check runs off the UI thread; its result is posted back to
						// update the setting, checkbox and toast, even when the back key has
						// already closed the dialog.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final Boolean isEnable = BluetoothManager
										.CheckDeviceState(SettingsManager
												.getExternalGPSAddr());
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// the dialog may already be closed by the back key
										if (dialog != null) {
											dialog.dismiss();
											dialog = null;
										}
										SettingsManager
												.setIsExternalGPS(isEnable);
										mCheckBoxBT.setChecked(isEnable, false);
										if (isEnable) {
											Toast.makeText(
													activity,
													activity.getResources().getString(
														R.string.external_gps_device_connecting_checked_success),
														Toast.LENGTH_LONG)
														.show();

										} else {
											Toast.makeText(
													activity,
													activity
															.getResources()
															.getString(
																	R.string.external_gps_device_connecting_checked_error),
													Toast.LENGTH_SHORT).show();
										}
									}
								});

							}
						}).start();
					}
				}

			} else {
				SettingsManager.setIsExternalGPS(false);
			}

		}
	};

	@Override
	protected void onEnter() {
		super.onEnter();

		isChange = false;
		
		if (NaviKing.CheckBluetoothSDKVersion()){
			mHint.setVisibility(View.INVISIBLE);
			mSettingGroup.setVisibility(View.VISIBLE);

			boolean isCheck = SettingsManager.getIsExternalGPS();
			mCheckBoxBT.setChecked(isCheck, false);

			// 1 is the provider value used when NMEA is unsupported.
			int setValue = 1;

			if (MyLocationManager.IsSupportNMEA()) {
				setValue = SettingsManager.GetGPSProviderState(activity);
			}

			mGPSProvider.setTextContent(setValue);

			findDevice();
		}
		else
		{
			mHint.setVisibility(View.VISIBLE);
			mSettingGroup.setVisibility(View.INVISIBLE);
		}
	}

	private void findDevice() {

		// The Bluetooth scan happens only on the first call; later calls rebuild the selector from
		// the cached map.
		if (device == null) {
			BluetoothManager.FindBlueToothDevice();
			device = BluetoothManager.GetList();
		}

		if (device == null || device.size() == 0) {
			mSelectorExGPS.setStringList(activity.getResources().getTextArray(
					R.array.external_gps_not_detect));

		} else if (device != null) {
			Object[] valueList = device.keySet().toArray();
			CharSequence items[] = new CharSequence[valueList.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = (String) valueList[i];
			}

			mSelectorExGPS.setStringList(items);
			preferDeviceAddr = SettingsManager.getExternalGPSAddr();
			Object[] addrs = device.values().toArray();
			Object[] names = device.keySet().toArray();

			// Reverse lookup from the stored address to its name, using the same paired-order rule
			// as selectGpsMode.
			for (int i = 0; i < addrs.length; i++) {
				if (((String) addrs[i]).equals(preferDeviceAddr)) {
					preferDeviceName = (String) names[i];
					break;
				}
			}

			if (preferDeviceAddr != null)
				mSelectorExGPS.setTextContent(preferDeviceName);
			else if (preferDeviceAddr == null && device.size() != 0)
				mSelectorExGPS.setTextContent(preferDeviceName);
			else
				mSelectorExGPS.setStringList(activity.getResources()
						.getTextArray(R.array.external_gps_not_detect));

			// With exactly one device it is selected and saved automatically; isChange becomes
			// true only when its address differs from the stored one, so re-entering with the same
			// single device leaves it false.
			if (1 == device.size()) {
				String addr = (String) device.values().toArray()[0];
				String addrDefault = SettingsManager.getExternalGPSAddr();
				isChange = !(addr.equals(addrDefault));
				mSelectorExGPS.setTextContent(0);
				SettingsManager.setExternalGPSAddr(addr);
			}
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
		// A rotation marks bRotate, so that exit skips the GPS restart; the flag is cleared on
		// each exit.
		if(!bRotate)
			resetGPSStatus();
		bRotate = false;
	}

	/*
	 * ***TextView Event
	 */
	private void handleClickSetting() {
		// On NMEA devices the selector index is saved; otherwise the selector snaps back to 1 with
		// a toast.
		if (MyLocationManager.IsSupportNMEA()) {
			SettingsManager.SetGPSProviderState(NaviKing.getInstance(),
					mCurrentGPSProviderValue);
		}

		else {
			// GPS Provider just support v2.0.0
			mGPSProvider.setTextContent(1);
			Toast.makeText(NaviKing.getInstance(),
					activity.getString(R.string.external_gps_provider_just_support_v2_0_0),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean ret = false;
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK: {
			
			// close dialog

			if (dialog != null) {
				
				BluetoothManager.close();
				
				dialog.dismiss();
				dialog= null;
			}

			else { // 模擬mBtnBack被壓時的事件
				
				final CompositeButton btnBack = (CompositeButton) view
						.findViewById(R.id.btn_back);
				final View.OnClickListener ClickListener = btnBack
						.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			// Back is always consumed here, whether it closed the dialog or triggered the back
			// button listener.
			ret = true;
			break;
		}
		default:
			ret = super.onKeyPressed(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Leaves for id_Layout. Only when something changed and GPS is open are MSG_CLOSE_GPS_ON_STOP
	 * then MSG_OPEN_GPS_ON_RESUME posted, followed by a Bluetooth or GPS settings prompt if that
	 * channel is off. Navigation happens in every case.
	 */
	private void CheckRouting(int id_Layout) {
	
		if (isChange) {

			// GPS is restarted only when it is already open; if it is closed, only navigation
			// happens.
			if (LocationEngine.bGPSOpen) {
				LocationEngine.postMessage(new int[]{LocationEngine.MSG_CLOSE_GPS_ON_STOP});
				// External-GPS branch: the Bluetooth channel is checked; otherwise the device's
				// own GPS setting is checked.
				if (SettingsManager.getIsExternalGPS() && NaviKing.CheckBluetoothSDKVersion()) {
					LocationEngine.postMessage(new int[]{LocationEngine.MSG_OPEN_GPS_ON_RESUME});
					// 檢查藍芽通道
					if (!BluetoothManager.CheckBTOn())
							((NaviKing)activity).showBluetoothSettingsPrompt(activity,id_Layout);
				} else {
					LocationEngine.postMessage(new int[]{LocationEngine.MSG_OPEN_GPS_ON_RESUME});
					boolean isGPSOpen = NaviKingUtils.CheckGPSOpen(activity);
					if (!isGPSOpen) {// 未開啟GPS時
						((NaviKing)activity).showGPSSettingsPrompt(activity,id_Layout);

					}

				}
			}

			SceneManager.setUIView(id_Layout);
		} else {

			SceneManager.setUIView(id_Layout);

		}
	}

	/**
	 * Posts the same MSG_CLOSE_GPS_ON_STOP then MSG_OPEN_GPS_ON_RESUME pair as CheckRouting, but
	 * only while the location engine reports GPS open.
	 */
	private void resetGPSStatus() {
		if (NaviKing.locationEngine.checkGPSOpen()) {
			Log.i(TAG, "Reset GPS Status .");
			LocationEngine.postMessage(new int[]{LocationEngine.MSG_CLOSE_GPS_ON_STOP});
			LocationEngine.postMessage(new int[]{LocationEngine.MSG_OPEN_GPS_ON_RESUME});
		}
	}
	
	/**
	 * Set by rotate(), read and cleared by onExit.
	 */
	boolean bRotate = false;
	@Override
	public void rotate()
	{
		bRotate = true;
	}

}
