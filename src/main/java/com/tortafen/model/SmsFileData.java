package com.tortafen.model;

/**
 * A place shared by SMS (or kept in the share list). print() writes the fields one per line in
 * column order and ends with "**End**"; SmsFileData(String[]) reads those lines back.
 */
public class SmsFileData {

	private int mIsDeleted;
	private String mSenderPhoneNum = "";
	private String mPoiName = "";
	private String mPoiAddress = "";
	private String mPoiPhone = "";
	private float mLat;
	private float mLon;
	private int mDataType;
	private long mReceiveTime;

	public SmsFileData() {
	}

	public SmsFileData(int isDeleted, String senderPhoneNum, String poiName, String poiAddress,
			String poiPhone, float lat, float lon, int dataType, long receiveTime) {
		mIsDeleted = isDeleted;
		mSenderPhoneNum = senderPhoneNum;
		mPoiName = poiName;
		mPoiAddress = poiAddress;
		mPoiPhone = poiPhone;
		mLat = lat;
		mLon = lon;
		mDataType = dataType;
		mReceiveTime = receiveTime;
	}

	public SmsFileData(String[] data) {
		this(parseInt(data[0]), data[1], data[2], data[3], data[4], parseFloat(data[5]),
				parseFloat(data[6]), parseInt(data[7]), parseLong(data[8]));
	}

	public String print() {
		return mIsDeleted + "\n" + mSenderPhoneNum + "\n" + mPoiName + "\n" + mPoiAddress + "\n"
				+ mPoiPhone + "\n" + mLat + "\n" + mLon + "\n" + mDataType + "\n" + mReceiveTime
				+ "\n**End**\n";
	}

	static int parseInt(String s) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
	}

	static float parseFloat(String s) {
		try { return Float.parseFloat(s.trim()); } catch (RuntimeException e) { return 0f; }
	}

	static long parseLong(String s) {
		try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return 0L; }
	}

	public int getIsDeleted() { return mIsDeleted; }
	public void setIsDeleted(int isDeleted) { mIsDeleted = isDeleted; }
	public String getSenderPhoneNum() { return mSenderPhoneNum; }
	public void setSenderPhoneNum(String senderPhoneNum) { mSenderPhoneNum = senderPhoneNum; }
	public String getPoiName() { return mPoiName; }
	public void setPoiName(String poiName) { mPoiName = poiName; }
	public String getPoiAddress() { return mPoiAddress; }
	public void setPoiAddress(String poiAddress) { mPoiAddress = poiAddress; }
	public String getPoiPhone() { return mPoiPhone; }
	public void setPoiPhone(String poiPhone) { mPoiPhone = poiPhone; }
	public float getLat() { return mLat; }
	public void setLat(float lat) { mLat = lat; }
	public float getLon() { return mLon; }
	public void setLon(float lon) { mLon = lon; }
	public int getDataType() { return mDataType; }
	public void setDataType(int dataType) { mDataType = dataType; }
	public long getReceiveTime() { return mReceiveTime; }
	public void setReceiveTime(long receiveTime) { mReceiveTime = receiveTime; }
}
