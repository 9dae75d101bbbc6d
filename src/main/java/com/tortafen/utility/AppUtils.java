/*
 * Static helpers for an Android navigation app: they build dialogs, toasts and keyboard actions,
 * check form input, format sizes, distances and dates, read device, display and package details,
 * open other apps, store pages or URLs, and convert between short, byte, long and Base64 forms.
 * The methods are mostly independent and keep no state, except that markStartTime must run before
 * logElapsedTime because both share startTimeMillis. The field-check helpers report problems
 * through showMessage, which shows a ConfirmDialog. Helpers that use a plain Handler or show
 * dialogs expect a thread with a Looper, normally the main thread; the toast helpers post to the
 * UI thread themselves.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.billing.util.Base64DecoderException;
import com.crashlytics.android.Crashlytics;
import com.tortafen.api.caller.ApiLauncher;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.api.device.DirectoryUtils;
import com.tortafen.api.error.ApiException;
import com.tortafen.api.error.ParameterException;
import com.tortafen.api.error.ResponseException;
import com.tortafen.model.GeoPoint;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.service.SoundHelper;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/**
 * 日期/單位 轉換 & 其他未分類 靜態方法
 *
 */
public class AppUtils {

    /**
     * Date pattern in SimpleDateFormat style: month and day are not zero-padded and the hour is on
     * the 24-hour clock, so a result looks like "yyyy/M/d 09:05" with its digits filled in.
     */
    public static String dateTimeFormat = "yyyy/M/d HH:mm";

    /**
     * Start time set by markStartTime and read by logElapsedTime; if it was never set it stays 0,
     * so the logged elapsed time equals the current epoch milliseconds.
     */
    static long startTimeMillis;
    static int logLevel = 1;
    public final static Pattern EMAIL_PATTERN = Pattern.compile(
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
    );

    /**
     * The dialog is indeterminate and is returned without being shown, so the caller calls show().
     * Passing -1 as strMessageId leaves out the message line.
     */
    public static ProgressDialog createProgressDialog(Context context, int strTitleResId, int strMessageId, DialogInterface.OnDismissListener listener) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setOnDismissListener(listener);
        pd.setIndeterminate(true);
        pd.setTitle(strTitleResId);

        if (strMessageId != -1) pd.setMessage(context.getString(strMessageId));

        return pd;
    }

    public static ProgressDialog createCancellableProgressDialog(Context context, int strTitleResId, int strMessageId, AsyncTask task) {
        // The listener runs on every dismiss, not only on cancel. On a task that has already
        // finished, cancel(true) has no effect; on a running task it also interrupts the worker
        // thread.
        return createProgressDialog(context, strTitleResId, strMessageId, (dialog) -> {
            if (task != null) task.cancel(true);
        });
    }


    /**
     * Determine whether the given activity can place calls.
     */
    public static boolean hasTelephony(Activity activity) {
        // Devices with no radio, such as many tablets, report PHONE_TYPE_NONE and so give false; a
        // missing service also gives false.
        boolean rtn = false;

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            rtn = true;
        }

        return rtn;
    }

    /**
     * Validate phone number.
     */
    public static boolean isValidPhoneNumber(String phoneNum) {
        boolean rtn = false;
        // Only the length is checked: "12345" fails and "123456" passes, whatever characters they
        // hold.
        if (phoneNum != null && phoneNum.length() > 5) {
            rtn = true;
        }
        return rtn;
    }

    /**
     * Call the phone with the given phone number to call in startActivity.
     */
    public static boolean dialPhone(BaseActivity activity, String oldPhoneNum) {
        boolean rtn = false;
        if (isValidPhoneNumber(oldPhoneNum)) {
            String phoneNum = addAreaCode(oldPhoneNum);
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call, so no call permission is needed.
            activity.startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneNum)));
            rtn = true;
        }
        return rtn;
    }

    /**
     * 自動添加區域碼
     */
    public static String addAreaCode(String phoneNum) {
        // Numbers that do not start with "0" get the "02" prefix: "12345678" becomes "0212345678",
        // while "0912345678" is returned as it is. A null input is returned as null.
        boolean shouldAddAreaCode = phoneNum != null && !phoneNum.startsWith("0");
        return shouldAddAreaCode ? "02" + phoneNum : phoneNum;
    }

    // 比對密碼雜湊是否等於預設值
    public static boolean isDefaultPasswordHash(String pwHash) {
        // The comparison ignores case, so an upper-case hex hash matches the same way as a
        // lower-case one. Null or empty input returns false.
        return pwHash != null && !pwHash.isEmpty() && pwHash.equalsIgnoreCase("829c12b320f3b8cc108f9653457a09dd");
    }

    // 將測試主機名稱替換成 IP 位址
    public static String replaceTestHost(String src) {
        // Replaces every occurrence of the host name anywhere in src, not only in the host part of
        // a URL.
        return src.replace("np-ts2", "203.0.113.6");
    }

    // 由照片讀取GPS資訊 回傳 GPS座標或是null
    public static GeoPoint readExifLocation(String filePath) {
        float[] latlng = {0,0};
        GeoPoint geoPoint = null;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // getLatLong fills the array as {latitude, longitude} and returns false when the image
            // has no GPS tags, so such photos give null. Read errors are logged and also give
            // null.
            if(exifInterface.getLatLong(latlng)){
                geoPoint = new GeoPoint(latlng[0], latlng[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return geoPoint;
    }

    // null check
    public static boolean isNotEmpty(String what) {
        return what != null && !what.isEmpty();
    }

    public static class SqlStringUtils {

        /**
         * Doubles each single quote for use inside a quoted SQL literal: "it's" becomes "it''s".
         * Null and empty input come back unchanged.
         */
        public static String escapeSql(String source) {
            return isNotEmpty(source) ? source.replace("'", "''") : source;
        }

        /**
         * 截斷至小數點後五位
         */
        public static double truncateDecimals(double value) {
            int maxLen = 5;
            double finalValue = value;
            String asStr = String.valueOf(value);
            // i is the string index just past the fifth decimal digit. For 3.1415926 the text is
            // "3.1415926", '.' is at 1 and i is 7, which is within length 9, so the cut gives
            // "3.14159". For 2.5 the text is "2.5", i is 7 and exceeds length 3, so the value
            // stays as it is. The cut drops digits without rounding.
            int i = asStr.indexOf(".") + 1 + maxLen; // 小數點多少位數

            if (i <= asStr.length()) {
                finalValue = Double.valueOf(asStr.substring(0, asStr.indexOf(".") + maxLen + 1));
            }

            return finalValue;
        }
    }

    public static String getBuildDate(Context context) {
        String mapVersion = null;
        try {
            // A NullPointerException raised while reading the version is caught, and a null result
            // falls back to the fixed default string.
            mapVersion = MapState.readMapVersion(context);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mapVersion == null ? "20000101" : mapVersion;
    }

    public static String formatSize(long bytes) {
        // Despite its name, sizeGb holds megabytes. The GB form is used from 1000 MB upward, so
        // sizes from 1000 to 1023 MB are also shown in GB. Example: 2147483648 bytes is 2048 MB,
        // which gives "2.00GB".
        double sizeGb = bytes / (1024 * 1024.0);
        if (sizeGb >= 1000) { // 1G = 1024M
            return formatSizeGb(bytes); // 小於 0.01 . 以 "< 0.01" 顯示
        } else {
            return formatSizeMb(bytes);
        }
    }

    // 1024*1024*1024 byte = 1 GB
    public static String formatSizeGb(long bytes) {
        String result = "0.0";
        if (bytes > 0) {
            double gb = bytes / (1024 * 1024 * 1024.0);
            // The "%1.2f" format uses the default locale, so the decimal separator can be a comma
            // on some devices.
            result = String.format("%1.2f", clampMinValue(gb));
            // A tiny positive size has already been raised to 0.01, so it shows as "< 0.01GB" and
            // not "0.00GB". Zero or negative input skips this block and gives "0.0GB".
            if (gb > 0 && gb < 0.01) {
                result = "< " + result;
            }
        }
        return result + "GB";
    }

    // 1024*1024 byte = 1 MB
    public static String formatSizeMb(long bytes) {
        String result = "0.0";
        if (bytes > 0) {
            double mb = bytes / (1024 * 1024.0);
            // Example: 3145728 bytes is 3.0 MB and gives "3.00MB". A size of 1024 bytes is about
            // 0.001 MB; it is raised to 0.01 and the next check adds the prefix, giving "<
            // 0.01MB".
            result = String.format("%1.2f", clampMinValue(mb));
            if (mb > 0 && mb < 0.01) {
                result = "< " + result;
            }
        }
        return result + "MB";
    }


    /**
     * Raises positive values below 0.01 to 0.01 so they do not print as 0.00. Zero, negative and
     * larger values pass through unchanged.
     */
    private static double clampMinValue(double source) {
        if (source > 0 && source < 0.01) {
            return 0.01d;
        }
        return source;
    }

    /**
     * 檢查GPS是否開啟狀態
     *
     * @return Boolean
     */
    public static boolean isGpsEnabled(Activity activity) {
        boolean status = false;
        String provider;
        try {
            // The setting holds a comma-separated list of enabled providers. When it is null,
            // contains throws, the exception is caught, and the method reports GPS as off.
            provider = Settings.System.getString(activity.getContentResolver(), "location_providers_allowed");
            if (provider.contains(LocationManager.GPS_PROVIDER)) {
                status = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * 開啟 GPS 設定畫面
     */
    public static void openLocationSettings(final BaseActivity activity) {
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(gpsOptionsIntent);
    }

    public static AlertDialog.Builder createGpsDialog(final BaseActivity activity, DialogInterface.OnClickListener cancleListener) {
        // The builder is returned without being shown. The positive button opens the system
        // location settings, and the caller's listener handles the negative button.
        AlertDialog.Builder gpsDialogBuilder = new AlertDialog.Builder(activity);
        gpsDialogBuilder
                .setTitle(R.string.gps_not_open)
                .setMessage(R.string.gps_not_open_desc)
                .setCancelable(true)
                .setPositiveButton(R.string.goto_setting,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // show GPS Triggered
                                AppUtils.openLocationSettings(activity);
                            }
                        })
                .setNegativeButton(R.string.cancle,
                        cancleListener);
        return gpsDialogBuilder;
    }

    public static void hideKeyboard(final Activity activity, final IBinder windowToken) {
        // The Handler is bound to the calling thread's Looper, so the method must be called from a
        // thread that has one. The 300 ms delay lets pending focus or window changes finish before
        // the keyboard is hidden.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = getInputMethodManager(activity);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 300);
    }

    public static void showKeyboardWhenLaidOut(final Activity activity, final EditText editText) {
        final InputMethodManager mgr = getInputMethodManager(activity);
        if (mgr == null) {
            return;
        }

        // Showing the keyboard before the view is laid out is often ignored, so the request waits
        // for the first global layout pass.
        editText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the keyboard is
                        // requested once and not on every later layout.
                        if (editText.getViewTreeObserver().isAlive()) {
                            editText.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        mgr.showSoftInput(editText,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                });
    }

    public static InputMethodManager getInputMethodManager(
            final Activity activity) {
        final InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return mgr;
    }

    // 預設隱藏軟鍵盤
    public static void adjustSoftInputMode(final Activity activity) {
        // This only sets the window's soft input mode; the keyboard stays hidden when the window
        // gains focus but can still be opened by tapping a field.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static boolean checkNetwork(Context cntxt) {
        return DeviceUtils.isNetworkConnected(cntxt);
    }

    /**
     * 分享文字
     */
    public static void shareText(BaseActivity activity, String subject,
                                 String extraText) {
        // The shared text is a newline, the extra text (or an empty string when it is null),
        // another newline, and then the app's share footer string.
        String text = buildShareText(activity, extraText);

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);//主题
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);//内容
        // The chooser lists every app that accepts plain text, using the share_to string as its
        // title.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_to)));
    }

    static String buildShareText(Activity activity, String extraField) {
        if (extraField == null) {
            extraField = "";
        }
        return new StringBuilder().append("\n")
                .append(extraField).append("\n")
                .append(activity.getString(R.string.share_infomation))
                .toString();
    }

    public static boolean isNullOrEmpty(String what) {
        return what == null || what.length() == 0;
    }

    public static boolean isInTaiwan(String path) {
        GeoPoint geoPoint = readExifLocation(path); //讀取照片exif gps座標
        // Photos without EXIF GPS data, or that cannot be read, return false and not an error.
        return geoPoint != null && isInTaiwanRange(geoPoint);
    }

    public static boolean isInTaiwanRange(GeoPoint geoPoint) {
        float lon = (float) geoPoint.getLongitude();
        float lat = (float) geoPoint.getLatitude();
        // All bounds are strict: a point at (121.5, 25.0) is inside, while longitude 118.0 exactly
        // is outside. The values are cast to float before the comparison.
        boolean isInTaiwan = (lon > 118 && lon < 124) && (lat > 21 && lat < 27);
        return isInTaiwan;
    }

    /****
     * 延遲 1 秒後結束目前的 process
     */
    public static void delayedRefresh() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // Ends the whole process after a one-second delay, so every activity and service
                // in it stops as well.
                DeviceUtils.killCurrentProcess();
            }
        }, 1000);
    }

    public static Point toMapPoint(Context context) {
        // Takes the current WGS84 location from LocationService and converts it into the map
        // engine's own point coordinates.
        return EvvovoApi.convertWgs84LonLatToMap(LocationService.getCurrentGeoPoint(context));
    }

    /**
     * Adjust volume accoridng to keyCode
     */
    public static int adjustVolume(AudioManager audioManager, int keyCode) {
        // The stream type comes from SoundHelper.VolumeHelper, so the same stream is read,
        // compared with its maximum and then written.
        int originalVolume = audioManager.getStreamVolume(SoundHelper.VolumeHelper.getStreamType());
        int maxVolume = audioManager.getStreamMaxVolume(SoundHelper.VolumeHelper.getStreamType());
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            --originalVolume;
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            ++originalVolume;
        // Clamping keeps the level in [0, max]: at level 15 with max 15, volume up gives 16, which
        // is clamped back to 15. Keys other than the two volume keys leave the level unchanged,
        // but it is still written back with the UI shown.
        if (originalVolume > maxVolume)
            originalVolume = maxVolume;

        if(originalVolume < 0)
            originalVolume = 0;

        // FLAG_SHOW_UI: 調整後 顯示音量介面
        audioManager.setStreamVolume(SoundHelper.VolumeHelper.getStreamType(), originalVolume, AudioManager.FLAG_SHOW_UI);
        return originalVolume;
    }


    /**
     * Rotation with ROTATION_0 : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
     * Rotation with ROTATION_90 : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
     * Rotation with ROTATION_180 : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
     * Rotation with ROTATION_270 : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
     * 這裡將其轉成 SCREEN_ORIENTATION_
     *
     * @return  orientation;
     */
    public static int getRotationOrientation(Activity activity) {
        Display getOrient = activity.getWindowManager().getDefaultDisplay();

        int rotation = getOrient.getRotation();
        // If the display reports a rotation value outside these four cases, the raw Surface value
        // is returned unchanged.
        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        Log.i("WindowManager", "current orientation is " + rotation);
        return rotation;
    }

    public static void markStartTime() {
        startTimeMillis = System.currentTimeMillis();
    }

    public static void logElapsedTime(String tag) {
        long currTime = System.currentTimeMillis();
        long elapsedMillis = currTime - startTimeMillis;
        DebugHelper.logDebug(tag, "SpendTime:" + elapsedMillis);
    }


    public static Point getDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point retval = new Point();
        // getSize gives the area the app can use, which can be smaller than the physical screen
        // because of system bars.
        display.getSize(retval);
        return retval;
    }

    public static Point getRealDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point p = new Point();

        // Before API 13, Display.getSize does not exist, so the older getWidth and getHeight calls
        // are used. Both paths measure the same area as getDisplaySize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            /* HC 3.2 (API 13)*/
            display.getSize(p);
        } else {
            p.x = display.getWidth();
            p.y = display.getHeight();
        }
        return p;

    }

    public static int getOrientation(Activity activity) {
        // Returns a Configuration.ORIENTATION_* constant, not the
        // ActivityInfo.SCREEN_ORIENTATION_* values given by getRotationOrientation.
        return activity.getResources().getConfiguration().orientation;
    }

    public static void showToastIfDebug(final Activity activity, final String message) {
        if (!DebugHelper.isDebugEnabled()) {
            return;
        }
        showToast(activity, message);
    }


    public static void showToast(final Activity activity, final String message) {
        // Posting to the UI thread lets background threads call this method; Toast must be created
        // on a thread with a Looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public static void showLongToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    public static void showToastResource(Activity activity, int resId) {
        String msg = activity.getString(resId);
        showToast(activity, msg);
    }

    public static String validOrEmpty(String value) {
        String defaultValue = "";
        if (isValidString(value)) {
            defaultValue = value;
        }

        return defaultValue;
    }

    public static boolean isValidString(String value) {
        // The literal text "null" is treated as missing, in the same way as null or an empty
        // string.
        if (value != null && value.length() > 0 && !value.equals("null")) {
            return true;
        }

        return false;

    }


    /**
     * 1. 檢查有無網路連線
     * 2. without network, return false
     */
    public static boolean ensureNetwork(Activity activity) {

        if (activity == null) {
            return false;
        }

        // When there is no connection, the no-network dialog is shown here, so callers only need
        // to stop on false.
        boolean connected = DeviceUtils.isNetworkConnected(activity);
        if (connected == false) {
            DialogUtils.createNoNetworkDialog(activity).show();
            return false;
        } else {
            return true;
        }
    }


    /** Closes the whole app: the process ends with every screen of it. */
    public static void closeApp() {
        DeviceUtils.killCurrentProcess();
    }

    public static String currentTimeString() {
        String currentTime = String.valueOf(System.currentTimeMillis());
        return currentTime;
    }

    public static Long parseLongOrZero(String input) {
        long result = 0;
        try {
            // Any failure, including null or non-numeric text, is swallowed and gives 0, and the
            // result is boxed into a Long.
            result = Long.parseLong(input);
        } catch (Exception ex) {
        }
        return result;
    }

    public static boolean isValidEmail(Context context, EditText emailText) {
        // Only the pattern is checked; the context argument is not used and no message is shown.
        boolean isEmailPatternMatched = EMAIL_PATTERN.matcher(emailText.getText().toString()).matches();
        if (isEmailPatternMatched) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean checkEmptyField(Context context, EditText editText) {
        String message = editText.getText().toString();
        // Returns true when the field is empty, after showing a warning; false means the field has
        // text.
        if (message.equals("")) {
            AppUtils.showMessage(context, context.getString(R.string.warning_empty));
            return true;
        }
        return false;
    }

    public static boolean checkEmptyFieldWithMessage(Context context, EditText editText, int strResId) {
        String message = editText.getText().toString();
        if (message.equals("")) {
            AppUtils.showMessage(context, context.getString(strResId));
            return true;
        }
        return false;
    }

    public static boolean checkEmptyString(Context context, String message, int strResId) {
        String newMessage = message;
        // The message must not be null, because equals is called on it directly. A true result
        // means it was empty and a warning was shown.
        if (newMessage.equals("")) {
            AppUtils.showMessage(context, context.getString(strResId));
            return true;
        }
        return false;
    }

    public static boolean checkPasswordFormat(Context context, EditText editText) {
        String message = editText.getText().toString();
        // The password must be 6 to 20 ASCII letters or digits: "abc123" passes, while "abc12"
        // (too short) and "abc_123" (underscore) fail and show the format warning.
        if (message.matches("[a-zA-Z\\d]{6,20}")) {
            return true;
        } else {
            AppUtils.showMessage(context, context.getString(R.string.warning_password_format));
            return false;
        }
    }

    public static void showMessage(Context context, String message) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, message);
        confirmDialog.show();
    }

    public static void showMessageWithTitle(Context context, String title, String message) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, title, message);
        confirmDialog.show();
    }

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Unlike showKeyboardWhenLaidOut, this does not wait for layout, so it works only if the
        // field is already laid out and focusable.
        mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void openUrl(Activity activity, String url) {
        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setData(Uri.parse(url));
        activity.startActivity(in);
    }

    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException is the only signal that the package is missing; the
            // PackageInfo that is returned is not used.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String URI) {
        // URI is used as a package name. An installed app is started through its launch intent;
        // otherwise the market: link is tried, and the web store page is opened when no app
        // handles market: links.
        if (isPackageInstalled(context, URI)) {
            context.startActivity(context.getPackageManager()
                    .getLaunchIntentForPackage(URI));
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + URI)));
            } catch (android.content.ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id="
                                + URI)));
            }
        }
    }


    public static void openExternalApp(final Activity activity, String entryPoint) {
        try {
            // Each failure type is handled differently: a ParameterException offers to open the
            // store page for a fixed package, a ResponseException shows the version-not-supported
            // dialog, and an ApiException is only logged.
            ApiLauncher.launch(activity, entryPoint);

        } catch (ApiException e) {
            e.printStackTrace();
        } catch (ParameterException e) {
            e.printStackTrace();

            DialogUtils.showNotInstalledDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.openPlayStore(activity, "com.tortafen.localkingfun.tw");
                }
            });

        } catch (ResponseException e) {
            e.printStackTrace();

            DialogUtils.showVersionNotSupportDialog(activity);
        }
    }


    public static void openScoreRule(BaseActivity activity) {
        Uri uri = Uri.parse(activity.getResources().getString(R.string.score_rule_link));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static String formatDistance(double input) {

        // The width of 4 pads short numbers with spaces: 1500 gives " 1.5km", 350 gives " 350m",
        // and any negative distance gives "".
        if (input >= 1000) {
            return String.format("%4.1f", input / 1000) + "km";
        } else {
            if (input >= 0) {
                return String.format("%4.0f", input) + "m";
            } else {
                return "";
            }
        }
    }


    public static double calculateDistance(double lat, double lon, double latPrev, double lonPrev) {
        // A zero value in any of the four coordinates is rejected with IllegalArgumentException
        // before any math runs.
        if (lat == 0 || lon == 0 || latPrev == 0 || lonPrev == 0) {
            throw new IllegalArgumentException("Lon or lat can not be zero.");
        } else {
            // The distance is computed only when the previous longitude is within 118–124 or the
            // previous latitude is within 21–27 (either one suffices); otherwise -1 is returned.
            if ((118 < lonPrev && lonPrev < 124) || (21 < latPrev && latPrev < 27)) {
                double radLat1 = (lat * Math.PI / 180.0);
                double radLat2 = (latPrev * Math.PI / 180.0);
                double radLngDiff = ((lon - lonPrev) * Math.PI / 180.0);

                try {
                    // This is the haversine formula: it gives the central angle in radians between
                    // the two points, which is then multiplied by the Earth radius.
                    double beforeRound = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((radLat1 - radLat2) / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(radLngDiff / 2), 2)));
                    // Multiplies by the 6378137 m equatorial radius, giving metres, then rounds to
                    // four decimal places through a float divide. For example, 0.001 rad gives
                    // 6378.137 m.
                    double result = Math.round(beforeRound * 6378137.0 * 10000) / 10000f;
                    if (result >= 0) {
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return -1;
        }
    }

    public static String getFacebookHashKey(Context ctx) {
        String key = "";
        try {
            // 套件不存在時回傳空字串
            PackageInfo info = ctx.getPackageManager().getPackageInfo("com.tortafen.naviking3d", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // The "SHA" digest (SHA-1) of each signing certificate is Base64-encoded with
                // DEFAULT flags, which add a trailing newline. When there are several signatures,
                // the last one is returned.
                key = new String(Base64.encode(md.digest(), 0));
                Log.d("Utility", "facebook hash key:" + key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return key;
    }

    public static void openFacebookPage(Activity activity) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
            String tempVersionName = "3.7";

            if (packageInfo.versionName.equals(tempVersionName) && !isFacebookRunning(activity)) {
                DebugHelper.logDebug("Utility", "Facebook is not running, fb versionName:" + packageInfo.versionName);
                openFacebookWeb(activity);

            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            openFacebookWeb(activity);
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            openFacebookWeb(activity);
        }
    }

    private static void openFacebookWeb(Activity activity) {
        final String FACEBOOK_URL = "https://www.facebook.com/examplepage";
        openUrl(activity, FACEBOOK_URL);
    }

    private static boolean isFacebookRunning(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        boolean result = false;
        // Every entry in the process list is checked, and a process whose name equals the client's
        // package name counts as running.
        for (int i = 0; i < procInfos.size(); i++) {
            int pid = procInfos.get(i).pid;
            String processName = procInfos.get(i).processName;

            if (DebugHelper.isDebugEnabled()) {
                Log.i("Utility", "processName: " + processName + "  pid: " + pid);
            }
            if (processName.equals("com.facebook.katana")) {
                result = true;
            }

        }
        return result;

    }

    public static void refreshSettings(Context context) {
        //初始化所使用的目錄
        DirectoryUtils.ensureDirectory(NaviSettings.getDownloadApkPath(context));
    }

    public static void openPlayStore(Activity activity, String packageName) {
        // FLAG_ACTIVITY_NEW_TASK opens the store in its own task, separate from the app's back
        // stack.
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(new StringBuilder()
                        .append("http://play.google.com/store/apps/details?id=")
                        .append(packageName).toString()))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    public static String getVersionName(Context context) {
        // An empty string is returned when the app's own package info cannot be read.
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // 0 is returned when the package info cannot be read.
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionCode;
    }

    public static int getScreenHeight(Context context) {
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException; the same holds for getScreenWidth and isPortrait.
        DisplayMetrics dm = DeviceUtils.getDisplayMetrics((Activity) context);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = DeviceUtils.getDisplayMetrics((Activity) context);
        return dm.widthPixels;
    }

    public static boolean isPortrait(Context context) {
        DisplayMetrics dm = DeviceUtils.getDisplayMetrics((Activity) context);
        boolean result = false;
        // A square display, with equal height and width, counts as not portrait.
        if (dm.heightPixels > dm.widthPixels) {
            result = true;
        }
        return result;
    }

    public static String currentDateString() {
        long currentTimeMillis = System.currentTimeMillis();
        return formatDateTime(currentTimeMillis);
    }


    public static String formatDateTime(long timelineMillis) {
        Time time = new Time();
        time.set(timelineMillis);

        String result = "";

        int month = time.month;
        // Time.month counts from 0, so it is raised by one before padding: month index 0 becomes
        // "01".
        month++;
        // The result is the year, the month and day padded to two digits each, then the hour
        // without padding, so hours before 10 add one digit and later hours add two.
        result += String.valueOf(time.year) + (month < 10 ? "0" + month : month) + (time.monthDay < 10 ? "0" + time.monthDay : time.monthDay) + String.valueOf(time.hour);

        return result;
    }

    /**
     * Check to see if the input String Array is empty.
     *
     * @return true if input is null, or it holds only one empty string
     */
    public static boolean isEmptyArray(String[] input) {
        boolean result = false;
        if (input == null) {
            result = true;
        } else if (input.length == 1 && input[0].isEmpty()) {
            result = true;
        }

        return result;
    }


    /**
     * 檢查是否有搜尋結果
     */
    public static boolean hasRouteResults(String routeFrom) {

        // 判斷搜尋結果
        boolean hasResult = false;
        if (routeFrom != null && routeFrom.length() > 0) {

            // Runs a POI name search in the navigation engine and reports whether it found any
            // result. Null or empty input skips the search and returns false.
            ArrayList<NDB_RESULT> results = PoiSearch.searchByName(routeFrom);

            if (results != null && results.size() > 0) {
                hasResult = true;
            }
        }

        return hasResult;
    }


    /**
     * Convert short[] data to byte[]
     */
    public static byte[] sData2bData(short[] sData) {
        if (sData == null) {
            throw new NullPointerException();
        }
        // ByteBuffer is big-endian by default, so each short becomes two bytes with the high byte
        // first: 0x0102 becomes {0x01, 0x02}.
        ByteBuffer buf = ByteBuffer.allocate(sData.length * 2);
        for (short s : sData) {
            buf.putShort(s);
        }
        return buf.array();
    }

    public static short[] bData2sData(byte[] bData) {
        if (bData == null) {
            throw new NullPointerException();
        }
        short[] sData;
        ByteBuffer buf = ByteBuffer.wrap(bData);
        sData = new short[bData.length / 2];
        // The byte order is set to big-endian to match sData2bData, so the two conversions reverse
        // each other. With an odd length, the last byte is ignored: 3 bytes give one short.
        buf.order(ByteOrder.BIG_ENDIAN).asShortBuffer().get(sData);
        return sData;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static float parseFloatOrZero(String str) {
        float result;
        try {
            // Unparsable text is logged and gives 0.
            result = Float.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = 0f;
        }
        return result;
    }

    public static final String encodeLongBase64(long longVal) {
        // The long is written as 8 big-endian bytes, and those bytes are Base64-encoded.
        return com.android.billing.util.Base64.encode(ByteBuffer.allocate(8).putLong(longVal).array());
    }

    public static final long decodeLongBase64(String inputVal) {
        long longVal = 0;
        // An empty string returns 0 without any decoding.
        if (0 < inputVal.length()) {
            byte[] decodeVal = new byte[0];
            try {
                decodeVal = com.android.billing.util.Base64.decode(inputVal.getBytes());
            } catch (Base64DecoderException e) {
                e.printStackTrace();
            }
            ByteBuffer buffer = ByteBuffer.allocate(decodeVal.length);
            buffer.put(decodeVal);
            // After put, the position is at the end of the data; flip moves it back to 0 so
            // getLong reads the first 8 decoded bytes.
            buffer.flip();//need flip
            longVal = buffer.getLong();
        }
        return longVal;
    }

    /**
     * 取得檔案大小，檔案不存在時回傳 -1
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        // A missing path gives -1, so callers can tell a missing file apart from an empty one,
        // whose size is 0.
        if (file.exists()) {
            return file.length();
        }
        return -1;
    }

    public static void logCrash(String log) {
        try {
            // Any exception from the crash reporter, such as one raised when it is not
            // initialised, is caught and sent to the debug log so logging never fails the caller.
            Crashlytics.log(log);
        } catch (Exception e) {
            DebugHelper.logDebug("Crash", e.getMessage());
        }
    }

    /**
     * 檢查地圖版本是否在特定區間
     */
    public static boolean isInReleaseWindow(Context context) {
        String projectVersion = MapState.readMapVersion(context);
        // The version string is parsed as a number and compared with the inclusive range below. A
        // missing, empty or non-numeric version gives false.
        if (projectVersion == null || projectVersion.isEmpty()) return false;

        try {
            Long pVerLong = Long.valueOf(projectVersion);
            if (pVerLong >= 20180401 && pVerLong <= 20180630) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
