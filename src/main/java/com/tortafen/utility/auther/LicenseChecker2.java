/*
 * Asks the server for the device's membership state, checks the returned license and voice keys
 * against locally generated ones, and stores the outcome and validity window in NaviSettings.
 * runLicenseCheck runs the request on a background thread. Back on the UI thread it applies the
 * base license, then the voice license, then the check times, and reports to an optional
 * LicenseCallback. The other static methods read the stored check time and next-check time to
 * decide whether the license is past the midpoint of its window or expired, and build the matching
 * warning dialog. Static fields cache the last server status, diagnostic text, a voice flag and a
 * local-auth flag.
 */
package com.tortafen.utility.auther;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.response.LicenseResponse;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.tortafen.utility.NaviSettings;

import java.util.concurrent.Executors;

public class LicenseChecker2 {
	public static String logTag = "LocalKingMemberPermission";
    public static int checkInterval = 5 * 60;
    public static boolean licensed;
    public static boolean debugEnabled = DebugLog.flagS;

    private static boolean voiceLicensed;
    private static boolean localAuthPassed;
    /**
     * -99 means no response with output code 1 has been applied yet.
     */
    private static int lastStatus = -99;
    private static String lastInfo;

    public static void runLicenseCheck(Context context, LicenseCallback callback) {
		DebugLog.logDebug(debugEnabled, logTag, "executeCheckLocalKingMemberPermissionTask");
	    new AsyncTask<Void, Void, LicenseResponse>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // Runs on the UI thread before the request starts; the callback may be null, so every
            // call to it is guarded.
            if (callback != null) callback.onCheckStarted();
		}

		@Override
		protected LicenseResponse doInBackground(Void... params) {
			String imei = DeviceUtils.getDeviceId3(context);
			// Runs off the UI thread; the device id is sent so the server answers for this device.
			return WebAgent.MemberDeviceApi.checkMemberDeviceActiveState(context, imei);
		}
		
		@Override
		protected void onPostExecute(LicenseResponse result) {
			handleLicenseResult(result);
		}
		
		protected void handleLicenseResult(LicenseResponse result) {
			super.onPostExecute(result);
			// Only output code 1 counts as a usable answer; a null result or any other code
			// reports rejection without touching stored settings.
			if (result != null && result.getOutputCode() == 1)
			{
				applyLicense(result);
			}
			else
            {
                if (callback != null) callback.onLicenseRejected();
            }
			
			// Fires after pass, fail or reject alike, so it is the single place to end any
			// progress UI.
			if (callback != null) callback.onCheckFinished();
		}
		
		void applyLicense(LicenseResponse result) {
			// The keys are checked before applyUseTimes saves the new times, so both checks use
			// the response's nextChecktime rather than the stored value.
			applyBaseLicense(result);
			checkVoiceLicense(result);
			applyUseTimes(result);
		}

		void applyBaseLicense(LicenseResponse result) {
			boolean validData = (result.getLicense() != null) && (result.getLicense().length() > 0);
			// The key is checked only for status 6 with a non-empty license string; any other case
			// is reported as a failure with that status.
			boolean validStatus = result.getStatus() == 6;

			boolean checkRes = false;	//會員權限 由App自行判斷
			
			LicenseChecker2.lastStatus = result.getStatus();
			
			if (validStatus && validData) {
				// The server's license must equal the key generated here from this device id and
				// nextChecktime, with the premium-dependent suffix.
				checkRes = AuthKeyGenerator.verifyLocalKey(context, result.getNextChecktime(), result.getLicense());
                // On a mismatch the response and the locally expected key are uploaded and kept in
                // lastInfo.
                if (!checkRes) saveLicenseInfo(context, result);
			}
			
			if (checkRes)
			{
				DebugLog.logDebug(debugEnabled, logTag, "checkAppLicense pass");
				NaviSettings.MemberLicense.setMemberSuccess(context);;
                if (callback != null) callback.onLicensePassed();
			}
			else{
				DebugLog.logDebug(debugEnabled, logTag, "checkAppLicense not pass");
                if (callback != null) callback.onLicenseFailed(result.getStatus());
			}
		}

		void checkVoiceLicense(LicenseResponse result) {
			boolean validData = (result.getVoice() != null) && (result.getVoice().length() > 0);
			boolean checkRes = false;
			if (validData)
			{
				// The voice key uses suffix C and the same nextChecktime as the base license.
				checkRes = AuthKeyGenerator.isValidLicense(context, result.getNextChecktime(),	result.getVoice());
			}
			
			if (checkRes)
			{
				DebugLog.logDebug(debugEnabled, logTag, "checkN5VoiceLicense pass");
				NaviSettings.MemberLicense.setMemberSuccessVoice(context);;
				// Reloads the in-memory voice flag from the setting just written, so
				// isVoiceLicensed reflects this pass; a failed check clears nothing, so an earlier
				// stored voice success remains.
				loadVoiceLicense(context);
			}
			else{
				DebugLog.logDebug(debugEnabled, logTag, "checkN5VoiceLicense not pass");
			}
		}

		void applyUseTimes(LicenseResponse result) {
			// Zero or negative times are skipped, which keeps the previously stored values.
			if (result.getChecktime() > 0)
			{
				NaviSettings.MemberLicense.setMemberCheckTime(context, result.getChecktime());
			}
			
			if (result.getNextChecktime() > 0) {
				NaviSettings.MemberLicense.setMemberNextCheckTime(context, result.getNextChecktime());
			}
		}

		void saveLicenseInfo(Context context, LicenseResponse result) {
            // Rebuilt only to record which key this device expected.
            String localAuthKey = AuthKeyGenerator.generateLocalKey(context,result.getNextChecktime());
            NaviKingTrackingUploader.TrackingUploads.uploadCheckMemberLicenseFail(context, result.getJsonSource(), DeviceUtils.getDeviceId3(context), localAuthKey);

            lastInfo =
                "license:" + result.getLicense() + "\n" +
                "voice:" + result.getVoice() + "\n" +
                "checkTime:" + result.getChecktime() + "\n" +
                "nextCheckTime:" + result.getNextChecktime() + "\n" +
                "localAuthKey:" + localAuthKey;
        }

	}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
    }

    public static AlertDialog.Builder buildLicenseDialog(
            Context context,
            DialogInterface.OnClickListener onOkClick,
            DialogInterface.OnClickListener onCancelClick,
            DialogInterface.OnClickListener onOkClick2,
            DialogInterface.OnClickListener onCancelClick2) {

        boolean hasNetwork = AppUtils.checkNetwork(context);
        boolean isLocalTimeOverThanHalfVaildExpiredTime = isLocalTimeOverHalfValidExpiredTime(context);

        boolean isNextCheckTimeExpried = isNextCheckTimeExpired(context);

        AlertDialog.Builder alertDialogInterface = null;

        // Expiry takes priority over the half-window warning; when neither applies the method
        // returns null, which callers must handle.
        if (isNextCheckTimeExpried)    //時間過期
        {
            alertDialogInterface = DialogUtils.createMemberLicenseExpiredDialog(context, onOkClick2, onCancelClick2);
        } else if (isLocalTimeOverThanHalfVaildExpiredTime) {
            alertDialogInterface = DialogUtils.createMemberLicenseLessThan7DaysDialog(context, onOkClick, onCancelClick);
        }

        return alertDialogInterface;
    }

    public static boolean isLicenseActionRequired(Context context) {
        boolean hasNetwork = AppUtils.checkNetwork(context);
        boolean isLocalTimeOverThanHalfVaildExpiredTime = isLocalTimeOverHalfValidExpiredTime(context);//用getMemberCheckTime
        boolean isNextCheckTimeExpried = isNextCheckTimeExpired(context);
        // Action is needed only for a stored member with no network whose window has expired or
        // passed its midpoint.
        return (isMemberPermitted(context) && !hasNetwork && (isNextCheckTimeExpried || isLocalTimeOverThanHalfVaildExpiredTime));
    }

    public static long getHalfValidExpiredTime(Context context) {
        long localCheckTime = NaviSettings.MemberLicense.getMemberCheckTime(context);
        long nextTimeLicense = NaviSettings.MemberLicense.getMemberNextCheckTime(context);
        // Midpoint in seconds of the stored check time and next check time; for example, 1000 and
        // 605800 give 303400.
        long halfExpiredTime = (nextTimeLicense + localCheckTime) / 2;

        DebugLog.logDebug(debugEnabled, logTag,
                "getHalfVaildExpiredTime:" + halfExpiredTime +
                        ",data:" + FormatUtil.formatUtcDate(halfExpiredTime));
        return halfExpiredTime;
    }

    public static int getValidUseDays(Context context) {
        long localCheckTime = NaviSettings.MemberLicense.getMemberCheckTime(context);

        long nextTimeLicense = NaviSettings.MemberLicense.getMemberNextCheckTime(context);
        // Whole days between the two times, truncated; for example, 605800 - 1000 = 604800 seconds
        // gives 7.
        int getVaildUseDays = (int) ((nextTimeLicense - localCheckTime) / 3600 / 24);

        DebugLog.logDebug(debugEnabled, logTag,
                "getVaildUseDays()\n" +
                        "serverCheckTime:" + localCheckTime + "\n" +
                        "nextCheckTime:" + nextTimeLicense + "\n" +
                        "getVaildUseDays:" + getVaildUseDays);

        return getVaildUseDays;

    }

    public static boolean isNextCheckTimeExpired(Context context) {
        // Stored times are in seconds, so the millisecond clock is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        long serverCheckTime = NaviSettings.MemberLicense.getMemberCheckTime(context);
        long nextCheckTime = NaviSettings.MemberLicense.getMemberNextCheckTime(context);
        // The returned value depends only on this comparison; the values computed below feed the
        // log.
        boolean flag = nextCheckTime < now;

        int compare = now < serverCheckTime ? -1 : (now == serverCheckTime) ? 0 : 1;
        int getVaildUseDays = (int) ((nextCheckTime - serverCheckTime) / 3600 / 24);

        DebugLog.logDebug(debugEnabled, logTag,
                "isNextCheckTimeExpried()\n" +
                        "serverCheckTime:" + serverCheckTime + "\n" +
                        "nextCheckTime:" + nextCheckTime + "\n" +
                        "getVaildUseDays:" + getVaildUseDays);

        return flag;
    }

    public static boolean isLocalTimeOverHalfValidExpiredTime(Context context) {
        boolean memberPermission = isMemberPermitted(context);

        long localTime = System.currentTimeMillis() / 1000;
        long serverTime = NaviSettings.MemberLicense.getMemberCheckTime(context);
        // Takes the later of the device clock and the stored server check time, so setting the
        // clock back before the last check does not lower the time compared.
        localTime = localTime > serverTime ? localTime : serverTime;

        // Non-members never count as past the midpoint.
        boolean isLocalTimeOverThanHalfVaildExpiredTime = ((memberPermission) && (localTime > getHalfValidExpiredTime(context)));

        DebugLog.logDebug(debugEnabled, logTag,
                "isLocalTimeOverThanHalfVaildExpiredTime()\n" +
                        "getHalfVaildExpiredTime:" + getHalfValidExpiredTime(context) + "\n" +
                        "localTime:" + localTime + "\n" +
                        "isLocalTimeOverThanHalfVaildExpiredTime:" + isLocalTimeOverThanHalfVaildExpiredTime);

        return isLocalTimeOverThanHalfVaildExpiredTime;
    }

    public static boolean isMemberPermitted(Context context) {
        return NaviSettings.MemberLicense.isMemberSuccess(context);
    }

    public static void loadVoiceLicense(Context context) {
        // isVoiceLicensed returns only this in-memory copy, which stays false until this method
        // runs.
        voiceLicensed = NaviSettings.MemberLicense.isMemberSuccessVoice(context);
    }

    public static boolean isVoiceLicensed(Context context) {
        return voiceLicensed;
    }

    /**
     * The context parameter is unused by these accessors; the flags live only in static memory and
     * reset when the process restarts.
     */
    public static void setLocalAuthPassed(Context context, boolean passed) {
        localAuthPassed = passed;
    }

    public static boolean isLocalAuthPassed(Context context) {
        return localAuthPassed;
    }

    public static int getLastStatus(Context context) {
        return lastStatus;
    }

    public static String getLastInfo(Context context) {
        return lastInfo;
    }
}
