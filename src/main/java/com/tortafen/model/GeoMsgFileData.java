package com.tortafen.model;

/**
 * A location message received by SMS. print() writes the fields one per line in column order and
 * ends with "**End**"; GeoMsgFileData(String[]) reads those lines back.
 */
public class GeoMsgFileData {

	private int mIsDeleted;
	private String mIMSI = "";
	private String mSenderPhoneNum = "";
	private float mLat;
	private float mLon;
	private String mMsg = "";
	private long mReceiveTime;

	public GeoMsgFileData() {
	}

	public GeoMsgFileData(int isDeleted, String imsi, String senderPhoneNum, float lat, float lon,
			String msg, long receiveTime) {
		mIsDeleted = isDeleted;
		mIMSI = imsi;
		mSenderPhoneNum = senderPhoneNum;
		mLat = lat;
		mLon = lon;
		mMsg = msg;
		mReceiveTime = receiveTime;
	}

	public GeoMsgFileData(String[] data) {
		this(SmsFileData.parseInt(data[0]), data[1], data[2], SmsFileData.parseFloat(data[3]),
				SmsFileData.parseFloat(data[4]), data[5], SmsFileData.parseLong(data[6]));
	}

	public String print() {
		return mIsDeleted + "\n" + mIMSI + "\n" + mSenderPhoneNum + "\n" + mLat + "\n" + mLon + "\n"
				+ String.valueOf(mMsg).replaceAll("\r\n|[\r\n]", " ") + "\n" + mReceiveTime + "\n**End**\n";
	}

	public int getIsDeleted() { return mIsDeleted; }
	public String getIMSI() { return mIMSI; }
	public String getSenderPhoneNum() { return mSenderPhoneNum; }
	public float getLat() { return mLat; }
	public float getLon() { return mLon; }
	public String getMsg() { return mMsg; }
	public long getReceiveTime() { return mReceiveTime; }
}
