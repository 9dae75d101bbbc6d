package com.tortafen.model;

/**
 * A Gotcha friend (or the user, group SELF). The attribute string is
 * "id,lat,lon,status,updateTime,nickName", coordinates in degrees times 1,000,000; the friend
 * service sends it in that form and getAttrsString writes it back for the stored list.
 */
public class FriendInfo {

	public enum Group { SELF, FRIEND }

	private String mFriendID = "";
	private float mLat;
	private float mLon;
	private byte mStatus;
	private long mUpdateTime;
	private String mNickName = "";
	private byte[] mHeadshot;
	private boolean mIsAllow;
	private Group mGroup = Group.FRIEND;

	public FriendInfo(String attrs) {
		String[] f = attrs == null ? new String[0] : attrs.split(",", 6);
		mFriendID = f.length > 0 ? f[0].trim() : "";
		try {
			if (f.length > 1) mLat = Float.parseFloat(f[1].trim());
			if (f.length > 2) mLon = Float.parseFloat(f[2].trim());
			if (f.length > 3) mStatus = Byte.parseByte(f[3].trim());
			if (f.length > 4) mUpdateTime = Long.parseLong(f[4].trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		mNickName = f.length > 5 ? f[5] : mFriendID;
	}

	public FriendInfo(String friendID, float lat, float lon, byte status, long updateTime, String nickName) {
		mFriendID = friendID;
		mLat = lat;
		mLon = lon;
		mStatus = status;
		mUpdateTime = updateTime;
		mNickName = nickName;
	}

	public String getAttrsString() {
		return mFriendID + "," + mLat + "," + mLon + "," + mStatus + "," + mUpdateTime + "," + mNickName;
	}

	public String getFriendID() { return mFriendID; }
	public String getNickName() { return mNickName; }
	public void setNickName(String nickName) { mNickName = nickName; }
	public byte getStatus() { return mStatus; }
	public void setStatus(byte status) { mStatus = status; }
	public float getLat() { return mLat; }
	public void setLat(float lat) { mLat = lat; }
	public float getLon() { return mLon; }
	public void setLon(float lon) { mLon = lon; }
	public byte[] getHeadshot() { return mHeadshot; }
	public void setHeadshot(byte[] headshot) { mHeadshot = headshot; }
	public boolean getIsAllow() { return mIsAllow; }
	public void setIsAllow(boolean isAllow) { mIsAllow = isAllow; }
	public void setGroup(Group group) { mGroup = group; }
}
