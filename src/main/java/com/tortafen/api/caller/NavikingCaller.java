/*
 * Sends a navigation request to an installed navigation app. It checks the point, picks the first
 * installed package from AppPackages.NavikingPackages.allPackages, and starts that package's
 * receiver service with the command type, point text and fixed routing extras.
 */
package com.tortafen.api.caller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tortafen.api.data.AppPackages;
import com.tortafen.api.data.NavPoint;
import com.tortafen.api.error.ApiException;

public class NavikingCaller extends CallerBase {
	private static final String ACTION_NAVIKING_CALLER = "NAVIKING_N3_CALLER";
	
	/**
	 * Function to send navigation request to Naviking.
	 */
	public static void sendNavikingCommand(Activity activity, NavPoint callerData) throws ApiException {
		
		// This runs before any package lookup, so a null point fails without querying the
		// PackageManager.
		if (callerData == null)
			throw new ApiException("CallerData cant be null.");
		
		// The search follows allPackages order, so the first listed package that resolves an
		// activity wins.
		String installedPackageName = PackageChecker.findInstalledPackage(activity, AppPackages.NavikingPackages.allPackages);
		Log.v("NavikingCaller", "installedPackageName:" + installedPackageName);
		if (installedPackageName == null)
			throw new ApiException("Naviking is not installed.");
		
		Intent intent = new Intent(ACTION_NAVIKING_CALLER);
		intent.setClassName(installedPackageName, "com.tortafen.receiver.apkReceiver");
		
		intent.putExtra("CMD_Type", callerData.getCommandType());	//Action
		intent.putExtra("STR_Point", callerData.toString());		//data
		// Routing mode is always sent as 10 and avoid mode as 0.
		putRoutingExtras(intent, 10, 0);
		
		activity.startService(intent);
	}
	
	//Adds the routing mode and the routing avoid mode to the intent.
	private static void putRoutingExtras(final Intent intent, final int rMode, final int avdType) {
		intent.putExtra("INT_RoutingMode", rMode);		
		intent.putExtra("INT_RoutingAvoidMode", avdType);	
	}
}
