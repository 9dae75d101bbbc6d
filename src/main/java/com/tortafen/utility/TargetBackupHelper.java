/*
 * Static target-backup hooks with no behaviour: the check, update and clear methods are empty,
 * both existence and IsPND return false, and IsChecked returns a flag nothing here sets.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.Handler;

public class TargetBackupHelper {
	private static final String TARGET_BACKUP_FILENAME = "TargetBackup";
	private static final int MAX_DESTINATION_NUM = 3;
	private static boolean mIsChecked = false;
	private static String mTargetName = "";

	public static void CheckTargetFromFile(Context context, boolean bFileExist,
			int msg_what, Handler splashHandler)
	{
	}

	public static void UpdateTargetToFile()
	{        
	}
	
	public static boolean CheckTargetFileExist()
	{
		return false;
	}
	
	public static void ClearTargetFile()
	{
	}
	
	public static boolean IsChecked()
	{
		return mIsChecked;
	}
	
	public static boolean IsPND()
	{
		return false;
	}
}
