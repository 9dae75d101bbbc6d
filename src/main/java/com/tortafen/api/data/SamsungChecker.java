/*
 * Gates the app on a device check. It passes only when the app's own package and version match a
 * known variant, Build.BRAND is "samsung" and the store package is installed. Otherwise it shows a
 * caller-supplied dialog whose only exit finishes the activity. errorCode records the last failing
 * step.
 */
package com.tortafen.api.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.tortafen.naviking.std.R;
import com.tortafen.api.device.DeviceUtils;

public class SamsungChecker {
	
	/**
	 * Shared static state, set to 0x0 when the device check fails and to 0x1 when the store
	 * package is missing; nothing resets it on success.
	 */
	static int errorCode = 0x0;

	static boolean samsungDetected;
	/**
	 * Checks for a Samsung device with Samsung Apps installed and shows the given alert otherwise.
	 * @return true if both checks pass.
	 */
	public static boolean checkAndShowAlert(Context context, AlertDialog samsungAlert) {
	    boolean result = false;
	    
	    // && short-circuits, so the store lookup runs only after the device check passes.
	    if (isSamsungDevice(context) && isSamsungAppsInstalled(context)) {
	        result = true;
	    }
	    
	    if (result == false) {
	    	if (samsungAlert != null) {
	    		samsungAlert.show();
	    	}
	    }
	    return result;
	}
	
	private static boolean isSamsungDevice(Context context) {
		String deviceName = stripTrailingNonDigit(android.os.Build.MODEL);
		String brandName = android.os.Build.BRAND;
	    	    
		// The variant check runs first and can throw on an unusual version name before the brand
		// is read.
		boolean result = (isSamsungVariant(context) && brandName != null && (brandName.length() > 0) && brandName.equals("samsung"));
	    
		if (result != true){
			errorCode = 0x0;
		}
	    return result;
	}
	public static String stripTrailingNonDigit(String original) {
		String result = "";
		
		if (original != null && original.length() != 0) {
		    result = original;
	    	Character lastChar = original.charAt(original.length()-1);
	    	// Drops at most one trailing non-digit character: "AB12C" becomes "AB12" while "AB12"
	    	// is unchanged, and null or empty input gives an empty string.
	    	if (Character.isLetter(lastChar) || (Character.isDigit(lastChar) != true)) {
	    		result = original.substring(0, original.length() - 1);
	    	}
	    }
	    
	    return result;
	}

	private static boolean isSamsungAppsInstalled(Context context) {
		PackageManager PackageManager = context.getPackageManager();
		boolean result = true;
		try {
	    	PackageManager.getPackageInfo("com.sec.android.app.samsungapps", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
	    	
			errorCode = 0x1;
			result =  false;
		}
	    	
	    return result;
	}
	
	private static boolean matchesPackageVersion(String pkgName, String targetPackage, int minor, int standardMinor){
		boolean matchedTarget = pkgName.equals(targetPackage);
		// Accepts a minor version from standardMinor through standardMinor + 9, which is 120 to
		// 129 for a baseline of 120.
		boolean matchedRange = (minor >= standardMinor && minor < standardMinor + 10);
		return matchedTarget && matchedRange;
	}

	private static boolean isSamsungVariant(Context context){
		String verName =  DeviceUtils.AppInfo.getVersionName(context);
		String pkgName = context.getPackageName();
		// Uses the second dot-separated part of the version name, so "3.125.1" gives 125 and
		// passes. A name without a dot, or with a non-numeric part, throws an unchecked exception
		// out of checkAndShowAlert.
		int minor = Integer.parseInt(verName.split("\\.")[1]);

		boolean matchSamsung = matchesPackageVersion(pkgName, "com.tortafen.naviking3d.samsung.std", minor, 120);
		if(matchSamsung)
			return true;

		boolean isInternation = matchesPackageVersion(pkgName, "com.tortafen.naviking3d", minor, 120);
		if(isInternation)
			return true;

		boolean isTwSamsungKingWayNav = matchesPackageVersion(pkgName, "com.tortafen.samsung", minor, 120);
		if(isTwSamsungKingWayNav)
			return true;

		return false;
	}
	
	public static AlertDialog createSamsungAlert(final Activity activity){
		AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(R.string.alert_samsung_title);
		dialogBuilder.setMessage(activity.getString(R.string.alert_samsung_content, android.os.Build.MODEL));

		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every key, including Back, so with setCancelable(false) the button is
                // the only way to leave the dialog.
                return true;
            }

        });

		dialogBuilder.setCancelable(false);	//disable dialog cancel when click anywhere outside or hard key
		dialogBuilder.setNegativeButton(R.string.alert_samsung_btn_confirm, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		activity.finish();
		}
		
		});
		return dialogBuilder.create();
	}
}
