/*
 * Wraps Android runtime permissions and a few app-level actions. Request codes 100 to 105 select
 * the permission groups passed to ActivityCompat.requestPermissions. checkPermissionsAndNotify
 * checks the core group and reports through PermissionCallback. Other helpers restart the app
 * through an alarm and a process kill, open the app's system settings page, and check or request
 * the draw-over-other-apps permission. Below API 23 the runtime checks report success without
 * asking the system; the overlay check does not.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;

public class PermissionManager {
    /**
     * onPermissionsMissing receives the value from checkPermissionState, usable as a
     * requestPermissions code.
     */
    public interface PermissionCallback {
        void onPermissionsGranted();
        void onPermissionsMissing(int required);
    }
    /**
     * The outcome arrives later in the activity's onRequestPermissionsResult under the same
     * requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        String[] permissions = getRequiredPermissions(requestCode);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);

    }

    /**
     * 100 is phone state, storage and both locations; 101 is location; 102 storage; 103 phone
     * state; 104 contacts; 105 microphone. Any other code gets the code-100 set without
     * ACCESS_COARSE_LOCATION.
     */
    private static String[] getRequiredPermissions(int requestCode) {
        switch (requestCode) {
            case 100:
                return new String[]{
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"
                };
            case 101:
                return new String[]{
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"
                };
            case 102:
                return new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                };
            case 103:
                return new String[]{
                        "android.permission.READ_PHONE_STATE"
                };
            case 104:
                return new String[]{
                        "android.permission.READ_CONTACTS"
                };
            case 105:
                return new String[]{
                        "android.permission.RECORD_AUDIO"
                };
            default:
                return new String[]{
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_FINE_LOCATION"
                };
        }
    }

    public static boolean hasMicPermission(Context context) {
        // Below API 23 permissions are granted at install time, so no check is made.
        if (Build.VERSION.SDK_INT < 23) {
            DebugLog.logDebug("PermissionManager", "build version sdk before Android M return");
            return true;
        }
        return ContextCompat.checkSelfPermission(context,
                "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactPermission2(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            DebugLog.logDebug("PermissionManager", "build version sdk before Android M return");
            return true;
        }
        boolean hasPermission = ContextCompat.checkSelfPermission(context,
                "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
        DebugLog.logDebug("PermissionManager", "hasContactPermission():" + hasPermission);
        return hasPermission;
    }

    public static boolean hasSdPermission2(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            DebugLog.logDebug("PermissionManager", "build version sdk before Android M return");
            return true;
        }
        // Storage is judged by WRITE_EXTERNAL_STORAGE alone.
        boolean hasPermission = ContextCompat
                .checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED;
        DebugLog.logDebug("PermissionManager", "hasSdPermission():" + hasPermission);
        return hasPermission;
    }



    /**
     * Returns 1 when phone state, storage write and fine location are all granted, otherwise 100,
     * which selects the full group in getRequiredPermissions. Contacts and microphone are checked
     * for the log only.
     */
    private static int checkPermissionState(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return 1;
        }
        boolean hasReadPhonePermission = ContextCompat.checkSelfPermission(
                context,
                "android.permission.READ_PHONE_STATE"
        ) == PackageManager.PERMISSION_GRANTED;

        boolean hasSdPermission = hasSdPermission2(context);
        boolean hasContactPermission = hasContactPermission2(context);

        boolean hasLocationPermission = ContextCompat.checkSelfPermission(
                context,
                "android.permission.ACCESS_FINE_LOCATION"
        ) == PackageManager.PERMISSION_GRANTED;

        boolean hasMicPermission = ContextCompat.checkSelfPermission(
                context,
                "android.permission.RECORD_AUDIO"
        ) == PackageManager.PERMISSION_GRANTED;

        boolean allRequiredGranted = false;
        if (hasReadPhonePermission && hasSdPermission && hasLocationPermission) {
            allRequiredGranted = true;
        }
        logPermissionState(
                hasReadPhonePermission,
                hasSdPermission,
                hasContactPermission,
                hasLocationPermission,
                hasMicPermission
        );
        if (allRequiredGranted) return 1;

        if (hasReadPhonePermission && hasSdPermission && hasLocationPermission) {
            return 200;
        }
        return 100;
    }

    private static void logPermissionState(
            boolean readPhone,
            boolean sd,
            boolean contact,
            boolean location,
            boolean mic
    ) {
        DebugLog.logDebug(
                "PermissionManager",
                "checkNecessaryPermissions()\n" +
                        "hasPhonePermission:" + readPhone + "\n" +
                        "hasSdPermission:" + sd + "\n" +
                        "hasContactPermission:" + contact + "\n" +
                        "hasLocationPermission:" + location + "\n" +
                        "hasMicPermission:" + mic
        );
    }

    public static void checkPermissionsAndNotify(
            Context context,
            PermissionCallback callback
    ) {
        // Runs synchronously, and exactly one callback method is called.
        int permissionState = checkPermissionState(context);
        if (permissionState == 1) {
            callback.onPermissionsGranted();
        } else {
            callback.onPermissionsMissing(permissionState);
        }
    }

    // ===== 應用控制方法 =====

    public static void restartApp(Activity activity) {
        // The relaunch alarm is set before the kill is posted, so the launch fires in a new
        // process about 500 ms later while the kill runs after 150 ms. Without a launch intent or
        // AlarmManager the process is still killed, with no relaunch.
        android.widget.Toast.makeText(
                activity,
                R.string.app_restart,
                android.widget.Toast.LENGTH_SHORT
        ).show();
        DebugLog.logDebug("PermissionManager", "restart");
        scheduleRelaunch(activity);
        killProcess();
    }

    private static void scheduleRelaunch(Activity activity) {
        Intent mStartActivity = activity.getBaseContext()
                .getPackageManager()
                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        if (mStartActivity == null) return;
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT with a fixed request code replaces any earlier pending relaunch, so
        // repeated restarts schedule one launch.
        int mPendingIntentId = 6516;
        PendingIntent mPendingIntent = PendingIntent.getActivity(
                activity,
                mPendingIntentId,
                mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        android.app.AlarmManager mgr = (android.app.AlarmManager)
                activity.getSystemService(Context.ALARM_SERVICE);
        if (mgr == null) return;
        mgr.set(
                android.app.AlarmManager.RTC,
                System.currentTimeMillis() + 500,
                mPendingIntent
        );
    }

    private static void killProcess() {
        // new Handler() binds to the calling thread's Looper, so restartApp must run on a thread
        // that has one, such as the main thread.
        new android.os.Handler().postDelayed(
                () -> android.os.Process.killProcess(
                        android.os.Process.myPid()
                ),
                150
        );
    }

    // ===== 權限設定引導 =====

    public static void showSettingsDialog(
            BaseActivity activity,
            boolean forceFinish,
            int requestCode,
            int messageResourceId
    ) {
        // The first listener opens this app's settings page; the second closes the dialog and also
        // finishes the activity when forceFinish is set.
        DialogUtils.createContactPermissionDialog(
                activity,
                messageResourceId,
                (dialog, which) -> {
                    openAppSettings(activity, requestCode);
                    dialog.dismiss();
                },
                (dialog, which) -> {
                    if (forceFinish) activity.finish();
                    dialog.dismiss();
                }
        ).show();
    }

    private static void openAppSettings(Activity activity, int requestCode) {
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        // Using requestCode here makes the activity's onActivityResult fire under that code when
        // the settings screen closes.
        activity.startActivityForResult(intent, requestCode);
    }

    // ===== 浮動視窗權限 =====

    public static boolean hasOverlayPermission(Context context) {
        // canDrawOverlays is used only above API 23; at 23 and below, or when it reports false,
        // the probe below decides.
        if (Build.VERSION.SDK_INT > 23 && Settings.canDrawOverlays(context)) {
            return true;
        }
        // 嘗試加入一個空的浮動視窗來判斷是否有權限
        try {
            WindowManager mgr = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);
            if (mgr == null) return false;
            View viewToAdd = new View(context);
            // A zero-size, non-focusable, non-touchable view is added and removed at once.
            // addView, or any other step, throwing yields false. TYPE_APPLICATION_OVERLAY is
            // required from Android O, TYPE_SYSTEM_ALERT before it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            PixelFormat.TRANSPARENT);
            viewToAdd.setLayoutParams(params);
            mgr.addView(viewToAdd, params);
            mgr.removeView(viewToAdd);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Intent buildOverlayPermissionIntent(Context context) {
        // The package URI opens the overlay screen for this app only; the caller starts it and can
        // recheck with hasOverlayPermission.
        return new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())
        );
    }


}
