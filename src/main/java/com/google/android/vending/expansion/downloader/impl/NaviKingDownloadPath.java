/*
 * Holds static settings, shared process-wide, for whether downloads use external storage and which
 * external root path to use; until the setters run, the getters return false and an empty string.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.util.Log;

public class NaviKingDownloadPath {
	
	public static boolean mIsUseExternalSd = false;
	public static String mExternalRootPath = "";
	
	public static void initUseInternalOrExternalSd(boolean bIsUseExternalSd)
	{
		mIsUseExternalSd = bIsUseExternalSd;
		
		Log.i("DownloadService", "initUseInternalOrExternalSd():" + mIsUseExternalSd );
	}
	
	public static void setExternalRoot(String externalRootPath){
		mExternalRootPath = externalRootPath;
		Log.i("DownloadService", "setExternalRoot():" + externalRootPath );
	}
	
	/**
	 * Returns the path exactly as last passed to setExternalRoot, with no check that it exists.
	 */
	public static String getExternalRoot(){
		return mExternalRootPath;
	}
	
	public static boolean getUseInternalOrExternalSd()
	{
		return mIsUseExternalSd;
	}

}
