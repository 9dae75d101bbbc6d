package com.tortafen.model;

/**
 * One "where are you" request sent to a friend by SMS: status 0 while no reply has come, 1 once
 * the friend's position (degrees) has arrived.
 */
public class SmsHistory {

	private int mIndex = -1;
	private String mName;
	private String mPhone;
	private long mRequestTime;
	private long mResponseTime;
	private int mStatus;
	private Position mPosition = new Position(0, 0);

	public SmsHistory(String name, String phone, long requestTime, long responseTime, int status) {
		mName = name;
		mPhone = phone;
		mRequestTime = requestTime;
		mResponseTime = responseTime;
		mStatus = status;
	}

	public SmsHistory(int index, String name, String phone, long requestTime, long responseTime,
			int status, float lat, float lon) {
		this(name, phone, requestTime, responseTime, status);
		mIndex = index;
		mPosition = new Position(lat, lon);
	}

	public int getIndex() { return mIndex; }
	public String getName() { return mName; }
	public String getPhone() { return mPhone; }
	public long getRequestTime() { return mRequestTime; }
	public void setRequestTime(long requestTime) { mRequestTime = requestTime; }
	public long getResponseTime() { return mResponseTime; }
	public int getStatus() { return mStatus; }
	public void setStatus(int status) { mStatus = status; }
	public Position getPosition() { return mPosition; }
}
