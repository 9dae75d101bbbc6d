/*
 * Holds one web-service request: an integer operation code taken from the constants below, the
 * inputs that operation needs, and fields for its response. Each constructor first calls init,
 * which sets most numeric inputs to -1, a few strings to empty and the E-tag flags to their
 * defaults, and reads the phone ID from GotchaDataManager. The constructor then stores the
 * operation and its own arguments, and setters add any remaining inputs. Response data is read
 * back through the getResp getters. Several setters write one shared field (mIntType, mStrArray,
 * mFBID), so the last call wins.
 */
package com.tortafen.webservice;

import android.util.Log;

import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.navi.CMS_GetRoadInfo;
import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;

public class WebServiceCommand {
	
	private static final String TAG = "WebServiceCommand";

	// LBS basic data operation
	public static final int WS_FRIENDS_START 			= 0x0000 + 1;
		public static final int ACCEPT_INVITE 				= WS_FRIENDS_START + 0x0000;
		public static final int DEL_FRIEND 					= WS_FRIENDS_START + 0x0001;
		public static final int DENY_INVITE 				= WS_FRIENDS_START + 0x0002;
		public static final int GET_ALL_FRIENDS_ARRAY 		= WS_FRIENDS_START + 0x0003;
		public static final int GET_FRIEND_ARRAY 			= WS_FRIENDS_START + 0x0004;
		public static final int GET_HEADSHOT 				= WS_FRIENDS_START + 0x0005;
		public static final int GET_HEADSHOT_UPDATETIME 	= WS_FRIENDS_START + 0x0006;
		public static final int GET_INVITES_ARRAY 			= WS_FRIENDS_START + 0x0007;
		public static final int GET_LOCATION_ARRAY 			= WS_FRIENDS_START + 0x0008;
		public static final int GET_ONLINE_FRIENDS_ARRAY 	= WS_FRIENDS_START + 0x0009;
		public static final int POLIING_ARRAY 				= WS_FRIENDS_START + 0x000A;
		public static final int SEND_INVITE 				= WS_FRIENDS_START + 0x000B;
		public static final int SERACH_FRIEND 				= WS_FRIENDS_START + 0x000C;
		public static final int SET_HEADSHOT 				= WS_FRIENDS_START + 0x000D;
		public static final int SET_LAST_TIME 						= WS_FRIENDS_START + 0x000E;
		public static final int SET_LOCATION 						= WS_FRIENDS_START + 0x000F;
		public static final int SET_USER_STATUS 					= WS_FRIENDS_START + 0x0010;
		public static final int SET_DNICK_NAME 						= WS_FRIENDS_START + 0x0011;
	/**
	 * END equals the last friend code, SET_DNICK_NAME (18), so a range test against it must be
	 * inclusive, and a new friend code needs END raised with it.
	 */
	public static final int WS_FRIENDS_END 			= WS_FRIENDS_START + 0x0011;

	// GEOBOT
	public static final int WS_GEOBOT_START 			= 0x0000 + 0x0015;
		public static final int GEN_PHONECODE_MOBILE 		= WS_GEOBOT_START + 0x0000;
		public static final int PHONE_NUM_REGISTER 			= WS_GEOBOT_START + 0x0001;
		public static final int PHONE_USER_REGISTER 		= WS_GEOBOT_START + 0x0002;
		public static final int USER_VALIDATE 				= WS_GEOBOT_START + 0x0003;
		public static final int FORGET_PASSWORD 			= WS_GEOBOT_START + 0x0004;
		
		public static final int GET_LOC_BY_IP 				= WS_GEOBOT_START + 0x0005;
		public static final int GET_LOC_BY_PHONE_NUM 		= WS_GEOBOT_START + 0x0006;
		public static final int GET_LOC_BY_WIFI 			= WS_GEOBOT_START + 0x0007;
		public static final int GET_WEATHER 				= WS_GEOBOT_START + 0x0008;
		public static final int GET_CAMERA_IMAGE 			= WS_GEOBOT_START + 0x0009;
		public static final int GET_PARK_AVAILABLE_CAR 		= WS_GEOBOT_START + 0x000A;
		public static final int GET_PARK_INFO 				= WS_GEOBOT_START + 0x000B;
		public static final int GET_TMC 					= WS_GEOBOT_START + 0x000C;
		public static final int GET_LOC2PHONE 				= WS_GEOBOT_START + 0x000D;
		public static final int GET_LOC2ADDR 				= WS_GEOBOT_START + 0x000E;
		public static final int GET_MOVIE_NAME 				= WS_GEOBOT_START + 0x000F;
		public static final int GET_POIID_BY_MOVIEID 		= WS_GEOBOT_START + 0x0010;
		public static final int GET_MOVIE_TIME_BY_POIMOVIE 	= WS_GEOBOT_START + 0x0011;
		public static final int GET_MOVIE_INFO 				= WS_GEOBOT_START + 0x0012;
		public static final int GET_MOVIE_IMAGE 			= WS_GEOBOT_START + 0x0013;
		public static final int GET_AIR_ARRIVAL_DEPARTURE	= WS_GEOBOT_START + 0x0014;
		public static final int GET_STATION_PIC_STR			= WS_GEOBOT_START + 0x0015;
		public static final int GET_BUS_PIC_STR				= WS_GEOBOT_START + 0x0016;
		public static final int SYNC_SERVICE 				= WS_GEOBOT_START + 0x0017;
		public static final int GEOBOT_UPDATE_NEW 			= WS_GEOBOT_START + 0x0018;
		public static final int GET_BUS_PIC 				= WS_GEOBOT_START + 0x0019;
		public static final int GET_BUS_PIC_COUNT 			= WS_GEOBOT_START + 0x001A;
		public static final int GET_STATION_PIC 			= WS_GEOBOT_START + 0x001B;
		public static final int GET_STATION_PIC_COUNT		= WS_GEOBOT_START + 0x001C;
		
		public static final int CHECK_HEADER				= WS_GEOBOT_START + 0x001D;
		public static final int CHECK_NAVI					= WS_GEOBOT_START + 0x001E;
		public static final int GET_CAMERA_BY_ROADID 		= WS_GEOBOT_START + 0x001F; 
		public static final int GET_CITY_CAMERA 			= WS_GEOBOT_START + 0x0020;
		public static final int GET_KMPT_CAMERA 			= WS_GEOBOT_START + 0x0021;
		public static final int UPDATE_TMC 					= WS_GEOBOT_START + 0x0022;
		public static final int UPDATE_TMC_ARRAY 			= WS_GEOBOT_START + 0x0023;
		public static final int UPDATE_TMC_ROAD_SPEED 		= WS_GEOBOT_START + 0x0024;
		
		/**
		 * Offsets from here are not in declaration order (GET_KMPT_ROAD is 21 + 0x27 = 60 while
		 * GET_CITY_LIST below is 21 + 0x2B = 64), so check the offset rather than the position
		 * before adding a code, or two operations may share a value.
		 */
		public static final int GET_KMPT_ROUTE 				= WS_GEOBOT_START + 0x0028;
		public static final int GET_KMPT_NODE 				= WS_GEOBOT_START + 0x0029;
		public static final int GET_KMPT_ROAD 				= WS_GEOBOT_START + 0x0027;
		public static final int GET_KMPT_CCTV_BY_NODE 		= WS_GEOBOT_START + 0x002A;
		public static final int GET_CITY_CAMERA_LIST 		= WS_GEOBOT_START + 0x002C;
		public static final int GET_NEAR_CAMERA_LIST 		= WS_GEOBOT_START + 0x002D;
		public static final int GET_CAMERA_PLUS 			= WS_GEOBOT_START + 0x002E;
		public static final int GET_CAMERA_PLUS_JSON 		= WS_GEOBOT_START + 0x002F;
		public static final int SPOI_CHECK 					= WS_GEOBOT_START + 0x0030;
		public static final int SPOI_NEW	 				= WS_GEOBOT_START + 0x0031;
		public static final int GET_CITY_LIST 				= WS_GEOBOT_START + 0x002B;
		public static final int SPOI_BY_ID 					= WS_GEOBOT_START + 0x0032;
		public static final int GET_INTRO 					= WS_GEOBOT_START + 0x0033;
		
	public static final int VR_UPDATE 						= WS_GEOBOT_START + 0x0034;
	
	public static final int GET_ROAD_CMS_INFO 				= WS_GEOBOT_START + 0x0035;
	public static final int GET_ROAD_CMS_INFO_FOR_MEMBER 	= WS_GEOBOT_START + 0x0036;
		
	public static final int CHECK_DEVICE_ACTIVE_STATE 		= WS_GEOBOT_START + 0x0037;
	public static final int CHECK_PURCHASE_VOICE_AI 		= WS_GEOBOT_START + 0x0038;
	public static final int GET_PLAN_LIST 					= WS_GEOBOT_START + 0x0039;
	public static final int GET_PLAN_DETAIL 				= WS_GEOBOT_START + 0x003A;
	public static final int GET_PLAN_DETAIL_PLURAL 			= WS_GEOBOT_START + 0x003B;
	public static final int UPLOAD_FAV_LIST 				= WS_GEOBOT_START + 0x003C;
	public static final int RECOVERY_FAV 					= WS_GEOBOT_START + 0x003D;
	
	public static final int CHECK_HAMI_STD_SERVICE_REMIND 	= WS_GEOBOT_START + 0x003E;
	public static final int CHECK_XIAO_MI_STD_SERVICE_REMIND = WS_GEOBOT_START + 0x003F;
	
	public static final int GET_ETAG_SEARCH = WS_GEOBOT_START + 0x0040;

	public static final int GET_KMPT_ROAD_HW = WS_GEOBOT_START + 0x0041;

	public static final int GET_KMPT_NODE_HW = WS_GEOBOT_START + 0x0042;

	public static final int CHECK_NEW_CPINFO = WS_GEOBOT_START + 0x0043;

	/**
	 * GET_ONLINE_CPINFO is the highest GEOBOT code, 21 + 0x44 = 89, still well under
	 * WS_GEOBOT_END.
	 */
	public static final int GET_ONLINE_CPINFO = WS_GEOBOT_START + 0x0044;

	/**
	 * Shares its value, 21 + 9 = 30, with GET_CAMERA_IMAGE, so a switch on the operation cannot
	 * use both as case labels.
	 */
	public static final int WS_GEOBOT_LIFE_INFO_START =	WS_GEOBOT_START + 0x0009;
	
	/**
	 * A fixed 200 rather than an offset, so it stays put as GEOBOT codes are added; GET_UBCODE
	 * (201) and UPDATE_PHONE_OS2 (202) lie above it and fall in neither range.
	 */
	public static final int WS_GEOBOT_END 				= 0x0000 + 200;
	public static final int GET_UBCODE 					= 201;
	public static final int UPDATE_PHONE_OS2 			= 202;

	/**
	 * init sets most of these ints to -1 as their unset default; mRespInt is not touched there and
	 * starts at Java's default 0.
	 */
	protected int mOperation, mRespInt, mCityID, mKmptID, mSpeed, mRoadID, mCameraID;
	protected byte mUserStatus;
	protected int mLatitude, mLongitude, mMCC, mMNC, mLAC, mCellID;
	protected byte mSetResult, mRegResult;
	protected String mPhoneId, mFriendId, mFriendInfo, mRegNumber, mRegPassword,
	             	 mValidateCode, mID4digits, mDeviceID;
	protected String[] mFriendInfoArr, mInviteArr;
	protected CMS_GetRoadInfo mGetRoadInfo;
	protected String mUploadFavString;
	protected String mFBID;  //安裝時傳過來的FacebookID
	
	protected int mMovieID, mPOIID, mIntType, mNO, mFlagSize;
	protected int mRouteID;
	protected int mSyncType;
	protected String mCameraRoadIDs;
	protected String mWifiAddr, mEmomeIp, mProgramVersion, mDataVersion;
	
	protected long mLastUpdateTime;

	protected String mNickname;
	protected byte []mHeadshot;
	protected String mDate, mUKCode, mGuideBookVersion, mVRDBVersion;
	/**
	 * init does not touch these three ints, so they start at 0 rather than -1.
	 */
	protected int mGuideBookDays, mGuideBookID, mAppVer;
	protected String mStrArray;
	
	protected int car_type;
	protected boolean bInstallETag;
	protected String mSerialNum, mVoiceAISerialNum, mHardwareKey, mUMCode, mStartSelectedID,mEndSelectedID;
	
	/**
	 * Response fields exposed by the getResp getters; init leaves them null, so callers must
	 * handle null until a response has been stored.
	 */
	protected byte []mRespImage;
	protected JSONArray mRespJsonArray;
	protected String mRespString;
	protected Thread mOwnerThread;
	
	/**
	 * Public plan and CP-info fields that init does not touch; each stays null until assigned
	 * directly or through its setter.
	 */
	public String mPlanList;	
	public String mPlanid;   //for facebook plan
	public String mPlanIdPlural;
	public String mPlanFbid;  //分享方的FB的ID  
	public String mFbTokenID;
	public String mOnlineCPInfoTime;
	public String mNewCPInfoTime;
	
	public int getOperation() 			{ return mOperation; }
	public String[] getFriendInfoArray()
										{ return mFriendInfoArr; }
	public String[] getInviteArray() 	{ return mInviteArr; }
	public String getFriendInfo() 		{ return mFriendInfo; }
	/**
	 * True only when mSetResult is exactly 1; the init value -1 and every other byte give false.
	 */
	public boolean getSetResult() 		{ return mSetResult == 1; }
	public byte getRegResult() 			{ return mRegResult; }
	public byte[] getRespImage()		{ return mRespImage; }
	public String getRespString()		{ return mRespString; }
	public int getRespInt()				{ return mRespInt; }
	public JSONArray getRespJsonArray()	{ return mRespJsonArray; }

	public void setRegisterNumber(String regNumber) {
		mRegNumber = regNumber;
	}
	
	public void setValidateCode(String validateCode) {
		mValidateCode = validateCode;
	}
	
	public void setID4digits(String ID4digits) {
		mID4digits = ID4digits;
	}
	public void setRegPassword(String regPasswd) {
		mRegPassword = regPasswd;
	}
	
	public void setCameraID( int cameraID ) {
		mCameraID = cameraID;
	}
	
	public void setCMSRoadData( CMS_GetRoadInfo getRoadInfo ) {
		mGetRoadInfo = getRoadInfo;
	}
	
	public void setIntType( int intType ) {
		mIntType = intType;
	}
	
	public void setPOIID( int POIID ) {
		mPOIID = POIID;
	}
	
	public void setRouteID( int routeID ) {
		mRouteID = routeID;
	}
	
	public void setCameraRoadIDs( String camerRoadIDs ) {
		mCameraRoadIDs = camerRoadIDs;
	}
	
	public void setNO( int no ) {
		mNO = no;
	}
	
	public void setFlagSize( int flagSize ) {
		mFlagSize = flagSize;
	}
	
	public void setDate( String date ) {
		mDate = date;
	}
	
	public void setSyncType( int type ) {
		mSyncType = type;
	}
	
	public void setUKCode( String UKCode ) {
		mUKCode = UKCode;
	}

	public void setGuideBookVersion( String GuideBookVersion ) {
		mGuideBookVersion = GuideBookVersion;
	}

	public void setGuideBookDays( int GuideBookDays ) {
		mGuideBookDays = GuideBookDays;
	}

	public void setGuideBookID( int GuideBookID ) {
		mGuideBookID = GuideBookID;
	}
	
	public void setVRDBVersion( String VRDBVersion ) {
		mVRDBVersion = VRDBVersion;
	}
	
	public void setAppVer( int AppVer ) {
		mAppVer = AppVer;
	}

	public void setSerialNum( String SerialNum ) {
		mSerialNum = SerialNum;
	}

	public void setHardwareKey( String HardwareKey ) {
		mHardwareKey = HardwareKey;
	}

	public void setVoiceAISerialNum( String SerialNum ) {
		mVoiceAISerialNum = SerialNum;
	}

	public void setUMCode( String UMCode ) {
		mUMCode = UMCode;
	}

	public byte[] getHeadshot() {
		return mHeadshot;
	}
	
	public void setHeadshot(byte[] headshot) {
		mHeadshot = headshot;
	}
	
	public byte getUserStatus() {
		return mUserStatus;
	}
	
	public void setUserStatus(byte userStatus) {
		mUserStatus = userStatus;
	}
	
	/**
	 * Returns the stored int widened to float with no scaling, so an unset latitude reads as
	 * -1.0f.
	 */
	public float getLat() {
		return mLatitude;
	}
	
	public void setLat(int lat) {
		mLatitude = lat;
	}

	/**
	 * Same widening as getLat: an unset longitude reads as -1.0f.
	 */
	public float getLon() {
		return mLongitude;
	}
	
	public void setLon(int lon) {
		mLongitude = lon;
	}
	
	public String getNickname() {
		return mNickname;
	}
	
	public void setNickname(String nickName) {
		mNickname = nickName;
	}
	
	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}
	
	public void setLastUpdateTime(long lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}
	
	public void setPlanFBID( String fbid )
	{
		mPlanFbid = fbid;
	}
	
	public void setFBTokenID( String fbTokenId )
	{
		mFbTokenID = fbTokenId;
	}
	
	
	public void setPlanTripID( String planId )
	{
		mPlanid = planId;
	}
	
	public void setPlanTripIDPlural( String planId_Plural )
	{
		// Logs only when DebugHelper.checkOpen() returns true; the value is stored either way.
		if( DebugHelper.checkOpen() ) Log.v( TAG, "planId_Plural:" + planId_Plural );
		mPlanIdPlural = planId_Plural;
	}
	
	
	public String getPlanList()
	{
		return mPlanList;
	}
	
	
	public String getPhoneID() {
		return mPhoneId;
	}
	
	public String getPlanTripIDPlural() {
		return mPlanIdPlural;
	}
	
	public void setPhoneID(String phoneId) {
		// Normalises the ID through an int: "00123" becomes "123"; null, non-digits or a value
		// beyond the int range throw NumberFormatException before the assignment, so the previous
		// ID is kept.
		mPhoneId = String.valueOf(Integer.parseInt(phoneId));
	}
	
	public int getMovieID()
	{
		return mMovieID;
	}
	
	public String getCameraRoadIDs() {
		return mCameraRoadIDs;
	}
	
	public void setMovieID( int movieID ) {
		mMovieID = movieID;
	}
	
	public void setWifiAddress( String address ) {
		mWifiAddr = address;
	}
	
	public void setEmomeIp( String eIp ) {
		mEmomeIp = eIp;
	}
	
	public void setProgramVersion( String version ) {
		mProgramVersion = version;
	}
	
	public void setDataVersion(String version) {
		mDataVersion = version;
	}
	
	public void setSpeed( int speed ) {
		mSpeed = speed;
	}
	
	public void setRoadID( int roadID ) {
		mRoadID = roadID;
	}
	
	public int getRoadID() {
		return mRoadID;
	}
	
	public void setKmptID( int kmptID ) {
		mKmptID = kmptID;
	}
	
	public void setCityID( int cityID ) {
		mCityID = cityID;
	}
	
	/**
	 * Writes the same field as setIntType, so whichever of the two runs last decides mIntType.
	 */
	public void setAroundDistance( int aroundDistance ) {
		mIntType = aroundDistance;
	}

	/**
	 * setTMCArray and setTMCRoadSpeedArray share mStrArray, so both getters return whatever either
	 * setter stored last.
	 */
	public void setTMCArray( String strArray ) {
		mStrArray = strArray;
	}
	
	public String getTMCArray() {
		return mStrArray;
	}

	public void setTMCRoadSpeedArray( String strArray ) {
		mStrArray = strArray;
	}
	
	public String getTMCRoadSpeedArray() {
		return mStrArray;
	}
	
	//設定FacebookID
	public void setFacebookID(String m_FacebookId)
	{
		mFBID = m_FacebookId;
	}
	
	/**
	 * Also overwrites mFBID, so an ID set earlier through setFacebookID is replaced by this
	 * argument.
	 */
	public void setJUploadFavstring(String strJsonArray, String m_FacebookId)
	{
		mFBID = m_FacebookId;
		mUploadFavString = strJsonArray;
	}
	
	public void setCehckServiceAnroidID(String strID)
	{
		mDeviceID = strID;
	}
	
	/**
	 * Sets all four E-tag search inputs at once; without this call init leaves empty IDs, car type
	 * 0 and the E-tag flag true.
	 */
	public void setGetETagSearchBody(String startId, String endId, int type, boolean bEtag)
	{
		mStartSelectedID = startId;
		mEndSelectedID = endId;
		car_type = type;
		bInstallETag = bEtag;
	}
	
	public void setGetOnlineCPInfo(String time)
	{
		mOnlineCPInfoTime = time;
	}

	public void setCheckNewCPInfo(String time)
	{
		mNewCPInfoTime = time;
	}

	/**
	 * Returns the time last passed to setCheckNewCPInfo, or null if it was never called.
	 */
	public String getCheckNewCPInfo(String time)
	{
		return mNewCPInfoTime;
	}

	/**
	 * Leaves mOperation at 0, a value none of the constants above uses.
	 */
	public WebServiceCommand() {
		init();
	}
	
	/**
	 * Every constructor calls init first so the defaults and phone ID are in place before its own
	 * arguments overwrite them; calling init afterwards would reset fields such as lat, lon or
	 * status back to -1.
	 */
	public WebServiceCommand(int oper) {
		init();
		mOperation = oper;
	}
	
	public WebServiceCommand(int oper, String friendId) {
		init();
		mOperation = oper;
		// Same int round trip as setPhoneID: leading zeros are dropped, and a null or non-numeric
		// friend ID makes the constructor throw NumberFormatException.
		mFriendId = String.valueOf(Integer.parseInt(friendId));
	}
	
	public WebServiceCommand(int oper, byte userStatus) {
		init();
		mOperation = oper;
		mUserStatus = userStatus;
	}
	
	public WebServiceCommand(int oper, int lat, int lon) {
		init();
		mOperation = oper;
		mLatitude = lat;
		mLongitude = lon;
	}
	
	public WebServiceCommand(int oper, int lat, int lon, byte userStatus) {
		init();
		mOperation = oper;
		mLatitude = lat;
		mLongitude = lon;
		mUserStatus = userStatus;
	}
	
	/**
	 * Stores the four cell values as given while latitude and longitude stay at the -1 set by
	 * init.
	 */
	public WebServiceCommand(int oper, int mcc, int mnc, int lac, int cid) {
		init();
		mOperation = oper;
		mMCC = mcc;
		mMNC = mnc;
		mLAC = lac;
		mCellID = cid;
	}

	/**
	 * Runs from every constructor, before any subclass field initialisers, so an override here
	 * must not rely on subclass state. The phone ID is copied from GotchaDataManager at
	 * construction time, so a later change there does not reach an existing command.
	 */
	protected void init() {
		mUserStatus = -1;
		mLatitude = -1;
		mLongitude = -1;
		mSetResult = -1;
		mRegResult = -1;
		mSpeed = -1;
		mCameraID = -1;
		mMovieID = -1;
		mIntType = -1;
		mPOIID = -1;
		mRouteID = -1;
		mNO = -1;
		mFlagSize = -1;
		mSyncType = -1;
		mRoadID = -1;
		mMCC = -1;
		mMNC = -1;
		mLAC = -1;
		mCellID = -1;
		mKmptID = -1;
		mCityID = -1;
		mGetRoadInfo = null;
		// These four strings start empty rather than null; every other String input except
		// mPhoneId starts null.
		mFBID = "";
		mDeviceID = "";
		mStartSelectedID = "";
		mEndSelectedID = "";
		car_type = 0;
		bInstallETag = true;
		mPhoneId = GotchaDataManager.getPhoneID();
	}
	
}
