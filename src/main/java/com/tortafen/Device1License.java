/*
 * Decides whether the device passes two gates: a brand and version test, optionally narrowed by a
 * model whitelist decoded from an asset, followed by a check that the package
 * com.sec.android.app.samsungapps is installed. check() runs isSamsungDevice first and calls
 * check2 only when it passes, then shows the caller's dialog on failure. The class keeps its state
 * in static fields. CHECK_LIST is loaded lazily, mErrorCode records why the last check failed, and
 * bDeviceVROpen is exposed through getSamsungVROpen.
 */
package com.tortafen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.vending.licensing.util.Base64;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DeviceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Device1License {
    private static final String TAG = "DeviceChecker";
    public static final int ERROR_CODE_MODEL_NOT_MATCH = 0;
    public static final int ERROR_CODE_CHECK2_NOT_MATCH = 1;
    public static final String CHECK_BRAND = "samsung";
    /**
     * Each entry is the first two comma-separated fields of one decoded line joined together; it
     * stays null until isSamsungDevice runs with bCheckDeviceModel set.
     */
    static ArrayList<String> CHECK_LIST;
    /**
     * Starts false, and the code here only ever assigns false to it.
     */
    static boolean bDeviceVROpen = false;
    static boolean bCheckDeviceModel = false;  //檢查是否為符合三星機型之flag
    /**
     * Never reset when a check passes, so after a later success it still holds the reason for the
     * most recent failure.
     */
    static int mErrorCode = ERROR_CODE_MODEL_NOT_MATCH;

    public static boolean isSamsungDevice(Context ctx) {
        // The list is loaded only while it is still null, so the asset is read once per process
        // unless getList returned null.
        if (bCheckDeviceModel && CHECK_LIST == null) {
            CHECK_LIST = new ArrayList<String>();
            CHECK_LIST = getList(ctx);
        }
        // The trailing non-digit suffix is trimmed so the model can be compared with trimmed list
        // entries, e.g. "AB-C100F" becomes "AB-C100".
        String MODEL_NAME = getCorrectModel(android.os.Build.MODEL);
        String BRAND_NAME = android.os.Build.BRAND;
        boolean IS_SAMSUNG_VER = false;
        boolean IS_SAMSUNG_SO = false;
        IS_SAMSUNG_VER = DeviceHelper.IsSamsungVersion(ctx);
        IS_SAMSUNG_SO = AuthManager.CheckVersion(11) || AuthManager.CheckVersion(12);
        // All conditions must hold, and the brand must equal CHECK_BRAND exactly, including case.
        if ((IS_SAMSUNG_VER && IS_SAMSUNG_SO && BRAND_NAME != null && BRAND_NAME.length() > 0 && BRAND_NAME.equals(CHECK_BRAND))) {
            if (bCheckDeviceModel) {
                // the device model must be in the list (list entries carry one extra trailing character)
                for (String model : CHECK_LIST) {
                    // Example: the entry "AB-C100X" becomes "AB-C100", which matches a device
                    // whose Build.MODEL is "AB-C100F" after getCorrectModel.
                    String mModel = model.substring(0, model.length() - 1);
                            if (mModel.equals(MODEL_NAME)) {
                                // The target-version result only decides whether the flag is
                                // written; a model match returns true either way.
                                if (AuthManager.CheckTargetVersion(ctx, 120)) {
                                    bDeviceVROpen = false;
                                }
                                return true;
                            }
                        }
                // The brand and version test passed, but no whitelist entry matched.
                mErrorCode = ERROR_CODE_MODEL_NOT_MATCH;
                return false;
            } else {
                bDeviceVROpen = false;
                return true;
            }
        }
        mErrorCode = ERROR_CODE_MODEL_NOT_MATCH;
        return false;
    }

    /**
     * 最後一碼不是數字之時 才drop
     * 
     * @param src source String
     * @return 修正string
     */
    public static String getCorrectModel(String src) {
        if (null == src || src.length() == 0)
            src = "";
        else {
            int len = src.length();
            Character chr = src.charAt(len - 1);
            // Letters are never digits, so this reduces to "the last character is not a digit".
            // For example, "X-1a" becomes "X-1" and "X-1-" becomes "X-1", while "X-12" is left
            // unchanged.
            if (Character.isLetter(chr) || !Character.isDigit(chr))
                src = src.substring(0, len - 1);
        }
        return src;
    }

    public static boolean getSamsungVROpen() {
        return bDeviceVROpen;
    }

    /**
     * 雖然回傳int但目前只有1 or 0
     * 
     * @return error code
     */
    public static int GetErrorCode() {
        return mErrorCode;
    }

    /**
     * Reads the first line of the asset, fills its '.' gaps, Base64-decodes the result, and builds
     * one entry per CRLF-separated line. It returns null when the asset can't be read. If decoding
     * or parsing throws, it returns the entries added before the failure, which may be none.
     */
    private static ArrayList<String> getList(Context ctx) {
        ArrayList<String> mResultList = null;
        String data;
        try {
            InputStream is = ctx.getAssets().open("SDLLB");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String _data = br.readLine();
            br.close();
            // "<base64 with '.' gaps>_<characters filling the gaps in order>"
            String[] mSplit = _data.split("_");
            data = mSplit[0];
            String insertData = mSplit[1];
            int len = insertData.length();
            // Each pass replaces the leftmost '.' with the next filler character. For example,
            // "ab.d.f" with the filler "ce" becomes "abcd.f" and then "abcdef".
            for (int i=0; i<len; i++) {
                int idx = data.indexOf('.');
                String data1 = data.substring(0, idx);
                String data2 = data.substring(idx + 1, data.length());
                data = data1 + (insertData.charAt(i)) + data2;
            }
            mResultList = new ArrayList<String>();
        } catch (IOException e1) {
            e1.printStackTrace();
            // mResultList has not been assigned yet here, so this returns null.
            return mResultList;
        }
        try {
            byte[] mData = Base64.decode(data);
            String result = new String(mData, "UTF-8");
            String[] resultSplit = result.split("\r\n");
            for (String deviceName : resultSplit) {
                // A line such as "X,Y,Z" gives "XY". A line without a comma throws, and the catch
                // below stops the remaining lines from being added.
                mResultList.add(deviceName.split(",")[0] + deviceName.split(",")[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mResultList;
    }

    /**
     * 檢查手機是否符合安生條件
     * 第一道為三星機型
     * 第二道為三星應用程式
     * @param ctx
     * @return true : 符合規則, false : 不符合規則
     */
    public static boolean check(Context ctx, AlertDialog alertDialog) {
        boolean isValid = false;
        // Because && short-circuits, check2 runs only after isSamsungDevice passes. mErrorCode can
        // therefore become ERROR_CODE_CHECK2_NOT_MATCH only when the first gate succeeded.
        if (Device1License.isSamsungDevice(ctx) && Device1License.check2(ctx)) {
            isValid = true;
        }
        if (!isValid && alertDialog != null) {
            alertDialog.show();
        }
        return isValid;
    }

    /**
     * 第二道三星機型安全機制
     * 檢查Galaxy Apps是否安裝
     *
     * @return true : 有安裝, false : 沒安裝
     */
    public static boolean check2(Context ctx) {
        boolean bInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is the only way this check fails.
            ctx.getPackageManager().getPackageInfo("com.sec.android.app.samsungapps", 0);
            bInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            bInstalled = false;
            e.printStackTrace();
            mErrorCode = ERROR_CODE_CHECK2_NOT_MATCH;
        }
        return bInstalled;
    }
}
