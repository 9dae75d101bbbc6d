/*
 * Static store for a location-sharing feature: it holds the signed-in user's identity, own entry,
 * online and offline friend lists and invites, and persists settings, credentials, headshots, safe
 * codes and allow flags through SharedPreferences. init stores the Context and reads the SIM
 * subscriber ID, which is appended to most preference file names and keys, so init should run
 * before any preference call. initGotchaFromPreference then reads the hardware ID and stored
 * credentials, and rebuilds the own entry and offline friends from the semicolon-joined history
 * that setGotchaListHistory writes. Friend lookups scan the offline list first, then the online
 * list. syncMyCurrPosToGotcha sends the current position to a web service when privacy is
 * automatic and the user is not offline.
 */
package com.tortafen.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tortafen.R;
import com.tortafen.jni.HashKey;
import com.tortafen.navi.LocationEngine;
import com.tortafen.utility.AuthManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import java.io.File;
import java.util.ArrayList;

public class GotchaDataManager {
	
	/**
	 * Set by init, or by initGotchaFromPreference if still null; every preference method
	 * dereferences it, so calling one before either setter throws NullPointerException.
	 */
	private static Context mCtx;
	
	// online/offline friend info
    private static ArrayList<FriendInfo> mOnlineFriendInfoArrary = new ArrayList<FriendInfo>();
    /**
     * Filled at startup from the stored history with status 0; searched before the online list in
     * every lookup here.
     */
    private static ArrayList<FriendInfo> mOfflineFriendInfoArrary = new ArrayList<FriendInfo>();
    /**
     * Only exposed by getInviteArray; callers add and remove entries on the returned list.
     */
    private static ArrayList<Invite> mInviteArray = new ArrayList<Invite>();
    /**
     * Raw friend entry strings; setGotchaListHistory writes them after the own entry, and each one
     * later becomes a FriendInfo on restore.
     */
    private static String[] mFriendInfoRawData;
    
    // user info
    private static String mUsername = null;
    /**
     * Held in memory only; initGotchaFromPreference loads it from the stored password, whose
     * default is NULL_STRING.
     */
    private static String mPassword = "";
    /**
     * Taken from the stored username when that is non-empty and not NULL_STRING; otherwise stays
     * empty until setPhoneId.
     */
    private static String mPhoneId = "";
    /**
     * Hardware ID after the adjustment in initGotchaFromPreference; stays empty until that runs.
     */
    private static String mIMEI = "";
    /**
     * Appended to preference names, so each SIM keeps its own settings, login data and friend
     * history; "0000000000" when the system returns no subscriber ID.
     */
    private static String mIMSI; // identifying the SIM card
    /**
     * Placeholder own entry until setMyInfo runs; coordinates are degrees times 1,000,000, the
     * scale syncMyCurrPosToGotcha writes, so 25026800 means 25.0268 degrees.
     */
    private static FriendInfo mMyInfo = 
    	new FriendInfo("", 25026800.00f, 121522300.00f, (byte)0, 0L, "foxconn");
    
    // flags
    private static boolean mbFriendInfoInitialized = false;
    /**
     * Set true when the friend list is restored from preferences; callers read and reset it
     * through isFriendsInfoUpdated and setFriendsInfoUpdated.
     */
    private static boolean mbFriendInfoUpdated = false;

    public static final int ONLINE = 1;
    public static final int OFFLINE = 2;
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    /**
     * Default for string preference reads, so a missing value can be told apart from an empty
     * string.
     */
    public static final String NULL_STRING ="***null***";
    public static final int NOT_INIT = -1;
    
    public static final int GOTCHA_PRIVACY_AUTO = 0;
    public static final int GOTCHA_PRIVACY_MANUAL = 1;
    
    public static final String PREFS_GOTCHA_SETTINGS = "Gotcha_";
    
    private static final String PREF_GOTCHA_LIST = "GotchaList";
    private static final String FIELD_STORED_PASSWORD = "storedpassword";
    private static final String FIELD_STORED_USERNAME = "storedusername";
    private static final String FIELD_REGISTRATION_STAGE = "registrationstage";
    private static final String FIELD_LOGIN_RESULT = "loginresult";
    private static final String FIELD_LOGIN_KEEP_PASSWORD = "loginkeep_password";
    private static final String FIELD_LOGIN_OPEN_GPS = "loginopengps";
    private static final String FIELD_ONLINE_STATUS = "onlinestatus";
    private static final String FIELD_GOTCHA_PRIVACY = "privacy";
    /**
     * Phone ID lengths with and without the leading digit; trimNum and checkUserId cut a
     * 10-character ID down to 9.
     */
    private static final int FIELD_PHONE_WITHOUT_ZERO = 9;
    private static final int FIELD_PHONE_WITH_ZERO = 10;
    /**
     * Key suffix after a friend ID for that friend's safe code.
     */
    private static final String FIELD_SAFECODE = "-safecode";
    /**
     * Key part between a friend ID and the IMSI for that friend's allow flag.
     */
    private static final String FIELD_ISALLOW = "-isallow-";
    public static final int SAFECODE_MIN_LENGTH = 4;
    public static final int SAFECODE_MAX_LENGTH = 6;
    
    /**
     * Registration stages stored under FIELD_REGISTRATION_STAGE; reads fall back to
     * REG_STAGE_UNREGISTERED when nothing is stored.
     */
    public static final int REG_STAGE_UNREGISTERED = 0;
    public static final int REG_STAGE_WAIT_FOR_VERYFY_SMS = 1;
    public static final int REG_STAGE_RECEIVED_VERYFY_SMS = 2;
    public static final int REG_STAGE_REGISTERED = 3;
    
    /**
     * Prefix for the owner's own safe code, which is stored as a friend safe code under "owner_"
     * plus the IMSI.
     */
    private static final String FIELD_OWNER = "owner_";
    private static final String FIELD_OWNER_SAFENET_STATE = "owner_safenet_state_";
    /**
     * In-memory flag only, never persisted; set by setHasEditSafenet and cleared by
     * setInitEditeSafenet.
     */
    public static boolean mHasEditSafenet = false;
    
	public static void init(Context ctx) {
		Log.i("NaviKing","GotchaData init()");
		mCtx = ctx;
		// getSubscriberId can return null, for example without a SIM, hence the fallback below.
		TelephonyManager tm = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		mIMSI = tm.getSubscriberId();
		if (mIMSI == null)
			mIMSI = "0000000000";
	}
	
	public static void initGotchaFromPreference(Context ctx) {
		Log.i("NaviKing","GotchaData iniGotchaFromPreference()");
		if (mCtx==null)
			mCtx = ctx;
		
		mIMEI=AuthManager.GetHardwareId(mCtx);

		if(mIMEI!=null)
		{
			// An all-zero hardware ID is replaced by a fixed 16-character value; any other ID gets
			// a trailing "0", so a 15-character ID also becomes 16 characters.
			if (mIMEI.compareTo("000000000000000") == 0) {
				mIMEI = "0120270076243550";
			} else {
				mIMEI += "0";
			}
		}
		
		mUsername = getStoredUsername();
		mPassword = getStoredPassword();
		// The stored username defaults to "", so both the sentinel check and the length check keep
		// an absent username from becoming the phone ID.
		if (mUsername.compareTo(NULL_STRING) != 0 && mUsername.length() > 0) {
			mPhoneId = mUsername;
		}

		// restore self and friends from the stored list, all marked offline
		if (!mbFriendInfoInitialized && getExistGotchaList() == 1) {
			// The history has the form "self;friend1;friend2;", and split drops the trailing empty
			// piece, so "A;B;C;" yields [A, B, C].
			String[] listArr = GotchaDataManager.getGotchaListHistory().split(";");
			FriendInfo	fi = new FriendInfo(listArr[0]);
			fi.setStatus((byte) 0);
			fi.setGroup(FriendInfo.Group.SELF);
			setMyInfo(fi);
			
			for (int i=1; i < listArr.length; i++) {
				FriendInfo fi1 = new FriendInfo(listArr[i]);
				fi1.setStatus((byte) 0);
				mOfflineFriendInfoArrary.add(fi1);
			}
			mbFriendInfoInitialized = true;
			mbFriendInfoUpdated = true;
		}
	}
	
	/**
	 * Returns the shared list itself, so changes a caller makes are seen by every lookup here.
	 */
	public static ArrayList<FriendInfo> getOnlineFriendInfoArray() {
		return mOnlineFriendInfoArrary;
	}
	
	public static ArrayList<FriendInfo> getOfflineFriendInfoArray() {
		return mOfflineFriendInfoArrary;
	}
	
    /**
     * Exact string match on friend ID, offline list first; returns null when no friend matches.
     */
    public static String getFriendNameByPhoneID (String phoneID) 
    {
       for(FriendInfo offline : mOfflineFriendInfoArrary)
       {
       	if(offline.getFriendID().equals(phoneID))
         	return offline.getNickName();
       }
       
       for(FriendInfo online : mOnlineFriendInfoArrary)
       {
       	if(online.getFriendID().equals(phoneID))
         	return online.getNickName();
       }
       
       return null;
    }
    
    /**
     * Searches only the offline list while the user's own status is 0, and only the online list
     * otherwise. IDs are compared as integers, so "0912345678" matches "912345678"; a non-numeric
     * ID throws NumberFormatException. Returns "nickname(phoneId)" on a match and "" otherwise.
     */
    public static String GetFriendNameByPhone(String phoneId) {

		 ArrayList<FriendInfo> FriendInfoArray = null;
		 String return_nickname = "";
		 if (getMyInfo().getStatus() == 0) 
		 	FriendInfoArray = GotchaDataManager.getOfflineFriendInfoArray();
		 else 
		 	FriendInfoArray = GotchaDataManager.getOnlineFriendInfoArray();
		
		 for(int i=0;i<FriendInfoArray.size();i++){
			  if(Integer.parseInt(FriendInfoArray.get(i).getFriendID())==Integer.parseInt(phoneId)){
			  		
			  		return_nickname = FriendInfoArray.get(i).getNickName() + "(" + phoneId + ")";
			  		return return_nickname;
			  }
		 }
		 return return_nickname;
	}

	public static boolean isGotchaFriendsExisted() {
		return mOnlineFriendInfoArrary.size() + mOfflineFriendInfoArrary.size() != 0 ? true : false;
	}
	
	public static boolean isFriendsInfoUpdated() {
		return mbFriendInfoUpdated;
	}
	public static void setFriendsInfoUpdated(boolean isUpdated) {
		mbFriendInfoUpdated = isUpdated;
	}
	
	public static boolean isFriendsInfoInitialized() {
		return mbFriendInfoInitialized;
	}
	
	public static void setFriendsInfoInitialized(boolean isInitialized) {
		mbFriendInfoInitialized = isInitialized;
	}
	
	/**
	 * Empties both lists but leaves the initialized and updated flags unchanged.
	 */
	public static void clearGotchaFriends() {
		mOnlineFriendInfoArrary.clear();
		mOfflineFriendInfoArrary.clear();
	}
	
	public static ArrayList<Invite> getInviteArray() {
		return mInviteArray;
	}
	
	public static String getIMEI() {
		return mIMEI;
	}
	
	public static String getPhoneID() {
		return mPhoneId;
	}
	
	public static void setPhoneId(String phoneId) {
		mPhoneId = phoneId;
	}
	
	public static FriendInfo getMyInfo() {
		return mMyInfo;
	}
	
	/**
	 * Forces the SELF group on whatever entry is passed in.
	 */
	public static void setMyInfo(FriendInfo myInfo) {
		mMyInfo = myInfo;
		mMyInfo.setGroup(FriendInfo.Group.SELF);
	}
	
	/**
	 * Loads the stored username on first use if initGotchaFromPreference has not set it.
	 */
	public static String getUsername() {
		if (mUsername == null)
			mUsername = getStoredUsername();
		return mUsername;
	}
	
	public static void setUsername(String username) {
		mUsername = username;
	}
	
	public static String getPassword() {
		return mPassword;
	}
	
	public static void setPassword(String password) {
		mPassword = password;
	}
	
	public static String[] getFriendInfoRawData() {
		return mFriendInfoRawData;
	}
	
	public static void setFriendInfoRawData(String[] rawData) {
		mFriendInfoRawData = rawData;
	}
	
	// ********************
	// GOTCHA PREFERENCES
	// ********************

	public static String getGotchaListHistory() {
		// Per-SIM file "GotchaList" plus IMSI, key "data"; returns NULL_STRING when nothing has
		// been saved.
		SharedPreferences sp = mCtx.getSharedPreferences(PREF_GOTCHA_LIST+ mIMSI, 0);
		return sp.getString("data", NULL_STRING);
	}
	
	/**
	 * Builds the own entry followed by each raw friend entry, each ending in ";", then sets the
	 * existence flag so the next initGotchaFromPreference restores the list.
	 */
	public static void setGotchaListHistory() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(getMyInfo().getAttrsString() + ";");
		if (mFriendInfoRawData != null) {
			for (int i=0; i<mFriendInfoRawData.length; i++) {
				strBuilder.append(mFriendInfoRawData[i] + ";");
			}
		}
		String listAttrs = strBuilder.toString(); 
		SharedPreferences sp = mCtx.getSharedPreferences(PREF_GOTCHA_LIST+ mIMSI, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("data", listAttrs);
		editor.commit();
		
		setExistGotchaList(1);
	}
	
	public static void setExistGotchaList(int existGotchaList) {
		SharedPreferences sp = mCtx.getSharedPreferences(PREF_GOTCHA_LIST+ mIMSI, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("IsExisted" , existGotchaList);
		editor.commit();
	}
	
	/**
	 * 1 once setGotchaListHistory has run for this SIM, 0 by default.
	 */
	public static int getExistGotchaList() {
		SharedPreferences sp = mCtx.getSharedPreferences(PREF_GOTCHA_LIST+ mIMSI, 0);
		return sp.getInt("IsExisted" ,0);
	}
	
	// remove shared_pref file of headshot_xxx.xml
    public static boolean removeLocalHeadshot(String phoneID){
    	File file = new File("data/data/com.tortafen/shared_prefs/headshot_"+
						phoneID+
						".xml");
    	
    	boolean bRes = false;
    	
    	if(file!=null)
    	{
    		SharedPreferences sp = mCtx.getSharedPreferences("headshot_"+phoneID, 0);
    		sp.edit().clear().commit();
    		bRes = file.delete();
    	}
    	
        return bRes;
    }
	
	/**
	 * The headshot is kept as a String under "data"; returns null when that key is absent,
	 * otherwise the String's bytes.
	 */
	public static byte[] getLocalHeadshot(String phoneID) {
		SharedPreferences sp = mCtx.getSharedPreferences("headshot_"+phoneID, 0);
		if (sp == null || sp!=null && sp.getString("data", NULL_STRING).compareTo(NULL_STRING) == 0)
			return null;
		else
			return sp.getString("data", NULL_STRING).getBytes();
	}
	
	/**
	 * Stores the bytes converted to a String with the platform default charset; getLocalHeadshot
	 * reverses this with getBytes.
	 */
	public static void setLocalHeadshot(String phoneID, byte[] data) {
		SharedPreferences sp = mCtx.getSharedPreferences("headshot_"+phoneID, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("data", new String(data));
		editor.commit();
	}
	
	/**
	 * 0 when no time has been stored for this phone ID.
	 */
	public static long getLocalHeadshotUpdateTime(String phoneID) {
		SharedPreferences sp = mCtx.getSharedPreferences("headshot_"+phoneID, 0);
		return sp != null ? sp.getLong("time", 0L) : -1L;
	}
	
	public static void setLocalHeadshotUpdateTime(String phoneID, long time) {
		SharedPreferences sp = mCtx.getSharedPreferences("headshot_"+phoneID, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("time", time);
		editor.commit();
	}
	
	/**
	 * Defaults to GOTCHA_PRIVACY_AUTO, which lets syncMyCurrPosToGotcha upload positions.
	 */
	public static int getGotchaPrivacy() {
		int privacy;
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		privacy = sp != null ? sp.getInt(FIELD_GOTCHA_PRIVACY, GOTCHA_PRIVACY_AUTO) : -1;
		return privacy;
	}
	
	public static void setGotchaPrivacy(int privacy) {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(FIELD_GOTCHA_PRIVACY, privacy);
		editor.commit();
	}
	
	/**
	 * 0 when no login result has been stored.
	 */
	public static int getLastLoginResult() {
		int loginResult;
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		loginResult = sp != null ? sp.getInt(FIELD_LOGIN_RESULT, 0) : -1;
		return loginResult;
	}
	
	public static void setLoginResult(int result) {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(FIELD_LOGIN_RESULT, result);
		editor.commit();
	}
	
	public static void setLoginKeepPassword(int keepPassword) {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(FIELD_LOGIN_KEEP_PASSWORD, keepPassword);
		editor.commit();
	}
	
	public static int getLoginKeepPassword() {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		return sp.getInt(FIELD_LOGIN_KEEP_PASSWORD, 0);
	}
	
	public static void setLoginOpenGPS(int openGps) {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(FIELD_LOGIN_OPEN_GPS, openGps);
		editor.commit();
	}
	
	public static int getLoginOpenGPS() {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		return sp.getInt(FIELD_LOGIN_OPEN_GPS, 0);
	}
	
	public static void setLoginOnlineStatus(int onlineStatus) {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(FIELD_ONLINE_STATUS, onlineStatus);
		editor.commit();
	}
	
	/**
	 * Defaults to ONLINE when no status has been stored.
	 */
	public static int getLoginOnlineStatus() {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		return sp.getInt(FIELD_ONLINE_STATUS, ONLINE);
	}
	
	public static void setRegistrationStage(int stage) {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(FIELD_REGISTRATION_STAGE, stage);
		editor.commit();
	}
	
	/**
	 * Writes through an editor the caller supplies and commits it at once, together with any other
	 * pending edits on that editor.
	 */
	public static void setRegistrationStage(SharedPreferences.Editor editor, int stage) {
		editor.putInt(FIELD_REGISTRATION_STAGE, stage);
		editor.commit();
	}
	
	public static int getRegistrationStage() {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		return sp.getInt(FIELD_REGISTRATION_STAGE, REG_STAGE_UNREGISTERED);
	}
	
	/**
	 * Reads with the given Context instead of mCtx, but the file name still uses mIMSI as set by
	 * init.
	 */
	public static int getRegistrationStage(Context _context) {
		SharedPreferences sp = _context.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		return sp.getInt(FIELD_REGISTRATION_STAGE, REG_STAGE_UNREGISTERED);
	}
	
	public static void setStoredPassword(String password) {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(FIELD_STORED_PASSWORD, password);
		editor.commit();
	}
	
	/**
	 * Default is NULL_STRING here, while the stored username defaults to "".
	 */
	public static String getStoredPassword() {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		return sp.getString(FIELD_STORED_PASSWORD, NULL_STRING);
	}
	
	public static void setStoredUsername(String username) {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(FIELD_STORED_USERNAME, username);
		editor.commit();
	}
	
	public static void setStoredUsername(SharedPreferences.Editor editor, String username) {
		editor.putString(FIELD_STORED_USERNAME, username);
		editor.commit();
	}
	
	public static String getStoredUsername() {
		SharedPreferences sp = mCtx.getSharedPreferences(PREFS_GOTCHA_SETTINGS+ mIMSI, 0);
		return sp.getString(FIELD_STORED_USERNAME, "");
	}
	
	/**
	 * Safe codes live in the app-wide preference file named by the PREFS_NAME resource, keyed by
	 * friend ID plus "-safecode" without the IMSI, unlike the allow flags.
	 */
	public static void setFriendSafeCode(String friendID, String friendSafeCode) {
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, 0);      	
    	settings.edit().putString(friendID+FIELD_SAFECODE, friendSafeCode).commit();
	}
	
    public static String getFriendSafeCode(String friendID) {
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(friendID+FIELD_SAFECODE, null);
    }
    
    /**
     * Persists the flag under friend ID, "-isallow-" and IMSI, then also updates the in-memory
     * entry if findFriendInfoByID finds one; otherwise it only logs.
     */
    public static void setAllowFriend(String friendID, boolean isAllow) {
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, 0);      	
    	settings.edit().putBoolean(friendID+FIELD_ISALLOW+mIMSI, isAllow).commit();
    	
    	// find the friend's info
    	FriendInfo  mFI = GotchaDataManager.findFriendInfoByID(friendID);
    	
    	Log.e("FriendInfo", friendID+"is setting to allow:"+isAllow);
		if(mFI == null)
    		Log.e("FriendInfo", friendID+":ERROR");
    	else
    	{
    		mFI.setIsAllow(isAllow);
    	}
	}
	
    /**
     * False when no flag has been stored for this friend on this SIM.
     */
    public static Boolean getAllowFriend(String friendID) {
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, 0);    	
		return settings.getBoolean(friendID+FIELD_ISALLOW+mIMSI, false);
    }

	/**
	 * Runs only with a non-zero latitude and longitude, automatic privacy and a non-zero own
	 * status; the position is stored as degrees times 1,000,000, so 25.0268 becomes 25026800, and
	 * is sent as int.
	 */
	public static void syncMyCurrPosToGotcha(boolean bRunOnAnotherThread) {
		if (LocationEngine.currPos.Lat != 0 && LocationEngine.currPos.Lon != 0 
				&& GotchaDataManager.getGotchaPrivacy() == GotchaDataManager.GOTCHA_PRIVACY_AUTO
				&& GotchaDataManager.getMyInfo().getStatus() != 0
				) {
			
			GotchaDataManager.getMyInfo().setLat((float)LocationEngine.currPos.Lat * 1000000);
			GotchaDataManager.getMyInfo().setLon((float)LocationEngine.currPos.Lon * 1000000);
			Thread task = new Thread(new Runnable() {
				@Override
				public void run() {
					GeoBotWSClient client = new GeoBotWSClient();
					WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SET_LOCATION, 
							(int)GotchaDataManager.getMyInfo().getLat(), (int)GotchaDataManager.getMyInfo().getLon());
					client.setCommand(cmd);
					if (client.syncStart() != GeoBotWSClient.WS_OKAY)
						Log.i("WsTimer","SET_LOCATION: failed");
				}
			},"syncMyCurrPosToGotcha");
			// start() runs the upload on a new thread; run() runs it on the caller's thread and
			// blocks until syncStart returns.
			if (bRunOnAnotherThread)
				task.start();
			else
				task.run();
		}
	}
	
	/**
	 * Trims the ID first, so "0912345678" searches for "912345678"; returns the first match,
	 * offline list first, or null.
	 */
	public static FriendInfo findFriendInfoByID (String friendID) 
	{
		friendID = GotchaDataManager.trimNum(friendID);
		
		for (FriendInfo offline : mOfflineFriendInfoArrary) 
		{
			if (offline.getFriendID().equals(friendID))
				return offline;
		}
		
		for (FriendInfo online : mOnlineFriendInfoArrary) 
		{
			if (online.getFriendID().equals(friendID))
				return online;
		}
		
		return null;
	}
	
	/**
	 * True when any safe code has been stored for this friend ID.
	 */
	public static boolean checkFriendSafeCode(String mFriendID) {
		return GotchaDataManager.getFriendSafeCode(mFriendID) != null ? true : false;
	}
	
	/**
	 * Copies the persisted allow flag of every friend in both lists onto the in-memory entries.
	 */
	public static void  updateSafecodeList() 
	{
        for (FriendInfo mFriendInfo :mOfflineFriendInfoArrary) {
          	
           String  mFriendID= mFriendInfo.getFriendID();
           
          mFriendInfo.setIsAllow(getAllowFriend(mFriendID));
          
		}
        
        for (FriendInfo mFriendInfo :mOnlineFriendInfoArrary) {
          	
           
          mFriendInfo.setIsAllow(getAllowFriend(mFriendInfo.getFriendID()));
          
		}
	}
	
	/**
	 * Putting a null string removes the key in SharedPreferences; the owner's safenet state is
	 * turned off as well.
	 */
	public static void clearOwnerSafeCode(){
		setFriendSafeCode(FIELD_OWNER+mIMSI, null);
		setOwnerSafeNetStatus(false);
	}
	
	/**
	 * Reads the owner code through getFriendSafeCode, so it shares the app-wide file and the
	 * "-safecode" suffix.
	 */
	public static String getOwnerSafeCode() 
	{
		return getFriendSafeCode(FIELD_OWNER+mIMSI);
	}
	
	public static void setOwnerSafeCode(String safe_code) 
	{
		setFriendSafeCode(FIELD_OWNER+mIMSI, safe_code);
	}
	
	public static void setOwnerSafeNetStatus(boolean SAFENET_STATUS) {
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, 0);      	
    	settings.edit().putBoolean(FIELD_OWNER_SAFENET_STATE+mIMSI, SAFENET_STATUS).commit();
	}
    
    public static boolean getOwnerSafeNetStatus() {
		String PREFS_NAME = mCtx.getString(R.string.PREFS_NAME);
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(FIELD_OWNER_SAFENET_STATE+mIMSI, false);
    }
	
	/**
	 * True as soon as one friend in either list has a stored allow flag of true.
	 */
	public static boolean hasAnyAllowlist( ) 
	{
		for (FriendInfo mFriendInfo :mOfflineFriendInfoArrary) {
	          	
	           if(getAllowFriend(mFriendInfo.getFriendID()))
	        	   return true;
	           
		}
        
        for (FriendInfo mFriendInfo :mOnlineFriendInfoArrary) {
          	
	           if(getAllowFriend(mFriendInfo.getFriendID()))
	        	   return true;
        }
        
        return false;
	}
	
	public static boolean hasAnyGotchaFriend( ) 
	{
		int memberNumber=mOfflineFriendInfoArrary.size()+mOnlineFriendInfoArrary.size(); 
		if(memberNumber!=0)
			return true;
        
        return false;
	}
	
	/**
	 * Drops the first character of a 10-character string, for example "0912345678" to "912345678";
	 * other lengths are returned unchanged, and null throws.
	 */
	public static String trimNum(String strPhone)
	{
		if(strPhone.length()==FIELD_PHONE_WITH_ZERO)
			return strPhone.substring(1, FIELD_PHONE_WITH_ZERO);
		else
			return strPhone;
	}
	
	/**
	 * Same trimming as trimNum.
	 */
	public static String checkUserId(String phoneId)
	{
			if(phoneId.length()==FIELD_PHONE_WITH_ZERO)
				return phoneId.substring(1, FIELD_PHONE_WITH_ZERO);
			else
				return phoneId;
	}
	
	public static String getIMSI(){
		return mIMSI;
	}
	
	public static boolean hasEnterEditSafeNet(){
		return mHasEditSafenet;
	}
	
	public static void setHasEditSafenet(){
		mHasEditSafenet = true;
	}
	
	public static void setInitEditeSafenet(){
		mHasEditSafenet = false;
	}
	
	/**
	 * Hashes the stored owner safe code with HashKey.GenerateHashDigest and compares the result to
	 * the given value; false when either value is null.
	 */
	public static boolean isSecurityPWDCorrect(String smsPWD){
		boolean bRet = false;
		
		if(smsPWD!=null)
		{
			String _ownerSPWD =  GotchaDataManager.getOwnerSafeCode();
			
			if(_ownerSPWD != null)
			{
				String ownerSPWD = HashKey.GenerateHashDigest(_ownerSPWD);
				
				if(ownerSPWD.equals(smsPWD)){
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
}
