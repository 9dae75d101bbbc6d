/*
 * Downloads an APK through the system DownloadManager when its view is clicked, and hands the
 * result to two receivers it owns. startDownload enqueues the request and registers
 * installReceiver for download-complete broadcasts. That receiver matches downloadId, resolves the
 * file through queryDownloadedFile into downloadedFile, launches installation and registers
 * deleteReceiver, which removes the file after a package is added or replaced. downloadManager,
 * downloadId and downloadedFile are shared with both receivers, so startDownload must run before
 * either receiver can act on anything.
 */
package com.tortafen.ui.demo;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

class ApkUpdateDownloader implements View.OnClickListener {
	
	final UIDemoActivity activity;
	
	ApkUpdateDownloader(UIDemoActivity activity) {
		this.activity = activity;
		// Both receivers keep a back reference to this object and read and write its fields
		// directly instead of receiving data through intents.
		installReceiver = new ApkInstallReceiver(this);
		
		deleteReceiver = new ApkDeleteReceiver(this);
	}

	BroadcastReceiver deleteReceiver, installReceiver;

	DownloadManager downloadManager;

	DownloadManager.Request downloadRequest;

	/**
	 * Holds zero until startDownload stores the id returned by enqueue, and is overwritten on each
	 * click.
	 */
	long downloadId;
	
	File downloadedFile;
	
	@Override
	public void onClick(View view) {
		startDownload();
	}

	void startDownload() {

		downloadManager = (DownloadManager) activity.getSystemService(
				Context.DOWNLOAD_SERVICE);
		
		downloadRequest = new DownloadManager.Request(
				Uri.parse(getDownloadUrl()));

		downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		downloadRequest.setTitle("MapApp3D_官網版");
		downloadRequest.setDescription("從官網下載apk並安裝");
		// The file lands in this app's external files Downloads directory under the fixed name
		// tmp_file.apk.
		downloadRequest.setDestinationInExternalFilesDir(
				 activity, 
				Environment.DIRECTORY_DOWNLOADS, 
				"tmp_file.apk");

		downloadId = downloadManager.enqueue(downloadRequest);
		IntentFilter intentFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);

		// Registering only after enqueue means downloadId is already set when a completion
		// broadcast is compared against it.
		activity.registerReceiver(installReceiver, intentFilter);

	}   

	File queryDownloadedFile(long downloadId,
			DownloadManager downloadManager) {

		DownloadManager.Query q = new DownloadManager.Query();
		q.setFilterById(downloadId);

		// Filtering by a single id yields at most one row; when no row matches, the method returns
		// null.
		Cursor cursor = downloadManager.query(q);
		try {
		if (cursor.moveToFirst()) {
			int columnIndex = cursor
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);

			String localFilePath = cursor.getString(columnIndex);
			return new File(localFilePath);

		}

		return null;
		} finally {
			// Closing in finally releases the cursor on both the found and the not-found path.
			cursor.close();
		}
	}

	String getDownloadUrl() {  
		return "https://files.example/s/app_update.apk?dl=1";
	}

}
