/*
 * Handles download-complete broadcasts for ApkUpdateDownloader. When the finished download is the
 * owner's own, it resolves the local file into owner.downloadedFile and opens the system installer
 * on it. It then registers the owner's delete receiver for package add and replace broadcasts, so
 * the APK can be removed after installation.
 */
package com.tortafen.ui.demo;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import java.io.File;

class ApkInstallReceiver extends BroadcastReceiver {
	final ApkUpdateDownloader owner;

	ApkInstallReceiver(ApkUpdateDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// -1 is the fallback when the extra is absent; any id other than owner.downloadId is
		// ignored, including downloads started by other apps.
		long downId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (owner.downloadId == downId) {

			owner.downloadedFile = owner.queryDownloadedFile(downId,
					owner.downloadManager);

			if (owner.downloadedFile != null
					&& owner.downloadedFile.exists()) {

				// sent install intent
				installApk(owner.downloadedFile);

				// The package data scheme is needed because package add and replace broadcasts
				// carry a package: data URI, and a filter without the scheme would not match them.
				IntentFilter filter = new IntentFilter(
						Intent.ACTION_PACKAGE_ADDED);
				filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
				filter.addDataScheme("package");
				owner.activity.registerReceiver(
						owner.deleteReceiver,
						filter);

				Log.d("test", "安裝檔案中");

			}
		}
	}

	void installApk(File downlaodFile) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// The APK MIME type is what makes ACTION_VIEW resolve to the package installer rather than
		// a generic viewer.
		intent.setDataAndType(Uri.fromFile(downlaodFile),
				"application/vnd.android.package-archive");
		owner.activity.startActivity(intent);
	}
};
