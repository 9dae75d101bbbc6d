package com.tortafen.ads.api2;

import com.google.gson.annotations.SerializedName;

/**
 * One slot of the GetVideoSchedule answer: the day and the time span in which ads play.
 */
public class AdSlot {
	@SerializedName("date")
	private String date;
	@SerializedName("starttime")
	private String startTime;
	@SerializedName("endtime")
	private String endTime;

	public String getDate() {
		return date;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
