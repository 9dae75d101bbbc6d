/*
 * Gathers the authorization values handed to native code. initValue reads the device id and three
 * strings from the "RegistrationData" preferences into the static fields. The no-argument
 * constructor then copies those statics into instance fields, so initValue must run first or every
 * copy is null. The int constructor only logs the error code and leaves all fields unset.
 */
package com.tortafen.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tortafen.api.device.DeviceUtils;

public class AuthData {
	public static String mHWKey;
	public static String mActiveCode;
	public static String mVRActiveCode;
	public static String mVRAuthCode;

	public String HWKey;
	public String ActiveCode;
	public String VRActiveCode;
	public String VRAuthCode;
	int HashKeyValue;
	
	public AuthData() {
		super();
		this.HWKey 		= mHWKey;
		this.ActiveCode = mActiveCode;
		this.VRActiveCode = mVRActiveCode;
		this.VRAuthCode = mVRAuthCode;
	}
	
	public AuthData(int ErrorCode) {
		super();
		Log.e("AuthData", "ErrorCode:" + ErrorCode);
	}
	
	public static void initValue(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("RegistrationData",
				Context.MODE_PRIVATE);
		
		mHWKey 		= DeviceUtils.getDeviceId3(ctx);
		// A key that is missing from the preferences reads as an empty string, not null, for each
		// of the three codes.
		mActiveCode = prefs.getString("strAuthNumber", "");
		mVRActiveCode = prefs.getString("strVRActiveCode", "");
		mVRAuthCode = prefs.getString("strVRAuthCode", "");
	}
}
