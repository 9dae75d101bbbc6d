/*
 * Splash-screen activity that holds start-up until permissions are granted. It asks
 * PermissionManager which request code is still missing and shows an explanation dialog. It then
 * requests that permission, or for code 201 opens the system write-settings screen. Each result
 * (code 100 through the permission callback, code 201 through onActivityResult) starts a new
 * check. When nothing is missing, start-up continues through OpeningActivity. If the same code is
 * still missing right after its dialog, an exit dialog closes the app.
 */
package com.tortafen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity4;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.PermissionManager;

public class UiPermissionActivity extends BaseActivity4 implements ActivityCompat.OnRequestPermissionsResultCallback {
    //region Members

    private int lastRequestCode;
    /**
     * Holds the first missing code reported since resetState; zero means none has been reported
     * yet.
     */
    private int firstRequestCode;

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logDebug("UiPermissionActivity", "onCreate");

        setContentView(R.layout.app_splash_screen);

        // Zero means no dialog has been shown yet, so any nonzero missing code gets the request
        // dialog first and not the exit dialog.
        resetState();
        checkPermissions();
    }

    private void resetState() {
        lastRequestCode = 0;
        firstRequestCode = 0;
    }

    private void startCloseActivity() {
        startActivity(CloseActivity.createShutdownIntent(this));
    }

    private void checkPermissions() {
        DebugLog.logDebug("UiPermissionActivity", "executeCheckPermission");
        PermissionManager.checkPermissionsAndNotify(this, new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                // Called when PermissionManager reports nothing missing; start-up goes on through
                // OpeningActivity.
                OpeningActivity.restartFromLauncher(UiPermissionActivity.this);
            }

            @Override
            public void onPermissionsMissing(int requestCode) {
                if (firstRequestCode == 0) {
                    firstRequestCode = requestCode;
                }
                // Example: 100 is missing, so both fields become 100 and the request dialog shows.
                // If 100 is still missing after the request, the exit dialog shows.
                // lastRequestCode takes the code whose request dialog was last shown.
                if (lastRequestCode == requestCode) {
                    showExitDialog();
                } else {
                    lastRequestCode = requestCode;
                    showPermissionDialog(requestCode);
                }
            }
        });
    }

    private void showExitDialog() {
        DialogUtils.createPointPermissionDialog(this, (dialog, which) -> {
            Toast.makeText(this, R.string.app_close, Toast.LENGTH_SHORT).show();
            DebugLog.logDebug("UiPermissionActivity", "close app");
            dialog.dismiss();

            startCloseActivity();
            finish();
        }).show();
    }

    private void showPermissionDialog(int requestCode) {
        DialogUtils.createGetPermissionDialog(this, (dialog, which) -> {
            // The request starts only from the dialog button, so nothing is asked until the user
            // confirms.
            requestPermission(requestCode);
            dialog.dismiss();
        }).show();
    }

    private void requestPermission(int requestCode) {
        DebugLog.logDebug("UiPermissionActivity", "startRequestPermission " + "requestCode:" + requestCode);
        // Code 201 opens a settings screen instead of a runtime request. Its result arrives in
        // onActivityResult, not in onRequestPermissionsResult.
        if (requestCode == 201) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 201);
        } else {
            PermissionManager.requestPermissions(this, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 triggers a new check. Results for any other code are ignored, and the
        // current dialog state stays as it is.
        if (requestCode == 100) {
            DebugLog.logDebug("UiPermissionActivity", "onRequestPermissionsResult");
            checkPermissions();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logDebug("UiPermissionActivity", "onActivityResult," + "requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == 201) {
            checkPermissions();
        }
    }

}
