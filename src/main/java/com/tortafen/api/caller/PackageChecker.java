package com.tortafen.api.caller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.tortafen.api.data.AppPackages;

import java.util.List;

/**
 * Static helpers that look up installed packages through the PackageManager of the given context.
 */
public class PackageChecker {
	/**
	 * Check if LocalKingFun is installed and with the specified version or later.
	 * @return true if installed with a version equal or above minVersion
	 */
	public static boolean isLocalKingFunInstalled(Activity activity, int minVersion) {
		return isVersionAtLeast(activity, AppPackages.FunPackages.packages, minVersion);
	}
	
	static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
		Intent intent = new Intent().setPackage(packageName);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		
		// A package with no resolvable activities counts as not installed, as does a null result.
		return (apps != null && apps.size() > 0);
	}
	
	public static boolean isAnyPackageInstalled(Context context, String[] packages) {
		PackageManager packageManager = context.getPackageManager();
		boolean found = false;
		// Stops at the first installed package; an empty array returns false.
		for (String packageName : packages) {
			found = isPackageInstalled(packageManager, packageName);
			if (found)
				break;
		}
		return found;
	}
	
	public static String findInstalledPackage(Context context, String[] packages) {
		PackageManager packageManager = context.getPackageManager();
		// Returns the first match in array order, so order sets priority; null when none is
		// installed.
		for (String packageName : packages) {
			if (isPackageInstalled(packageManager, packageName))
				return packageName; 		
		}
		return null;
	}
	
	//Check if any of the specified packages is installed with version equal or above minVersion.
	static boolean isVersionAtLeast(Activity activity, String[] packages, int minVersion) {
		boolean rst = false;
		// Checks every package without stopping early; one package at or above minVersion is
		// enough.
		for (String packageName : packages) {
			PackageInfo packageInfo = getPackageInfoOrNull(activity, packageName);
			if (packageInfo != null && packageInfo.versionCode >= minVersion) {
				rst = true;
			}
		}
		return rst;
	}
	
	//simply try to get package info using PackageManager to avoid verbose code.
	static PackageInfo getPackageInfoOrNull(Activity activity, String packageName) {
		PackageInfo packageInfo = null;
		try {
			// A missing package is logged and yields null instead of an exception.
			packageInfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}
}
