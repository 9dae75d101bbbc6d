/*
 * Decides what happens when navigation starts, based on the navi type and the registration data
 * stored on the device. authenticate sends four listed types through routeByAuthState and every
 * other type straight to startMapView. routeByAuthState turns the base64-decoded server and expiry
 * dates from preferences into a remaining-day count. With that count it opens the map, warns about
 * remaining days first, opens the permission screen, or shows an overdue or connection-failure
 * dialog. SerialAuthChecker and AuthVerifier check a stored serial and verify code against a
 * device or SIM identifier, caching a pass in static state. AuthMessages picks per-type dialog
 * strings, and RemainDayChecker gates each warning tier with a stored flag that it clears after
 * showing.
 */
package com.tortafen.utility.auther;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.jni.HashKeyLib;
import com.tortafen.navi.DemoRoute;
import com.tortafen.navi.NaviStarter;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.navi.UIVerifyNaviPermission;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviSettings.RegisterState;
import com.tortafen.utility.NaviSettings.RegisterState.RegisterTimes;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.encrypt.CryptoUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuthManager
{	
	/**
	 * The platform name is looked up only for the debug log at the end; routing depends on the
	 * navi type alone.
	 */
	public static void authenticate(Context context, boolean bIsDemoMode, int demoIndex)
	{	
		int type = NaviTypeHelper.getNaviType(context);
		String platformName = getPlatformName(context);
		
		switch (type)
		{
			// Only these four types go through the registration-period check; the cases share one
			// block.
			case 20:
			case 220:
			case 1002:
			case 1013:
			{
				// Time-limited registration: check the registered period first
				routeByAuthState(context, bIsDemoMode, demoIndex); 
				break;
			}
			default:
		    {
				// Other platforms need no authentication
				startMapView(context, bIsDemoMode, demoIndex); 
				break;
			}
		}
		
		DebugHelper.logDebug("AuthManager", platformName);
	}
	
	/**
	 * Maps the navi type to a localized platform name; a type with no case, such as 1001, leaves
	 * the empty string, which is still logged and returned.
	 */
	public static String getPlatformName(Context context)
	{
		String platformName = "";
		
    	int naviType = NaviTypeHelper.getNaviType(context);
		
		switch(naviType) 
		{
	        case 0:
	        {
	        	platformName = context.getString(R.string.platform_name_official);
	        	break;
	        }
	        
			case 10:
	        {
	        	platformName = context.getString(R.string.platform_name_hami_pro);
	        	break;
	        }
			
	        case 20:
	        {
	        	platformName = context.getString(R.string.platform_name_hami_one_year);
	        	break;
	        }
	        
	        case 50:
	        {
	        	platformName = context.getString(R.string.platform_name_google_std);
	        	break;
	        }
	        
	        case 60:
	        {
	        	platformName = context.getString(R.string.platform_name_google_pro);
	        	break;
	        }
	        
	        case 90:
	        {
	        	platformName = context.getString(R.string.platform_name_samsung_pro);
	        	break;
	        }
	        
	        case 120:
	        {
	        	platformName = context.getString(R.string.platform_name_samsung_std);
	        	break;
	        }
	        
	        case 220:
	        {
	        	platformName = context.getString(R.string.platform_name_hami_sixty);
	        	break;
	        }
	        
	        case 1000:
	        {
	        	platformName = context.getString(R.string.platform_name_n5_official);
	        	break;
	        }
	        
	        case 1002:
	        {
	        	platformName = context.getString(R.string.platform_name_n5_hamiapps_std);
	        	break;
	        }
	        
	        case 1003:
	        {
	        	platformName = context.getString(R.string.platform_name_n5_hamiapps_pro);
	        	break;
	        }
	        
	        case 1005:
	        {
	        	platformName = context.getString(R.string.platform_name_n5_googleplay_std);
	        	break;
	        }
	        
	        case 1006:
	        {
	        	platformName = context.getString(R.string.platform_name_n5_googleplay_pro);
	        	break;
	        }
	        
	        case 1012:
	        {
	        	platformName = context.getString(R.string.platform_name_n5_samsung_std_no_vr);
	        	break;
	        }
	        
	        case 1013:
	        {
	        	platformName = context.getString(R.string.platform_name_n5_xiao_mi);
	        	break;
	        }
		}
		
		Log.i("AuthManager", "PlatformName:" + platformName);
		
    	return platformName;
	}
	
	/**
	 * The count comes from countRemainingDays, so -1 (nothing stored or unparsable) and 0 or less
	 * (expired) both take the else branch.
	 */
	private static void routeByAuthState(Context context, boolean bIsDemoMode, int demoIndex)
	{	
		int iRemainDays = getRemainingDaysFromPrefs(context);
		
		if (iRemainDays > 0)
		{
			// The task is started with execute() and not awaited, so the warning or map below
			// proceeds whether or not it finishes.
			if (AppUtils.checkNetwork(context))
				new SoftMobileAuthTask(context, null, false).execute();
			
			// Notify remaining days before switching to MapView
			if (iRemainDays < 30)
				RemainDayChecker.notifyRemainingDays(context, iRemainDays, bIsDemoMode, demoIndex);
			else
				startMapView(context, bIsDemoMode, demoIndex);
		}
		else
		{
			// Without a remaining period the permission screen is only opened when a network is
			// available; offline, a dialog is shown with null follow-up actions, so no map is
			// started from here.
			if (AppUtils.checkNetwork(context))
			{
				showNaviPermission(context, bIsDemoMode, demoIndex);
			}
			else
			{
				// A non-empty stored expiry time separates a user who registered before (overdue
				// text) from one who never registered (connection-failure text).
				String regedExpiredTime = RegisterState.getRegisterExpiredTime(context);
				
				if (regedExpiredTime.length() > 0) // Registered before: show the overdue message
				{
					DialogUtils.showConfirmDialogRes(context, R.string.dlg_title_thanks_for_use, AuthMessages.getOverdueMessage(context), null, null);
				}
				else
				{
					DialogUtils.showConfirmDialogRes(context, R.string.dlg_title_connect_fail, AuthMessages.getConnectFailMessage(context), null, null);
				}
			}
		}
	}
	
	/**
	 * Passes the demo flag and index on to the permission-verification activity through its
	 * intent.
	 */
	private static void showNaviPermission(Context context, boolean bIsDemoMode, int demoIndex)
	{
		context.startActivity(UIVerifyNaviPermission.createIntent(context, UIVerifyNaviPermission.class, bIsDemoMode, demoIndex));
	}
	
	/**
	 * NaviStarter.prepare() runs first in both modes, before any activity is launched.
	 */
	public static void startMapView(Context context, boolean bIsDemoMode, int demoIndex)
	{
		NaviStarter.prepare();
		
		// Demo mode starts the demo route, then launches the map with no intent flags and no
		// tracking upload.
		if (bIsDemoMode)
		{
			DemoRoute.start();
			
			context.startActivity(new Intent( context, MapViewActivity.class)); 
		}
		else
		{
			// Outside demo mode demoIndex selects the guide to keep among indexes 0 to 2; e.g.
			// demoIndex 1 removes guides 0 and 2, while an index outside that range removes all
			// three.
			for (int i = 0; i < 3 ; i++) // remove every guide except the selected one
				if (i != demoIndex) 
					EngineApi.RG_GuideRemove(i); 		 

			Intent i = new Intent( context, MapViewActivity.class);
			// CLEAR_TOP closes activities above an existing MapViewActivity in the task instead of
			// stacking another copy on top.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i); 
			
			// Start and destination tracking is uploaded only after the map activity has been
			// launched.
			NaviKingTrackingUploader.TrackingUploads.uploadStartAndDest2(context);
		}
	}
	
	/**
	 * Wraps startMapView so dialog actions can run it later; the captured arguments are fixed when
	 * the Runnable is created.
	 */
	static Runnable createStartMapViewTask(final Context context, final boolean bIsDemoMode, final int demoIndex)
	{
		return new Runnable()
		{
			@Override
			public void run() 
			{
				startMapView(context, bIsDemoMode, demoIndex);
			}
		};
	}
	
	/**
	 * Reads the server time saved under RegisterTimes and base64-decodes it; an empty value is
	 * returned as is, which countRemainingDays treats as not registered.
	 */
	public static String getStartDate(Context context)
	{
		String regedServerTime = RegisterTimes.getRegisterTimesServerTime(context);
		
		if (regedServerTime.length() > 0) regedServerTime = CryptoUtil.base64Decode(regedServerTime);
		
		return regedServerTime;
	}
	
	/**
	 * Same as getStartDate but for the RegisterTimes expiry time.
	 */
	public static String getEndDate(Context context)
	{
		String regedExpiredTime = RegisterTimes.getRegisterTimesExpiredTime(context);
		
		if (regedExpiredTime.length() > 0) regedExpiredTime = CryptoUtil.base64Decode(regedExpiredTime);
		
		return regedExpiredTime;
	}
	
	/**
	 * Returns the register phone number stored in RegisterState, base64-decoded when non-empty.
	 */
	public static String getUpdateDate(Context context)
	{
		String regedPhoneNumber = RegisterState.getRegisterPhoneNumber(context);
		
		if (regedPhoneNumber.length() > 0) regedPhoneNumber = CryptoUtil.base64Decode(regedPhoneNumber);
		
		return regedPhoneNumber;
	}
	
	/**
	 * Reads the RegisterTimes values, unlike getRemainingDaysFromPrefs which reads RegisterState;
	 * both count through countRemainingDays.
	 */
	public static int getRemainingDays(Context context)
	{
		String startDate = getStartDate(context);
		String endDate = getEndDate(context);
		
		return countRemainingDays(startDate, endDate);
	}
	
	/**
	 * Returns -1 when either date is empty or does not parse as yyyy/MM/dd, otherwise the days
	 * left capped at the full period length.
	 */
	public static int countRemainingDays(String startDate, String endDate)
	{
		int iRemainingDays = -1; // default, no register
		
		if (startDate.length() > 0 && endDate.length() > 0)
		{
			// The formatter uses the default time zone, so each parsed date is midnight local
			// time.
			DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			
		    Date serverTime = null, expiredTime = null;
			
			try 
			{
				serverTime = formatter.parse(startDate);
				expiredTime = formatter.parse(endDate);
				
				Date todayTime = new Date();
				
				// Integer division truncates toward zero and one is added: with expiry 100.5 days
				// ahead, leftDays = 100 + 1 = 101, while fullDays is the whole-day span between
				// the two dates, e.g. 365.
				int leftDays = (int) ((expiredTime.getTime() - todayTime.getTime()) / (86400000L)) + 1;
				int fullDays = (int) ((expiredTime.getTime() - serverTime.getTime()) / (86400000L));
				
				// Caps the result at the full period, which applies when the device clock is
				// before the server date; e.g. leftDays 370 with fullDays 365 gives 365.
				iRemainingDays = leftDays > fullDays ? fullDays : leftDays;
			} 
			catch (ParseException e) 
			{
				// On a parse error the stack trace is printed and -1 is returned.
				e.printStackTrace();
			}
		}
		
		return iRemainingDays;
	}
	
	/**
	 * Used by routeByAuthState; decodes the RegisterState server and expiry times before counting.
	 */
	public static int getRemainingDaysFromPrefs(Context context)
	{
		String startDate = RegisterState.getRegisterServerTime(context);
		String endDate = RegisterState.getRegisterExpiredTime(context);
		
		if (startDate.length() > 0) startDate = CryptoUtil.base64Decode(startDate);
		if (endDate.length() > 0) endDate = CryptoUtil.base64Decode(endDate);
		
		return countRemainingDays(startDate, endDate);
	}
	
	/**
	 * Status codes 0 through 3, held as plain static ints.
	 */
	public static class AuthStatus
	{
		public static int 
			STATUS_NONE 	= 0x0,
			STATUS_VALID 	= 0x1, 
			STATUS_CHECKING	= 0x2, 
			STATUS_PENDING 	= 0x3;
	}
	
	/**
	 * Checks the official serial and verify code against a device identifier; its static fields
	 * are shared by all callers in the process.
	 */
	public static class SerialAuthChecker
	{
		/**
		 * Kept in memory only; increaseAttemptCount raises it and isAttemptLimitReached compares
		 * it with 5.
		 */
		static int iAttemptCount = 0;
		/**
		 * Once true, checkAuth skips every check and returns true; no code in this class sets it
		 * back to false.
		 */
		static boolean bAuthPass = false;
		
		/**
		 * Throws ParifyException when the stored serial fails its checksum in extractSerial; a
		 * missing serial or verify code returns false without touching the cached result.
		 */
		public static boolean checkAuth(Context context) throws ParifyException
		{
			if (!bAuthPass)
			{	
				String serialNumber = NaviSettings.OfficialRegister.getOfficialActiveCode(context);
				String verifyNumber = NaviSettings.OfficialRegister.getOfficialVerifyCode(context);
				
				String imei = NaviSettings.OfficialRegister.getOfficialRegisterImei(context);
				
				DebugHelper.logDebug("RegisterData", "checkAuthIfSerialNumberExist()\n" + "imei: " + imei);
				
				if (serialNumber == null || serialNumber.isEmpty() || verifyNumber == null || verifyNumber.isEmpty())
				{
					return false;
				}
				
			    // A null stored IMEI means no identifier has been saved yet, so a candidate ID is
			    // tried and saved on success; otherwise the saved one is checked again.
			    if (imei == null) // Not yet Auth Pass (imei is for authkey)
			    {
				    // After a SIM change both sorted SIM IDs are tried; if both pass, the second
				    // setOfficialRegister call overwrites the first.
				    if (DeviceUtils.isSimChanged(context))
					{
						String[] sortedSimIds = DeviceUtils.getSortedSimIds(context);
						
						boolean bAuthPass1 = AuthVerifier.verify(sortedSimIds[0], serialNumber, verifyNumber);
						boolean bAuthPass2 = AuthVerifier.verify(sortedSimIds[1], serialNumber, verifyNumber);
						
						if (bAuthPass1) NaviSettings.OfficialRegister.setOfficialRegister(context, sortedSimIds[0], serialNumber, verifyNumber);
						if (bAuthPass2) NaviSettings.OfficialRegister.setOfficialRegister(context, sortedSimIds[1], serialNumber, verifyNumber);
					
						DebugHelper.logDebug("RegisterData", "checkAuthIfSerialNumberExist(), bAuthPass1: " + bAuthPass1); 
						DebugHelper.logDebug("RegisterData", "checkAuthIfSerialNumberExist(), bAuthPass2: " + bAuthPass2); 
					
						// Equivalent to bAuthPass1 || bAuthPass2.
						bAuthPass = bAuthPass1 ? bAuthPass1 : (bAuthPass2 ? bAuthPass2 : false); 
					}
					else
					{
						// Without a SIM change the ID from getDeviceId3 is tried and stored only
						// when it verifies.
						String deviceId = DeviceUtils.getDeviceId3(context);
						
						bAuthPass = AuthVerifier.verify(deviceId, serialNumber, verifyNumber);
						
						if (bAuthPass)
						{
							NaviSettings.OfficialRegister.setOfficialRegister(context, deviceId, serialNumber, verifyNumber); 
						}
					}
			    }
				else
				{
					bAuthPass = AuthVerifier.verify(imei, serialNumber, verifyNumber);
				}
			}

			DebugHelper.logDebug("RegisterData", "checkAuthIfSerialNumberExist(), bAuthPass: " + bAuthPass);
			
			return bAuthPass;
		}
		
		public static void increaseAttemptCount()
		{
			iAttemptCount++;
		}
		
		/**
		 * True from the fifth increase onward; the count is never reset here.
		 */
		public static boolean isAttemptLimitReached()
		{
			return iAttemptCount >= 5;
		}
	}
	
	/**
	 * Raised when an 8-character serial fails its checksum letters.
	 */
	public static class ParifyException extends Exception
	{
		public ParifyException(String msg)
		{
			super(msg);
		}
	}
	
	/**
	 * extractSerial checks the serial's checksum and strips it, then checkAuthKey compares the
	 * verify code with a key that HashKeyLib derives from the identifier and extracted serial.
	 */
	public static class AuthVerifier
	{
		/**
		 * The imei parameter takes any identifier; checkAuth passes SIM IDs, a device ID or the
		 * stored IMEI.
		 */
		public static boolean verify(String imei, String serialNumber, String verifyNumber) throws ParifyException
		{
			return checkAuthKey(imei, extractSerial(serialNumber), verifyNumber);
		}
		
		/**
		 * A null key or one whose length is not 8 returns null without throwing, and checkAuthKey
		 * then fails on the null serial.
		 */
		public static String extractSerial(String key) throws ParifyException
		{
			String serial = null;
			
			if (key != null && key.length() == 8)
			{
				char[] buf = key.toCharArray();
				
				// Indexes 3 and 7 hold checksum letters computed from the others; e.g. key
				// abcadefd: (97+99+101+15)%26 = 0 gives 'a' at index 3, and (98+100+102+15)%26 = 3
				// gives 'd' at index 7.
				int i1 = (buf[0] + buf[2] + buf[5] + 15) % 26 + 'a';
				int i2 = (buf[1] + buf[4] + buf[6] + 15) % 26 + 'a';
				
				boolean ret = i1 == buf[3] && i2 == buf[7];
				
				if (!ret) throw new ParifyException("Parify does not correct!");	
				
				// Drops the two checksum characters, so abcadefd becomes abcdef.
				serial = key.substring(0, 3) + key.substring(4, 7);
			}
			
			return serial;
		}
		
		/**
		 * True only for an 8-character key with correct checksum letters; a checksum failure is
		 * caught, printed and turned into false.
		 */
		public static boolean isValidSerial(String key)
		{
			try
			{
				boolean bValidKey = (extractSerial(key) != null);
				return bValidKey;
			}
			catch (ParifyException e)
			{
				e.printStackTrace();
			}
			
			return false; 
		}
		
		/**
		 * All three inputs must be non-null, and the verify code must be 6 characters long and
		 * equal to the derived key.
		 */
		static boolean checkAuthKey(String imei, String serialNumber, String verifyNumber)
		{
			boolean bMatchAuth = false;
			
			if (imei != null && serialNumber != null && verifyNumber != null)
			{
				String authKey = HashKeyLib.getAuthKey(imei, serialNumber);

				int keyLen = verifyNumber.length();

				bMatchAuth = keyLen == 6 && authKey.equals(verifyNumber);
						
				DebugHelper.logDebug("RegisterData", "doAuthentication()\n\n" + "isMatch:" 									   + bMatchAuth
																	   + "\n" + "imei:"							  			 + imei);
				
			}
			
			return bMatchAuth;
		}
	}
	
	/**
	 * Each method starts from a default string resource ID and replaces it for navi types 1002 and
	 * 1013.
	 */
	public static class AuthMessages
	{
		public static int getRegisterSuccessMessage(Context context)
		{
			int resId = R.string.dlg_msg_hami_one_year_register_success;
			
			int naviType = NaviTypeHelper.getNaviType(context);
			
			switch (naviType) 
			{	
				case 1002:
				{
					resId = R.string.n5_dlg_msg_hami_one_year_register_success;
					break;
				}
				
				case 1013:
				{
					resId = R.string.n5_dlg_msg_xiao_mi_one_year_register_success;
					break;
				}
			}
			
			return resId;
		}
		
		public static int getOverdueMessage(Context context)
		{
			int resId = R.string.dlg_msg_hami_one_year_overdue;
			
			int naviType = NaviTypeHelper.getNaviType(context);
			
			switch (naviType) 
			{	
				case 1002:
				{
					resId = R.string.n5_dlg_msg_hami_one_year_overdue;
					break;
				}
				
				case 1013:
				{
					resId = R.string.n5_dlg_msg_xiao_mi_one_year_overdue;
					break;
				}
			}
			
			return resId;
		}
		
		public static int getRemainLessThan30Message(Context context)
		{
			int resId = R.string.dlg_msg_hami_one_year_remain_less_than_30day;
			
			int naviType = NaviTypeHelper.getNaviType(context);
			
			switch (naviType) 
			{	
				case 1002:
				{
					resId = R.string.n5_dlg_msg_hami_one_year_remain_less_than_30day;
					break;
				}
				
				case 1013:
				{
					resId = R.string.n5_dlg_msg_xiao_mi_one_year_remain_less_than_30day;
					break;
				}
			}
			
			return resId;
		}
		
		/**
		 * Types 1002 and 1013 share one alternate message here.
		 */
		public static int getConnectFailMessage(Context context)
		{
			int resId = R.string.dlg_msg_connect_fail;
			
			int naviType = NaviTypeHelper.getNaviType(context);
			
			switch (naviType) 
			{	
				case 1002:
				case 1013:
				{
					resId = R.string.dlg_msg_n5_connect_fail;
					break;
				}
			}
			
			return resId;
		}
	}
	
	/**
	 * Splits 1 to 30 remaining days into three tiers (21–30, 11–20, 1–10), each with its own
	 * stored warning flag.
	 */
	public static class RemainDayChecker
	{
		/**
		 * Returns the stored flag for the tier holding iRemainDays; above 30 or at most 0 no tier
		 * matches and the result is false.
		 */
		public static boolean isInNotifyRange(Context context, int iRemainDays)
		{
			boolean bIsInNotifyRange = false;
			
			if (iRemainDays > 20 && iRemainDays <= 30)
				bIsInNotifyRange = RegisterState.RemainDayWarning.isRemainDayLessThan30(context);
			else if (iRemainDays > 10 && iRemainDays <= 20)
				bIsInNotifyRange = RegisterState.RemainDayWarning.isRemainDayLessThan20(context);
			else if (iRemainDays > 0 && iRemainDays <= 10)
				bIsInNotifyRange = RegisterState.RemainDayWarning.isRemainDayLessThan10(context);
			
			return bIsInNotifyRange;
		}
		
		/**
		 * Sets the tier's flag to false so isInNotifyRange reports false for that tier afterwards;
		 * e.g. 25 days clears the 30-day flag.
		 */
		public static void markNotified(Context context, int iRemainDays)
		{
			if (iRemainDays > 20 && iRemainDays <= 30)
				RegisterState.RemainDayWarning.setRemainDayLessThan30(context, false);
			else if (iRemainDays > 10 && iRemainDays <= 20)
				RegisterState.RemainDayWarning.setRemainDayLessThan20(context, false);
			else if (iRemainDays > 0 && iRemainDays <= 10)
				RegisterState.RemainDayWarning.setRemainDayLessThan10(context, false);
		}
		
		/**
		 * Either shows the warning dialog, giving it a map-starting task for both of its actions,
		 * or starts the map at once; the flag is cleared before the dialog is shown.
		 */
		public static void notifyRemainingDays(Context context, int iRemainDays, boolean bIsDemoMode, int demoIndex)
		{
			if (isInNotifyRange(context, iRemainDays))
			{
				markNotified(context, iRemainDays);
			
				// The message resource is formatted with iRemainDays as its argument.
				DialogUtils.showConfirmDialog(context, context.getString(R.string.dlg_title_thanks_for_use), context.getString(R.string.dlg_msg_hami_one_year_remain_less_than_30day, iRemainDays), 
					   createStartMapViewTask(context, bIsDemoMode, demoIndex), createStartMapViewTask(context, bIsDemoMode, demoIndex));
			}
			else
			{
				// Runs on the caller's thread right away.
				createStartMapViewTask(context, bIsDemoMode, demoIndex).run();
			}
		}
	}
}
