package com.tortafen.model;

/**
 * A pending Gotcha invitation, parsed from one "inviterID,nickName,inviteTime" entry of
 * GetInvitesArray; the time is a Windows FILETIME (see FileTime).
 */
public class Invite {

	private String mInviteID = "";
	private String mNickName = "";
	private long mInviteTime;

	public Invite(String attrs) {
		String[] f = attrs == null ? new String[0] : attrs.split(",", 3);
		mInviteID = f.length > 0 ? f[0].trim() : "";
		mNickName = f.length > 1 ? f[1] : mInviteID;
		try {
			if (f.length > 2) mInviteTime = Long.parseLong(f[2].trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public String getInviteID() { return mInviteID; }
	public String getNickName() { return mNickName; }
	public long getInviteTime() { return mInviteTime; }
}
