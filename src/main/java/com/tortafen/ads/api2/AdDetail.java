package com.tortafen.ads.api2;

import com.google.gson.annotations.SerializedName;

/**
 * One video ad of the GetVideoAd list: its id, the video file to download and how often it plays.
 * The download id is set on this device when the video is queued.
 */
public class AdDetail {
	@SerializedName("adid")
	private String adId;
	@SerializedName("url")
	private String url;
	@SerializedName("count")
	private int count;

	private transient int downloadId;

	public String getAdId() {
		return adId;
	}

	public String getUrl() {
		return url;
	}

	public int getCount() {
		return count;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}
}
