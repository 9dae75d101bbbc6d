/*
 * Keeps a Bluetooth headset profile proxy in static fields. connectHeadset asks for the proxy
 * asynchronously, and only while the adapter field is still null. The listener stores the proxy or
 * clears it, and isHeadsetConnected reports whether the proxy lists any connected device. Until
 * the proxy arrives, or on a device without an adapter, isHeadsetConnected returns false.
 */
package com.tortafen.voice;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tortafen.utility.DebugLog;

public class BluetoothHeadsetHelper {
	private static BluetoothAdapter adapter;
	private static BluetoothHeadset headset;
	
	static String tag = "BluetoothHeadsetHelper";
	
	public static boolean isHeadsetConnected(Context context) {
		// From Android 12 the connected devices are listed only to an app granted BLUETOOTH_CONNECT.
		if (headset == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
				!= PackageManager.PERMISSION_GRANTED))
			return false;
		// Any device in the connected list counts as a connected headset; an empty list gives
		// false.
		return !headset.getConnectedDevices().isEmpty();
	}	

	public static void connectHeadset(final Context context)
	{			
		if(adapter == null)
		{
			// When no adapter exists the field stays null, so the next call looks it up again.
			adapter = BluetoothAdapter.getDefaultAdapter();


			// 如果手機上沒有藍牙裝置
			if(adapter == null)
			{
				return;
			}

			// The proxy arrives later through the listener, so headset stays null until
			// onServiceConnected runs.
			adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {

				
				@Override
				public void onServiceDisconnected(int profile) {
					if (profile == BluetoothProfile.HEADSET)
					{
						// After this, isHeadsetConnected returns false, and connectHeadset does
						// not ask again because the adapter field is already set.
						headset = null;
						DebugLog.logDebug(tag, "BlueToothHeadsetVR-onServiceDisconnected");
					}
				}
				
				@Override
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					if(profile == BluetoothProfile.HEADSET)
					{
						headset = (BluetoothHeadset)proxy;
					}
				}
			}, BluetoothProfile.HEADSET);
		}
	}

	public BluetoothHeadsetHelper() {
	}
}
