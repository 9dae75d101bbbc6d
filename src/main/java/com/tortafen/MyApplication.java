package com.tortafen;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.webkit.CookieSyncManager;

import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.SyncTableManager;
import com.tortafen.utility.geo.DriveDistanceCalculator;

/**
 * The application: gives the data folders and the settings stores their context and keeps count
 * of the screens in the foreground.
 */
public class MyApplication extends Application {

	private int startedActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		DataDirectoryHelper.initFolderNames(this);
		SettingsManager.init(this);
		NaviSettings.initDefaultPrefs(PreferenceManager.getDefaultSharedPreferences(this));
		SyncTableManager.init(this);
		DriveDistanceCalculator.init(this);
		CookieSyncManager.createInstance(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public boolean isAppInForeground() {
		return startedActivities > 0;
	}

	/**
	 * False in the extra processes that services may run in.
	 */
	public boolean isMainProcess() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.P || getPackageName().equals(getProcessName());
	}

	/**
	 * Hands the engine service's binder to the handler as message 1, and its loss as message 0.
	 */
	public ServiceConnection createEngineConnection(Activity activity, Context context, final Handler handler) {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				handler.obtainMessage(1, service).sendToTarget();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				handler.obtainMessage(0).sendToTarget();
			}
		};
	}
}
