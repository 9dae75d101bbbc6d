/*
 * Confirms an official build's registration with the server and keeps the stored serial and
 * verification values consistent with the answer. verifyOfficialCopyRight starts
 * recheckSerialNumber only for navigation type 1000, with a network, a locally valid registration,
 * no earlier confirmed check and no recheck in flight. RegistrationChecker and VerifyNumber
 * compare a stored six-character verification value with the key HashKey.GetAuthKey derives from
 * the device id and serial. SerialFormatter and SerialInputChecker add and strip two check letters
 * that turn a six-character serial into eight. The static recheckRunning flag links the entry
 * point to the background task.
 */
package com.tortafen.utility.auther;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.jni.HashKey;
import com.tortafen.json.WebAgent;
import com.tortafen.response.ResultResponse;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;

import java.util.concurrent.Executors;

public class OfficialN5Checker {

	/**
	 * Set on the UI thread before the request and cleared after its result is handled, so a call
	 * made during a request is skipped.
	 */
	public static boolean recheckRunning;
    public static final boolean debugEnabled = DebugLog.flagI;
	
	public static void verifyOfficialCopyRight(Context context)
	{
		boolean isNetWorkConnected = DeviceUtils.isNetworkConnected(context);
		boolean isOfficialVersion = (NaviTypeHelper.getNaviType(context) == 1000);
		
		boolean hasNotChecked = !NaviSettings.RegistrationCredentials.isLicenseCopyrightChecked(context);
		boolean isRegister = RegistrationChecker.isOfficialRegistered(context);
		
		DebugLog.logDebug(debugEnabled, "OfficialN5", "checkOfficialCopyRight(), isRegister: "+isRegister+", hasNotChecked: "+hasNotChecked+", isOfficialVersion: "+isOfficialVersion);
		
		if (isNetWorkConnected && isOfficialVersion && isRegister && hasNotChecked && !recheckRunning)
		{
			recheckSerialNumber(context);
		}
	}
	
    /**
     * 確認N5用，向伺服器重新確認序號
     */
    public static void recheckSerialNumber(final Context context) {
        new AsyncTask<Object, Void, ResultResponse>() {

            // These fields are read when the task object is built, on the calling thread, so the
            // request uses the values stored at that moment.
            String imei = NaviSettings.RegistrationCredentials.getStrImei(context);
            // The stored serial is sent in its eight-character form with check letters.
            String serialNumber = SerialFormatter.toFormattedSerial(NaviSettings.RegistrationCredentials.getStrAuthNumber(context));

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                recheckRunning = true;
            }

            @Override
            protected ResultResponse doInBackground(Object... params) {
                return WebAgent.MemberDeviceApi.checkDeviceActiveStateByAccount(context, serialNumber, imei);
            }

            @Override
            protected void onPostExecute(ResultResponse result) {
                applyRegistration(result);
            }

            protected void applyRegistration(ResultResponse result) {
                super.onPostExecute(result);
                handleRecheckResult(result);
                // Cleared even when the result is null or unusable, so later checks can start
                // again.
                recheckRunning = false;
            }

            void handleRecheckResult(ResultResponse result) {
                if (result != null && result.getOutputCode() == 1) {
                    // Result "4" erases the registration and web-service credentials; the
                    // verification below still runs on that result, using the device id captured
                    // earlier.
                    if (result.getResult() != null && result.getResult().equals("4"))
                        unregisterOfficialInfo();

                    if (result.getResult() != null) {
                        // The server's result is checked as the verification value for the
                        // captured device id and stored serial; true or false is stored, so a
                        // false answer leaves the check open for a later retry.
                        boolean res = VerifyNumber.verifyNumber(imei
										, NaviSettings.RegistrationCredentials.getStrAuthNumber(context)
										, result.getResult());
                        NaviSettings.RegistrationCredentials.setLicenseCopyrightChecked(context, res);
                    }
                }

                DebugLog.logDebug(debugEnabled, "OfficialN5", "recheckSerialNumer()\n"
                                        + "imei: " + imei
                    + "\n" + "serialNumber: " + serialNumber + "\n" + "result:" + (result != null ? result.getResult() : null));
            }

            void unregisterOfficialInfo() {
                DebugLog.logDebug(debugEnabled, "OfficialN5", "unRegister Official N5 info");
                NaviSettings.RegistrationCredentials.setRegistrationImeiCredentials(context, "", "", "");
                NaviSettings.RegistrationCredentials.setWsCredentials(context, "", "", "");
            }

        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public static class RegistrationChecker
    {
        public static boolean isOfficialRegistered(Context context)
        {
            String imei = NaviSettings.RegistrationCredentials.getStrImei(context);
            String serialNumber = NaviSettings.RegistrationCredentials.getStrAuthNumber(context);
            String verifyNumber = NaviSettings.RegistrationCredentials.getStrVerifyNumber(context);

            DebugLog.logDebug(debugEnabled, "OfficialN5", "isRegistered()\nimei: " + imei
                    + "\n" + "serialNumber: " + serialNumber
                    + "\n" + "verifyNumber: " + verifyNumber);

            if (serialNumber == null || serialNumber.isEmpty()
										|| verifyNumber == null 
										|| verifyNumber.isEmpty())
            {
                return false;
            }

            boolean isRegister = VerifyNumber.verifyNumber(
										imei
										, serialNumber
										, verifyNumber);
            DebugLog.logDebug(debugEnabled, "OfficialN5", "isRegister:" + isRegister);
            return isRegister;

        }
    }
	
	public static class SerialFormatter
	{
        public static String toFormattedSerial(String originalSerial)
        {
            String strReturn = originalSerial;

            // Only six-character serials are changed; any other length, including an already
            // formatted serial, is returned unchanged.
            if (strReturn.length() != 6)
            {
                return strReturn;
            }

            char verifyOne = 'r';
            char verifyTwo = 'r';
            int iOne = 0;  //轉換為數字後加總
            int iTwo = 0;

            verifyOne = Character.toString((char)((int)verifyOne)).charAt(0);

            char[] serialNumberCharArray = strReturn.toCharArray();

            for (int iCount = 0; iCount < 3; iCount++)
            {
                iOne += (int)serialNumberCharArray[iCount];
            }
            // The sum of the first three char codes mod 26, plus 97, gives a letter from 'a' to
            // 'z'; for "123", 49+50+51 = 150, 150 % 26 = 20, and 20 + 97 = 117, which is 'u'.
            iOne = iOne % 26;
            iOne += 97;
            verifyOne = (char)((int)(iOne));

            for (int iCount = 3; iCount < 6; iCount++)
            {
                iTwo += (int)serialNumberCharArray[iCount];
            }
            iTwo = iTwo % 26;
            iTwo += 97;
            verifyTwo = (char)((int)(iTwo));
            String verifyOne1 = String.valueOf(verifyOne);
            String verifyTwo2 = String.valueOf(verifyTwo);
            // Check letters are placed after the third and sixth characters; for example, "123456"
            // becomes "123u456d", since 52+53+54 = 159 and 159 % 26 = 3 gives 'd'.
            strReturn = strReturn.substring(0, 3) + verifyOne1 + strReturn.substring(3, 6) + verifyTwo2;

            return strReturn;

        }
	}

	public static class VerifyNumber
	{
        public static boolean verifyNumber(String strImei, String strPrimary, String strSecond)
        {
            return verifyNumberWithAuthKey(strImei, strPrimary, strSecond);
        }

        static boolean verifyNumberWithAuthKey(String strImei, String strPrimary, String strSecond)
        {
            boolean brtnValue = false;

            // Any null argument yields false.
            if (strImei == null || strPrimary == null || strSecond == null)
            {
                return brtnValue;

            }
            String imei = strImei;
            String serialNumber = strPrimary;

            String authKey = HashKey.GetAuthKey(imei, serialNumber);

            // Valid only when the second value has six characters and equals the derived key.
            if (strSecond.length() == 6 && authKey.equals(strSecond))
            {
                brtnValue = true;
            }
            else
            {
                brtnValue = false;
            }
            return brtnValue;

        }

	}

    public static class SerialInputChecker
    {
        static int failCount;
        static boolean blocked;
        public static void recordFailCount()
        {
            failCount++;
        }
        public static boolean isReachLimit()
        {
            // This class has no reset for the count, so after five recorded failures this stays
            // true for the life of the process.
            return failCount >= 5;
        }

        public static String stripCheckLetters(String source)
        {
            String result = source;

            if (source.length() == 8)
            {
                char[] arrA = source.toCharArray();
                // Recomputes the letters SerialFormatter would insert; char sums are promoted to
                // int before the comparison.
                int check1Sum = (arrA[0] + arrA[1] + arrA[2]) % 26 + 97;
                int check2Sum = (arrA[4] + arrA[5] + arrA[6]) % 26 + 97;
                if (check1Sum == arrA[3] && check2Sum == arrA[7])
                {
                    // When both letters match, e.g. "123u456d", the six-character serial "123456"
                    // is returned; any mismatch or other length returns the input unchanged.
                    result = source.substring(0, 3) + source.substring(4, 7);
                }
            }
            return result;
        }
    }
}
