/*
 * Mutable record of one ad file download, with ad id, download id, byte counts, progress, count,
 * file path and a completion flag, whose serialized names are the JSON keys Gson reads and writes.
 * Only downloadComplete has a getter here; the other fields are written through setters and
 * carried by Gson.
 */
package com.tortafen.ads.api2;

import com.google.gson.annotations.SerializedName;

public class DownloadState {
	@SerializedName("adid")
	private String adId;
	@SerializedName("downloadId")
	private int downloadId;
	@SerializedName("totalBytes")
	private long totalBytes;
	/**
	 * The key is spelled downlaodedBytes, so stored JSON must use that exact spelling for this
	 * field to be read back.
	 */
	@SerializedName("downlaodedBytes")
	private long downloadedBytes;
	@SerializedName("progress")
	private int progress;
	@SerializedName("count")
	private int count;	
	@SerializedName("filePath")
	private String filePath;
	@SerializedName("downloadComplete")
	private boolean downloadComplete = false;	
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public boolean isDownloadComplete() {
		return downloadComplete;
	}
	public void setDownloadComplete(boolean downloadComplete) {
		this.downloadComplete = downloadComplete;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
