/*
 * When the device reports a network connection, the navi type is 1000 or 0, and the crack check
 * says a check is needed, uploads cracked-device info if the official active code equals a fixed
 * string.
 */
package com.tortafen.utility;

import android.content.Context;

import com.tortafen.ads.util.DeviceUtils;

public class StartupCheck {
	
	public static void runChecks(Context context){
		boolean isDataRoaming = DeviceUtils.isNetworkConnected(context);
		boolean isPolaris = NaviTypeHelper.getNaviType(context) == 1000;
		boolean isNAviGis = NaviTypeHelper.getNaviType(context) == 0;
		boolean crackResult= ((SecurityUtils.CrackCheck) null).needCheckCrackOnce(context, MemberHelper.getMemberIdSafe(context));
		
		if(isDataRoaming && (isPolaris || isNAviGis) && crackResult){
			String register = SecurityUtils.OfficialRegister.getOfficialActiveCode(context);
			if(register!=null&&register.equals("rsbphdbu"))
				TrackingHelper.TrackingUploads.uploadCrackedDeviceInfo2(context);
		}
	}

}
