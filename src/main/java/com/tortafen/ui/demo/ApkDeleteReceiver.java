/*
 * Deletes the APK that ApkUpdateDownloader last downloaded once a package-added or
 * package-replaced broadcast arrives. It reads the file from the owner's shared downloadedFile
 * field.
 */
package com.tortafen.ui.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

class ApkDeleteReceiver extends BroadcastReceiver {
	final ApkUpdateDownloader owner;

	ApkDeleteReceiver(ApkUpdateDownloader owner) {
		this.owner = owner;
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {

		// The guard makes a broadcast that arrives before any download has finished, or after the
		// file is already gone, do nothing.
		if (owner.downloadedFile != null && owner.downloadedFile.exists()) {
			deleteFile(owner.downloadedFile);

			Log.d("test", "刪除檔案中:"
					+ owner.downloadedFile.getAbsolutePath());
		}
	}

	void deleteFile(File downloadedFile) {
		downloadedFile.delete();
	}

};
