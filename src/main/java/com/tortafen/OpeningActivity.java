package com.tortafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import helper.MovingDataHelper;

import com.tortafen.model.LoginCodeVerifyResult;
import com.tortafen.service.EngineConnectionHandler;
import com.tortafen.service.EngineService;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIDeclareActivity;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.PermissionManager;
import com.tortafen.utility.auther.LicenseHelper;
import com.tortafen.utility.auther.NfcLicenseHelper;
import com.tortafen.utility.auther.RegisterTaskHelper;
import com.tortafen.utility.shortcut.ShortcutManager;

/**
 * The launcher. Missing permissions go to UiPermissionActivity first; then the licence check of
 * the navi type decides: licensed goes on through the disclaimer to the scenes, otherwise the
 * type's licence or trial flow runs.
 */
public class OpeningActivity extends Activity {

	private ProgressDialog progressDialog;

	public static class IntentFactory {
		public static Intent newIntent(Context context) {
			Intent intent = new Intent(context, OpeningActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return intent;
		}
	}

	public static void startOpeningActivity(Context context) {
		context.startActivity(IntentFactory.newIntent(context));
	}

	/**
	 * Starts over as the launcher does, and closes the calling screen.
	 */
	public static void restartFromLauncher(Activity activity) {
		Intent intent = IntentFactory.newIntent(activity);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_splash_screen);
		// A launcher shortcut's action waits for UIHome.
		ShortcutManager.parseShortcutAction(getIntent());
		EngineService.bindEngineService((MyApplication) getApplication(), this, new EngineConnectionHandler(this));

		PermissionManager.checkPermissionsAndNotify(this, new PermissionManager.PermissionCallback() {
			@Override
			public void onPermissionsGranted() {
				// With location allowed, the fixes start reaching the engine.
				LocationService.init(getApplicationContext());
				checkLicense();
			}

			@Override
			public void onPermissionsMissing(int required) {
				startActivity(new Intent(OpeningActivity.this, UiPermissionActivity.class));
				finish();
			}
		});
	}

	void checkLicense() {
		LicenseHelper.checkLicensePermission(this, new LicenseHelper.LicenseCallback() {
			@Override
			public void onLicensed() {
				// Data left in shared storage is moved into the app's storage first (Android 11+).
				startActivity(MovingDataHelper.INSTANCE.isMovingNeeded(OpeningActivity.this)
						? new Intent(OpeningActivity.this, Android11StorageActivity.class)
						: UIDeclareActivity.getLaunchIntent(OpeningActivity.this));
				finish();
			}

			@Override
			public void onUnlicensed() {
				LicenseHelper.runLicenseFlow(OpeningActivity.this, registerListener, nfcCallback);
			}
		});
	}

	/**
	 * A verified registration is stored and the check runs again; otherwise the trial opens.
	 */
	private final RegisterTaskHelper.QpTaskListener registerListener = new RegisterTaskHelper.QpTaskListener() {
		@Override
		public void onStart() {
			LicenseHelper.openDefaultTrial(OpeningActivity.this);
		}

		@Override
		public void onSuccess(LoginCodeVerifyResult result) {
			RegisterTaskHelper.markRegisterSuccess(getApplicationContext(), result);
			startOpeningActivity(OpeningActivity.this);
		}

		@Override
		public void onFail() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(OpeningActivity.this);
			}
			progressDialog.show();
		}

		@Override
		public void onFinish() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	private final NfcLicenseHelper.NfcRegisterCallback nfcCallback = new NfcLicenseHelper.NfcRegisterCallback() {
		@Override
		public void onRegisterFailed() {
			LicenseHelper.openDefaultTrial(OpeningActivity.this);
		}

		@Override
		public void onRegisterStarted() {
		}

		@Override
		public void onRegisterSucceeded() {
			startOpeningActivity(OpeningActivity.this);
		}
	};
}
