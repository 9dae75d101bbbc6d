package com.tortafen.voice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.tortafen.utility.DebugLog;

public class BluetoothHeadsetHelper {
	private static BluetoothAdapter adapter;
	private static BluetoothHeadset headset;
	
	static String tag = "BluetoothHeadsetHelper";
	
	public static boolean isHeadsetConnected(Context context) {
		return headset != null && !headset.getConnectedDevices().isEmpty();
	}	

	public static void connectHeadset(final Context context)
	{			
		if(adapter == null)
		{
			adapter = BluetoothAdapter.getDefaultAdapter();


			// 如果手機上沒有藍牙裝置
			if(adapter == null)
			{
				return;
			}

			adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {

				
				@Override
				public void onServiceDisconnected(int profile) {
					if (profile == BluetoothProfile.HEADSET)
					{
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
