/*
 * Decides whether the app is licensed and, when it isn't, which license or trial screen to open,
 * branching on the navi type from NaviTypeHelper. checkLicensePermission reads stored local states
 * into the static licensed flag and reports through LicenseCallback, while runLicenseFlow starts
 * an activity or an asynchronous check for the same type. Both first split on
 * PremiumCheck.isNotPremium: that branch switches over the 1000 to 1014 types, and the other tests
 * the older types 10, 20, 50, 60, 220 (and 120 in the flow). The licensed flag is shared state,
 * written by the checks, by setLicensed and by successful callbacks, and read by hasAnyLicense.
 */
package com.tortafen.utility.auther;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortafen.CheckLicense;
import com.tortafen.OpeningActivity;
import com.tortafen.api.data.ApiConfig;
import com.tortafen.api.data.SamsungChecker;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.api.device.ProgressDialogs;
import com.tortafen.n5.ui.scratchcard.UiScratchCardIntroActivity;
import com.tortafen.ui.UI30DaysTrial;
import com.tortafen.ui.UIDeclareActivity;
import com.tortafen.ui.UIGoogleStdTrial;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.HamiPassAgent;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;

public class LicenseHelper
{
	/**
	 * Result of checkLicensePermission; exactly one of the two methods is called, synchronously,
	 * on each check.
	 */
	public interface LicenseCallback
	{
		void onLicensed();
		void onUnlicensed();
	}

	/**
	 * Process-wide flag shared by every method here and by outside callers through setLicensed and
	 * grantLicense.
	 */
	public static boolean licensed;

	/**
	 * Runs the type-specific check on the calling thread, then calls onLicensed if the static flag
	 * is true and onUnlicensed otherwise. The answer reflects the flag, not just this check, so a
	 * true stored earlier by setLicensed or a previous check is also reported as licensed.
	 */
	public static void checkLicensePermission(Context context, LicenseCallback callback)
	{
		Log.i("LicenseHelper", "has License Permission() current apk version:" + NaviTypeHelper.getNaviType(context));
		
		if(NaviTypeHelper.PremiumCheck.isNotPremium(context))
		{
			checkCurrentLicense(context);
		}else
		{
			checkLegacyLicense(context);
		}

		if(licensed)
		{
			callback.onLicensed();
		}else
		{
			callback.onUnlicensed();
		}
	}

	/**
	 * Types 10, 20 and 220 need a stored Hami success; 50 accepts Google standard Matsu, Google
	 * standard QP or a member permit; 60 needs Google Pro success. Every branch only raises the
	 * flag to true, and any other type leaves it unchanged.
	 */
	private static void checkLegacyLicense(Context context)
	{
		int naviType = NaviTypeHelper.getNaviType(context);
		if (naviType == 10 || naviType == 20)
		{
			if (NaviSettings.HamiState.isHamiSuccess(context))
			{
				licensed = true;
			}
		} else if (naviType == 50)
		{
			boolean googleStdMatsu = NaviSettings.GoogleStdMatsu.isGoogleStdMatsuSuccess(context);
			boolean googleQpSuccess = NaviSettings.GoogleStdQp.isGoogleStdQpSuccess(context);
			boolean isMemberPermitted = LicenseChecker2.isMemberPermitted(context);
			if (googleStdMatsu || googleQpSuccess || isMemberPermitted)
			{
				licensed = true;
				
				// Only the member-permit path schedules the one-time member license check and
				// loads the voice license; the two Google states grant without it.
				if(isMemberPermitted)
				{
					NaviSettings.MemberLicense.setNeedCheckMemberLicenseOnce(context, true);
					LicenseChecker2.loadVoiceLicense(context);
				}
			}
		} else if (naviType == 60)
		{
			boolean googleProSuccess = NaviSettings.GoogleProState.isGoogleProSuccess(context);
			DebugLog.logDebug(true, "MarketLicenseCheck", "hasLicensePermission3D() :" + googleProSuccess);
			if (googleProSuccess)
			{
				licensed = true;
			}
		} else if (naviType == 220)
		{
			if (NaviSettings.HamiState.isHamiSuccess(context))
			{
				licensed = true;
			}
		}
	}

	/**
	 * Types 1014 and 1002/1003 assign the check result directly, so they can also clear the flag;
	 * 1006, 1000 and 1005 only raise it; every other type, including 1012 and 1013, leaves it
	 * unchanged.
	 */
	private static void checkCurrentLicense(Context context)
	{
		int naviType = NaviTypeHelper.getNaviType(context);
		switch (naviType)
		{
			case 1014:
				int status = SoftMobileHelper.checkAuthStatus(context);
				licensed = SoftMobileHelper.isAuthSuccess(status);
				break;
			case 1006:
				boolean googleProSuccess = NaviSettings.GoogleProState.isGoogleProSuccess(context);
				DebugLog.logDebug(true, "MarketLicenseCheck", "hasLicensePermission3D() :" + googleProSuccess);
				if (googleProSuccess)
				{
					licensed = true;
				}
				break;
			case 1000:
				// The same registration call guards the assignment and supplies its value, so this
				// case only ever sets licensed to true.
				if (OfficialN5Checker.RegistrationChecker.isOfficialRegistered(context))
				{
					licensed = OfficialN5Checker.RegistrationChecker.isOfficialRegistered(context);
				}
				break;
			case 1002:
			case 1003:
				licensed = NaviSettings.HamiN5.isHamiN5Success(context);
				break;
			case 1005:
				// Mirrors the legacy type 50 rule: HamiPass registration or a member permit is
				// enough, and only the member path schedules the member check and voice license.
				boolean hamiPassRegistered = HamiPassAgent.isRegistered(context);
				boolean isHamiPassMemberLicensed = LicenseChecker2.isMemberPermitted(context);
				if (hamiPassRegistered || isHamiPassMemberLicensed)
				{
					licensed = true;
					if(isHamiPassMemberLicensed)
					{
						NaviSettings.MemberLicense.setNeedCheckMemberLicenseOnce(context, true);
						LicenseChecker2.loadVoiceLicense(context);
					}
				}
				break;
		}
	}

	public static void setLicensed(boolean licensed)
	{
		LicenseHelper.licensed = licensed;
	}

	public static void grantLicense()
	{
		setLicensed(true);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context.
	 */
	static void startCheckLicenseActivity(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, CheckLicense.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	/**
	 * Casts the context to Activity to build the dialog, so callers must pass an Activity; the
	 * trial screen opens only when checkAndShowAlert returns true.
	 */
	static void checkMemberAndOpen(Context context)
	{
		if(SamsungChecker.checkAndShowAlert(context, ProgressDialogs.buildAlertDialog((Activity)context)))
		{
			LicenseHelper.openTrialScreen(context);
		}
	}

	/**
	 * True when any of four sources holds: Google standard Matsu success, serial auth, Hami
	 * success, or type 60 with the static flag already set. It ignores PremiumCheck and never
	 * writes the flag.
	 */
	public static boolean hasAnyLicense(Context context)
	{
		boolean googleStdMatsu = NaviSettings.GoogleStdMatsu.isGoogleStdMatsuSuccess(context);
		boolean authSuccess = checkAuthLicense(context);
		boolean hamiSuccess = NaviSettings.HamiState.isHamiSuccess(context);
		boolean naviPro = NaviTypeHelper.getNaviType(context) == 60 && licensed;

		return googleStdMatsu || authSuccess || hamiSuccess || naviPro;
	}

	/**
	 * A ParifyException is printed and turned into false, so callers can't tell a failed check
	 * from a device that isn't authorized.
	 */
	public static boolean checkAuthLicense(Context context)
	{
		boolean isSuccess = false;
		try
		{
			isSuccess = AuthManager.SerialAuthChecker.checkAuth(context);
		} catch (AuthManager.ParifyException e)
		{
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * Chooses UI30DaysTrial by default, UIGoogleStdTrial for types 50 and 1005, and
	 * OpeningActivity whenever serial auth succeeds, which overrides the type choice. For example,
	 * type 1005 with auth success sets licensed to true and opens OpeningActivity.
	 * FLAG_ACTIVITY_NO_HISTORY keeps the chosen screen off the back stack once the user leaves it.
	 */
	static void openTrialScreen(Context context)
	{
		boolean isSuccess = checkAuthLicense(context);

		if(isSuccess)
		{
			setLicensed(true);
		}

		boolean isN5FromMobike = NaviTypeHelper.getNaviType(context) == 50;
		boolean isHamiPassNavi = NaviTypeHelper.getNaviType(context) == 1005;
		Class testScreen = UI30DaysTrial.class;

		if (isN5FromMobike || isHamiPassNavi)
		{
			testScreen = UIGoogleStdTrial.class;
		}

		if(isSuccess)
		{
			testScreen = OpeningActivity.class;
		}

		Intent intent = new Intent();
		intent.setClass(context, testScreen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

	/**
	 * Opened for type 1014 with the same new-task and no-history flags as the trial screen.
	 */
	static void openScratchCardIntro(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, UiScratchCardIntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

	/**
	 * Uses the same premium split as checkLicensePermission; the listener and NFC callback are
	 * only used by the legacy type 50 path.
	 */
	public static void runLicenseFlow(Context context, RegisterTaskHelper.QpTaskListener listener, NfcLicenseHelper.NfcRegisterCallback callback)
	{
		if(NaviTypeHelper.PremiumCheck.isNotPremium(context))
		{
			dispatchLicenseFlow(context, listener);
		}else
		{
			runLegacyLicenseFlow(context, listener, callback);
		}
	}

	/**
	 * Type 120 has a flow here but no case in checkLegacyLicense; unknown types fall back to the
	 * default trial.
	 */
	private static void runLegacyLicenseFlow(Context context, RegisterTaskHelper.QpTaskListener listener, NfcLicenseHelper.NfcRegisterCallback callback)
	{
		int naviType = NaviTypeHelper.getNaviType(context);
		if (naviType == 10 || naviType == 20)
		{
			startCheckLicenseActivity(context);
		} else if (naviType == 50)
		{
			checkGoogleStdLicense(context, listener, callback);
		} else if (naviType == 60)
		{
			openMarketLicenseCheck(context);
		} else if (naviType == 220)
		{
			startCheckLicenseActivity(context);
		} else if (naviType == 120)
		{
			checkMemberAndOpen(context);
		} else
		{
			openDefaultTrial(context);
		}
	}

	/**
	 * Types 1012 and 1013 have flows here but no case in checkCurrentLicense; the QP listener
	 * isn't used in this switch.
	 */
	private static void dispatchLicenseFlow(Context context, RegisterTaskHelper.QpTaskListener listener)
	{
		int naviType = NaviTypeHelper.getNaviType(context);
		switch (naviType)
		{
			case 1012:
				N5LicenseLauncher.showDeclare(context);
				break;
			case 1014:
				openScratchCardIntro(context);
				break;
			case 1006:
				N5LicenseLauncher.openMarketCheck(context);
				break;
			case 1002:
			case 1003:
				N5LicenseLauncher.openCheckLicense(context);
				break;
			case 1005:
				N5LicenseLauncher.checkGoogleStdN5License2(context);
				break;
			case 1013:
				N5LicenseLauncher.openOpeningActivity(context);
				break;
			default:
				openDefaultTrial(context);
				break;
		}
	}

	/**
	 * Opened for legacy type 60.
	 */
	static void openMarketLicenseCheck(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, MarketLicenseCheck.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Entry points for the not-premium types; each starts an activity with FLAG_ACTIVITY_NEW_TASK
	 * or begins a check that ends in one.
	 */
	public static class N5LicenseLauncher
	{
		static void openCheckLicense(Context context)
		{
			Intent intent = new Intent();
			intent.setClass(context, CheckLicenseN5.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		static void openMarketCheck(Context context)
		{
			Intent intent = new Intent();
			intent.setClass(context, MarketLicenseCheckN5.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		/**
		 * Reads all four conditions up front, then tries in order: general plus mobile data
		 * network requests a 4G pass; otherwise a member with the home-office sync flag gets a
		 * server member license check; otherwise the default trial opens.
		 */
		static void checkGoogleStdN5License2(final Context context)
		{
			DebugLog.logDebug(DebugHelper.isDebugEnabled() , "LicenseHelper" , "checkGoogleStdN5License()");
			boolean hasInternet = DeviceUtils.isNetworkConnected(context);
			boolean hasMobileNetwork = HamiPassAgent.isMobileDataConnected(context);
			boolean isHomeOfficeSyncFlagSet = MemberHelper.isHomeOfficeSyncFlagSet(context);
			boolean isMember = MemberHelper.isMember(context);

			if (hasInternet && hasMobileNetwork)
			{
				HamiPassAgent.requestFourGPass(context, new FourGPassListener()
				{
					@Override
					public void onTrialOpen()
					{
						openTrialScreen(context);
					}

					// onFailed and onCancel do nothing, so the current screen stays as it is.
					@Override
					public void onFailed()
					{

					}

					@Override
					public void onCancel()
					{

					}

					@Override
					public void onGranted()
					{
						// The flag is set before UIDeclareActivity starts, so anything reading it
						// from then on sees the grant.
						LicenseHelper.setLicensed(true);
						Intent intent = UIDeclareActivity.getLaunchIntent(context);
						context.startActivity(intent);
						DebugLog.toastDebugText(context, DebugLog.flagL, "4G pass success");
					}
				});
			} else if (isMember && isHomeOfficeSyncFlagSet)
			{
				DebugLog.logDebug(DebugHelper.isDebugEnabled(), "LicenseHelper", "checkGoogleStdN5License()");
				// Clearing the sync flag before the asynchronous check means it runs once per flag
				// set, even if it then fails.
				MemberHelper.setHomeOfficeSyncFlag(context, false);

				LicenseChecker2.runLicenseCheck(context, new com.tortafen.utility.auther.LicenseCallback()
				{
					@Override
					public void onLicenseFailed(int errorCode)
					{
						// Both failure and rejection fall back to the default trial, which still
						// sends serial-authorized devices to OpeningActivity.
						DebugLog.toastDebugText(context, DebugLog.flagS, "Auto Check Member License fail");
						openDefaultTrial(context);
					}

					@Override
					public void onLicensePassed()
					{
						LicenseHelper.setLicensed(true);
						Intent intent = UIDeclareActivity.getLaunchIntent(context);
						context.startActivity(intent);
						DebugLog.toastDebugText(context, DebugLog.flagS, "Auto Check Member License success");
					}

					@Override
					public void onLicenseRejected()
					{
						openDefaultTrial(context);
						DebugLog.toastDebugText(context, DebugLog.flagS, "onWebFail");
					}

					@Override
					public void onCheckStarted()
					{

					}

					@Override
					public void onCheckFinished()
					{

					}
				});
			} else
			{
				openDefaultTrial(context);
			}
		}

		static void showDeclare(Context context)
		{
			// With a null dialog the alert helper only decides; when it returns false the context
			// is cast to Activity to show the Samsung alert, so that branch needs an Activity.
			if(SamsungChecker.checkAndShowAlert(context, null))
			{
				Intent intent = UIDeclareActivity.getLaunchIntent(context);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else
			{
				Activity activity = (Activity) context;
				SamsungChecker.createSamsungAlert(activity).show();
			}
		}

		/**
		 * Type 1013 counts as licensed only once ApiConfig is configured; otherwise the config
		 * dialog is shown, which also needs an Activity.
		 */
		static void openOpeningActivity(Context context)
		{
			if (ApiConfig.isConfigured(context))
			{
				setLicensed(true);
				Intent intent = new Intent();
				intent.setClass(context, OpeningActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else
			{
				Activity activity = (Activity) context;
				ApiConfig.createConfigDialog(activity).show();
			}
		}
	}

	/**
	 * Same as openTrialScreen, so the serial-auth shortcut to OpeningActivity applies here too.
	 */
	public static void openDefaultTrial(Context context)
	{
		openTrialScreen(context);
	}

	/**
	 * Legacy type 50: without network the default trial opens at once. Online, a member with the
	 * sync flag gets a member license check, else a pending NFC tag is registered with the
	 * callback, else the QP registration task reports to the listener.
	 */
	static void checkGoogleStdLicense(final Context context, RegisterTaskHelper.QpTaskListener listener, NfcLicenseHelper.NfcRegisterCallback callback)
	{
		DebugLog.logDebug(DebugHelper.isDebugEnabled() , "LicenseHelper" , "check 3D Google Std License()");
		final boolean hasInternet = DeviceUtils.isNetworkConnected(context);
		final boolean nfcTagCalled = NfcLicenseHelper.isNfcTagCalled();
		boolean isMember = MemberHelper.isMember(context);
		boolean isHomeOfficeSyncFlagSet = MemberHelper.isHomeOfficeSyncFlagSet(context);

		if (hasInternet)
		{
			if (isMember && isHomeOfficeSyncFlagSet)
			{
				DebugLog.logDebug(DebugHelper.isDebugEnabled() , "LicenseHelper" , "checkGoogleStdN5License()");
				// Cleared before the check starts, so a failed check isn't repeated until the flag
				// is set again.
				MemberHelper.setHomeOfficeSyncFlag(context, false);

				LicenseChecker2.runLicenseCheck(context, new com.tortafen.utility.auther.LicenseCallback()
				{
					@Override
					public void onLicenseFailed(int errorCode)
					{
						openDefaultTrial(context);
						DebugLog.toastDebugText(context, DebugLog.flagS, "Auto Check Member License fail");
					}

					@Override
					public void onLicensePassed()
					{
						// Success marks the app licensed before the declare screen starts; failure
						// and rejection both open the default trial.
						LicenseHelper.setLicensed(true);
						Intent intent = UIDeclareActivity.getLaunchIntent(context);
						context.startActivity(intent);
						DebugLog.toastDebugText(context, DebugLog.flagS, "Auto Check Member License success");
					}

					@Override
					public void onLicenseRejected()
					{
						DebugLog.toastDebugText(context, DebugLog.flagS, "onWebFail()");
						openDefaultTrial(context);
					}

					@Override
					public void onCheckStarted()
					{

					}

					@Override
					public void onCheckFinished()
					{

					}
				});
			} else if (nfcTagCalled)
			{
				NfcLicenseHelper.registerNfcTag(context, callback);
			} else
			{
				RegisterTaskHelper.executeRegisterQpTask(context, listener);
			}
		} else
		{
			openDefaultTrial(context);
		}
	}
}
