/*
 * Stores the navigation app's user settings, login caches, purchase records and timestamps in
 * Android SharedPreferences. Most values go in the file named by PREFS_NAME_COMMON_SETTINGS,
 * registration and purchase details go in PREFS_REGISTRATION, and one flag has its own auth file.
 * Most settings are a getter/setter pair around one key, and the getter supplies a default when
 * the key is absent; writes go through commit(). Methods with no Context parameter use a static
 * Context that init must set first, while methods taking a Context or Activity work without it. A
 * few setters (route method, display mode, direction line, speed pic, language voice, map style,
 * map day) also hand the new value to NaviEngine after committing it.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tortafen.NaviKing;
import com.tortafen.model.FacebookData;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.info.UICouponInfoList;

/**
 * Class {@code SettingsManager} hold a collection of persistent app setting.
 */
public class SettingsManager {

	//***************************** Field *****************************//
	// ==== shared preference files name
	public static final String PREFS_NAME_COMMON_SETTINGS = "GeoBot_common_settings";
	/**
	 * These constants are file names passed to getSharedPreferences, not keys inside a file. Each
	 * distinct name is its own storage file, so changing a string here makes the methods read a
	 * fresh empty file and fall back to their defaults.
	 */
	static final String PREFS_NAME_REGISTER = "NaviKing2_Register";
	/**
	 * PREFS_REGISTRATION holds the purchase MD5 history and the VR purchase time, check time,
	 * transaction ID and receipt. The VR have-buy flag is kept in the common settings file
	 * instead.
	 */
	public static final String PREFS_REGISTRATION = "RegistrationData";

	/**
	 * These keys hold the download and unzip progress strings and the first-open flag. They are
	 * read through the Activity-taking methods, which open the common settings file directly and
	 * so do not depend on init.
	 */
	static final String PREFS_DOWNLOAD_TEMP_DATA_STRING = "DownloadTempData";
	static final String PREFS_DOWNLOAD_UNZIP_STATE = "DownloadUnZipState";
	static final String PREFS_IS_FIRST_OPEN_APP = "IS_FIRST_OPEN_APP";
	
	/**
	 * These keys are public so other code can address the same entries in the common settings
	 * file; setMapDay and getMapDay use PREF_MAP_DAY.
	 */
	public static final String PREF_MAP_DAY  = "mapday";
	public static final String PREF_MAP_NIGHT= "mapnight";
	
	// ==== shared preference name
	private static final String PREF_USERINFO_DATA = "userinfo_data";
	/**
	 * Keys inside the files above. The string, not the constant name, is what gets persisted, so
	 * editing a string loses whatever was stored under the old one, and two constants sharing a
	 * string would overwrite each other.
	 */
	private static final String PREF_USERINFO_LAST_UPDATED = "userinfo_last_updated";
	private static final String PREF_CACHE_USER_NAME = "cache_user_name";
	private static final String PREF_GOTCHA_TIP = "gotchatip";
	private static final String PREF_SAFE_USE = "safeuse";
	private static final String PREF_DEFAULT_NAVI = "defaultnavi";
	private static final String PREF_DISPLAY_MODE = "displaymode";
	private static final String PREF_DISPLAY_CHECK = "displaycheck";
	private static final String PREF_DISPLAY_WIDTH = "display_width";
	private static final String PREF_DISPLAY_HEIGHT = "display_height";
	private static final String PREF_ROUTING_CHECK = "routingcheck";	// It looks like being not used, but still keep here
	private static final String PREF_DIRLINE_CHECK = "dirlinecheck";
	private static final String PREF_INFO_CHECK = "infocheck";
	private static final String PREF_MAP_STYLE = "mapstyle";
	private static final String PREF_IS_EXTERNAL_GPS = "isexternalgps";
	private static final String PREF_EXTERNAL_DEVICE_ADDR = "externaldeviceaddr";
	/**
	 * The installed-ETag flag defaults to true when it has never been written, unlike the other
	 * boolean flags in this class, which default to false.
	 */
	private static final String PREF_INSTALLED_E_TAG = "installed_e_tag";
	private static final String PREF_SEND_NEWSLETTERS = "send_newsletters";
	private static final String PREF_GET_PASS = "getpass";

    static final String PREF_REGISTER_STATUS = "RegisterStatus";
    static final String PREF_REGISTER_EXPIRED_TIME = "RegisterExpiredTime";
    static final String PREF_REGISTER_PHONENUMBER = "RegisterPhoneNumber";

	static final String PREF_REGISTER_SERVER_TIME = "RegisterServerTime";
	static final String PREF_REGISTER_AUTH_KEY = "RegisterAuthKey";
	static final String PREF_HAS_SHOW_LAST_30DAYS_TIPS = "HASSHOWLAST30DAYSTIPS";
	
	private static final String PREF_HIGHWAY_START_IC = "highway_start_ic";
	private static final String PREF_HIGHWAY_END_IC = "highway_end_ic";
	/**
	 * Holds an expiry string written by SetHamiPremExpire and deleted by removeHamiPremExpire; the
	 * getter returns null once the key is removed.
	 */
	private static final String PREF_HAMI_PREM_EXPIRE = "hami_perm_expire";	
	
	private static final String PREF_SERIAL_CHECK = "serialcheck";
	private static final String PREF_LINE_CHECK = "linecheck";
	private static final String PREF_AROUND_DST = "arounddst";
	private static final String PREF_SPEED_PIC = "speedpic";
	private static final String PREF_REAL_PIC = "realpic";
	private static final String PREF_LANG_VOICE = "langvoice";
	private static final String PREF_TTS_ONOFF_WHEN_CALLING = "ttsOnOffWhenCalling";
	private static final String PREF_CHECK_GUIDEBOOK = "checkguidebook";
	private static final String PREF_CHECK_COUPON = "checkcoupon";
	/**
	 * The coupon check time is stored as a string and the coupon flag as a boolean, separately
	 * from the int-valued CHECK_COUPON option stored under "checkcoupon".
	 */
	private static final String PREF_CHECK_COUPON_TIME = "CheckCouponTime";
	private static final String PREF_CHECK_COUPON_FLAG = "CheckCouponFlag";
	private static final String PREF_CHECK_UPDATE = "checkupdate";
	private static final String PREF_ROUTE_METHOD = "routemethod";	
	private static final String PREF_CURRENT_VERSION = "currentversion";	
	private static final String PREF_FAVORITE_SORT_BY = "favoritesortby";
	private static final String PREF_FAVORITE_SORT_DIRECTION = "favoritesortdirection";
	private static final String PREF_INTERNET_TIP = "internettip";
	private static final String PREF_GPS_SATELLITE = "gpssatellite";
	private static final String PREF_GPS_PROVIDER_SELECT = "gpsproviderselect";	
	private static final String PREF_GPS_DO_NOT_USING_NMEA = "gpsdonotusingnmea";
	private static final String PREF_GPS_COMPORT = "gpscomport";	
	/**
	 * Stored as a caller-supplied string by setFavUploadtime. Nothing here parses it, so its
	 * format is whatever the caller passes.
	 */
	private static final String PREF_FAV_UPLOAD_TIME = "favoriteuploadtime";
	
	/**
	 * The VR time, check time, ID and receipt are read and written in PREFS_REGISTRATION, while
	 * the have-buy and help-layout flags are read and written in the common settings file.
	 */
	private static final String PREF_PURCHASE_VR_TIME = "purchasevrtime";
	private static final String PREF_PURCHASE_VR_TRANSACTION_ID = "purchasevrtransactionid";
	private static final String PREF_PURCHASE_VR_TRANSACTION_RECEIPT = "purchasevrtransactionreceipt";
	private static final String PREF_PURCHASE_VR_HAVE_BUY = "purchasevrhavebuy";
	private static final String PREF_PURCHASE_VR_CHECK_TIME = "purchasevrchecktime";	
	private static final String PREF_VR_HAS_CHECK_HELP_LAYOUT = "vrhascheckhelplayout";
	
	private static final String PREF_GPS_INTERNET = "gpsinternet";
	private static final String PREF_OPERATE_HINT = "operatehint";
	private static final String PREF_POI_SETTING = "navipoisetting";
	private static final String PREF_IS_SPEED_VOICE_OPEN = "isspeedvoiceopen";	
	/**
	 * Stored as an int and read back with a default of 0.
	 */
	private static final String PREF_LAST_SEARCH_CITY_TOWN_CODE = "LAST_SEARCH_CITY_TOWN_CODE";
	/**
	 * Stored as a long; getCMSUpdateLastTime returns 0 when nothing has been saved.
	 */
	static final String PREF_CMS_UPDATE_LAST_TIME = "CMSACCIDENTLASTIME";

	// TRIP
	private static final String PREF_USER_PHONE = "user_phone";
	/**
	 * SetFBLogInId writes these three keys together. They are separate from the PREF_FB_* profile
	 * keys below, and eraseMemberData clears those while leaving these in place.
	 */
	private static final String PREF_TRIP_FB_LOGIN_ID = "facebookloginid";
	private static final String PREF_TRIP_FB_LOGIN_NAME = "facebookloginname";
	private static final String PREF_TRIP_FB_LOGIN_EMAIL = "facebookloginemail";
	private static final String PREF_TRIP_FIRST_LOGIN = "tripfirstlogin";
	private static final String PREF_KEYBOARD_INPUT = "keyboardInputMode";

	/**
	 * Member.setFbUserData writes these keys and Member.getFbUserData reads them. eraseMemberData
	 * overwrites each of them with an empty string.
	 */
	private static final String PREF_FB_ID = "facebook_id";
	private static final String PREF_FB_NAME = "facebook_name";
	private static final String PREF_FB_SEX = "facebook_sex";
	private static final String PREF_FB_EMAIL = "facebook_email";
	private static final String PREF_FB_IMAGEURL = "facebook_imageurl";
	private static final String PREF_FB_BIRTHDAY = "facebook_birthday";
	
	// for local King member
	private static final String PREF_LOCALKING_MEMBER_ID = "localking_member_id";
	private static final String PREF_LOCALKING_MEMBER_PASSWORD = "localking_member_password";
	private static final String PREF_LOCALKING_MEMBER_NAME = "localking_member_name";
	private static final String PREF_LOCALKING_MEMBER_EMAIL = "localking_member_email";
	private static final String PREF_LOCALKING_MEMBER_BIRTHDAY = "localking_member_birthday";
	private static final String PREF_LOCALKING_MEMBER_SEX = "localking_member_sex";
	
	private static final String PREF_TMC_GUIDE_HELPER_TIP = "tmcguidehelpertip";
	private static final String PREF_IS_POI_ARROUND = "ispoiarround";	
	
	//*** Navi Car TMC
	private static final String PREF_NAVI_CAR_INS = "navicarins";
	private static final String PREF_NAVI_CAR_TMC = "navicartmcv2";
	private static final String PREF_NAVI_CAR_EVENT_TMC = "navicareventtmc";
	private static final String PREF_NAVI_CAR_CCTV_TMC = "navicarcctvtmc";
	
	//*** Navi Car Quick Button
	private static final String PREF_NAVI_QUICKBTN = "naviquickbtn";
	
	//*** Highway Cost
	private static final String PREF_SELECTED_CAR_TYPE = "selected_car_type";
	
	//*** TravelDetial Info Mode
	private static final String PREF_TRAVEL_DETIAL_MODE = "DEST_INFO_DISPLAY_TYPE";
	
	//*** Chanage 4G Pass Setting
	private static final String PREF_CHT_4G_PASS_STATUS = "cht_4g_pass_status";
	
	//*** Chanage 4G Pass Time
	private static final String PREF_CHT_4G_PASS_TIME = "cht_4g_pass_time";
	
	//*** Check Hami Version
	private static final String PREF_CHECK_HAMI_PASS = "check_hami_pass";
	
	/**
	 * Generic int encodings for callers. NOT_INIT (-1) lies outside the 0/1 pair, so it can mark a
	 * setting that has not been chosen yet.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	public static final int NOT_INIT = -1;
	
	/**
	 * Radius options in meters, from 500 to 20000. getAroundDst falls back to AROUND_DST_5KM,
	 * which is 5000.
	 */
	public static final int AROUND_DST_500M = 500;
	public static final int AROUND_DST_1KM = 1000;
	public static final int AROUND_DST_3KM = 3000;
	public static final int AROUND_DST_5KM = 5000;
	public static final int AROUND_DST_10KM = 10000;	// not default
	public static final int AROUND_DST_20KM = 20000;	// not default
	
	// Gotcha
	public static int GOTCHA_TIP_First = 0;
	/**
	 * In this group, and in the safe use, internet tip, trip, operate hint and TMC guide tip
	 * groups, ENABLE is 0 and DISABLE is 1. That is the reverse of the check and external GPS
	 * groups, where 1 means on, so compare against the named constant rather than a literal.
	 */
	public static final int GOTCHA_TIP_ENABLE = 0;
	public static final int GOTCHA_TIP_DISABLE = 1;

	// Safe Use
	public static final int SAFE_USE_ENABLE = 0;
	public static final int SAFE_USE_DISABLE = 1;
	/**
	 * setDefaultNavi expects CAR_NAVI (1) or BUS_NAVI (0); getDefaultNavi returns CAR_NAVI when
	 * nothing is stored.
	 */
	public static final int CAR_NAVI = 1;
	public static final int BUS_NAVI = 0;
	
	// Display Mode
	public static final int DISPLAY_MODE_3D = 0;
	public static final int DISPLAY_MODE_2D_UP = 1;
	public static final int DISPLAY_MODE_2D_NORTH = 2;

	// On/Off Button
	public static final int DISPLAY_CHECK_FALSE = 0;
	public static final int DISPLAY_CHECK_TRUE = 1;
	public static final int DIRLINE_CHECK_FALSE = 0;
	public static final int DIRLINE_CHECK_TRUE = 1;

	// Line Check
	public static final int LINE_CHECK_FALSE = 0;
	public static final int LINE_CHECK_TRUE = 1;
	public static final int INFO_CHECK_FALSE = 0;
	public static final int INFO_CHECK_TRUE = 1;
	
	public static final int CHECK_GUIDEBOOK_OFF = 0;
	public static final int CHECK_GUIDEBOOK_ON = 1;
	
	public static final int CHECK_COUPON_OFF = 0;
	public static final int CHECK_COUPON_ON = 1;
	public static final int CHECK_UPDATE_OFF = 0;
	public static final int CHECK_UPDATE_ON = 1;

	// Route Method
	public static final int ROUTE_METHOD_BEST_PATH = 10;
	public static final int ROUTE_METHOD_HIGHWAY_NO1_PRIOR = 30;
	public static final int ROUTE_METHOD_HIGHWAY_NO2_PRIOR = 40;
	public static final int ROUTE_METHOD_AVOID_HIGHWAY = 80;
	public static final int ROUTE_METHOD_TRUCK_SMALL = 300;
	public static final int ROUTE_METHOD_TRUCK_BIG = 400;
	public static final int ROUTE_METHOD_MOTOR_550LESS = 4000; // 機車避繞高速
	public static final int ROUTE_METHOD_MOTOR_550GREATER = 3000; // 機車路線
	public static final int ROUTE_METHOD_SHORTEST_DST = 60;
	public static final int ROUTE_METHOD_SHORTEST_TIME = 50;
	public static final int ROUTE_METHOD_AVOIDS_TOLL = 90;

	// GPS Satellite
	public static final int GPS_SATELLITE_AUTO_ONOFF = 0;
	public static final int GPS_SATELLITE_FULLTIME = 1;

	// GPS Internet
	public static final int GPS_INTERNET_OFF = 0;
	public static final int GPS_INTERNET_FULLTIME = 1;

	// GPS Provider
	public static final int GPS_PROVIDER_SELECT_ADV_MODE = 0;
	public static final int GPS_PROVIDER_SELECT_SYSTEM_MODE = 1;

	// External GPS
	public static final int EXTERNAL_GPS_DISABLE = 0;
	public static final int EXTERNAL_GPS_ENABLE = 1;

	// Real Pic
	public static final int REAL_PIC_DISABLE = 0;
	public static final int REAL_PIC_ENABLE = 1;
		
	// Speed Pic
	public static final int SPEED_PIC_VOICE_SCREEN = 1;
	public static final int SPEED_PIC_DISABLE = 2;
	
	// Over Speek Voice;
	public static final int OVER_SPEED_VOICE_ENABLE = 1;
	public static final int OVER_SPEED_VOICE_DISABLE = 2;

	// Lang Voice
	public static final int LANG_VOICE_MANDARIN = 0;
	public static final int LANG_VOICE_TAIWANESE = 1;
	public static final int LANG_VOICE_HAKKA = 2;
	public static final int LANG_VOICE_ENGLISH = 3;
	public static final int LANG_VOICE_CUSTOM1 = 4;

	// TTS When Calling
	public static final int TTS_OFF_WHEN_CALLING = 0;
	public static final int TTS_ON_WHEN_CALLING = 1;

	// Map Style
	public static final int MAP_STYLE_DAY = 0;
	public static final int MAP_STYLE_NIGHT = 1;
	public static final int MAP_STYLE_AUTO = 2;

	// Map Day Color
	public static final int MAP_DAY_1 = 0;
	public static final int MAP_DAY_2 = 1;
	public static final int MAP_DAY_3 = 2;
	public static final int MAP_DAY_4 = 3;
	public static final int MAP_DAY_5 = 4;
	public static final int MAP_DAY_6 = 5;
		
	// Internet Tip
	public static final int INTERNET_TIP_ENABLE = 0;
	public static final int INTERNET_TIP_DISABLE = 1;	
	
	// GPS COMPORT
	public static final int GPS_COMPORT_COM_0 = 0;
	public static final int GPS_COMPORT_COM_1 = 1;
	public static final int GPS_COMPORT_COM_2 = 2;
	public static final int GPS_COMPORT_COM_3 = 3;
	public static final int GPS_COMPORT_COM_4 = 4;
	public static final int GPS_COMPORT_COM_5 = 5;
	public static final int GPS_COMPORT_COM_6 = 6;
	public static final int GPS_COMPORT_COM_7 = 7;
	public static final int GPS_COMPORT_COM_8 = 8;
	public static final int GPS_COMPORT_COM_9 = 9;
	public static final int GPS_COMPORT_AUTODETECT = 99;
		
	public static final String NULL_STRING = "***null***";
	
	// Trip
	public static final int TRIP_USE_ENABLE = 0;
	public static final int TRIP_USE_DISABLE = 1;
	
	// OPERATE_HINT
	public static final int OPERATE_HINT_ENABLE = 0;
	public static final int OPERATE_HINT_DISABLE = 1;

	// POI_SETTING
	public static final int POI_SETTING_DEFAULT = 0;
	public static final int POI_SETTING_CUSTOM = 1;
	
	/**
	 * For the INS and TMC switches, 0 disables and 1 enables. The TMC event setting has a third
	 * level, LITE = 2, and getNaviEventTMC defaults to ADVANCE (1).
	 */
	public static final int CAR_NAVI_INS_DISABLE = 0;
	public static final int CAR_NAVI_INS_ENABLE = 1;	
	
	public static final int CAR_NAVI_TMC_DISABLE = 0;
	public static final int CAR_NAVI_TMC_ENABLE = 1;
	public static final int CAR_NAVI_TMC_EVENT_DISABLE = 0;
	public static final int CAR_NAVI_TMC_EVENT_ADVANCE = 1;
	public static final int CAR_NAVI_TMC_EVENT_LITE = 2;

	public static final int CAR_NAVI_QUICKBTN_MAPMODE = 0;
	public static final int CAR_NAVI_QUICKBTN_VOICE = 1;
	
	// TMC & Advice
	public static final int TMC_GUIDE_TIP_ENABLE = 0;
	public static final int TMC_GUIDE_TIP_DISABLE = 1;

	// Travel Detial Info Mode
	public static final int TRAVEL_DETIAL_ARRIVAL_TIME = 0;	// 預估到達時間
	public static final int TRAVEL_DETIAL_REMAIND_TIME = 1;	// 剩餘時間
	public static final int TRAVEL_DETIAL_REMAIND_DEST = 2;	// 剩餘距離
	
	/**
	 * Application-wide Context set by init. Every method that calls the one-argument
	 * getSharedPreferences dereferences it, and so does getIsinstalledETag, so calling any of them
	 * before init throws NullPointerException.
	 */
	private static Context context;
	
	/**
	 * Must run before any context-free getter or setter. It keeps whatever Context it is given,
	 * and a later call replaces it for every following access.
	 */
	public static void init(Context con) {
		context = con;
	}
	
    /**
     * Fetch the shared preference with key in current app context.
     */
    public static SharedPreferences getSharedPreferences(String prefName) {
        // Opens the named file in MODE_PRIVATE through the static context. The platform caches
        // SharedPreferences per file name, so each getter's call returns the same in-memory
        // instance rather than reloading from disk.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }


    /**
     * Fetch the shared preference with key in particular app context.
     */
    public static SharedPreferences getSharedPreferences(Context context, String prefName) {
        // The parameter shadows the static field, so this overload ignores init and uses the
        // caller's Context. The nested Member, PoiCache and Tmc classes rely on it and therefore
        // work even when init has not run.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

	/**
	 * commit() writes synchronously and returns whether the write reached storage; this setter,
	 * like most below, discards that result.
	 */
	public static void setGPSSatellite(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_GPS_SATELLITE, value);
		editor.commit();
	}

	public static int getGPSSatellite() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// A fresh install reads GPS_SATELLITE_FULLTIME (1) until setGPSSatellite stores another
		// value.
		int defaultSatellite = GPS_SATELLITE_FULLTIME;
		int value = prefs.getInt(PREF_GPS_SATELLITE, defaultSatellite);
		return value;
	}

	// GPRS
	public static void setGPSInternet(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_GPS_INTERNET, value);
		editor.commit();
	}

	/**
	 * Returns GPS_INTERNET_FULLTIME (1) when nothing has been saved, so the default is on.
	 */
	public static int getGPSInternet() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultSatellite = GPS_INTERNET_FULLTIME;
		int value = prefs.getInt(PREF_GPS_INTERNET, defaultSatellite);
		return value;
	}
	
	public static void setCheckGuidebook(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_CHECK_GUIDEBOOK, value);
		editor.commit();
	}

	/**
	 * The guidebook check is on by default (CHECK_GUIDEBOOK_ON, 1).
	 */
	public static int getCheckGuidebook() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = CHECK_GUIDEBOOK_ON;
		int value = prefs.getInt(PREF_CHECK_GUIDEBOOK, defaultOption);
		return value;
	}	
	
	public static void setCheckCoupon(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_CHECK_COUPON, value);
		editor.commit();
	}

	/**
	 * The coupon check is on by default (CHECK_COUPON_ON, 1). This int option is independent of
	 * the boolean coupon flag further down.
	 */
	public static int getCheckCoupon() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = CHECK_COUPON_ON;
		int value = prefs.getInt(PREF_CHECK_COUPON, defaultOption);
		return value;
	}
	
	public static void setCheckUpdate(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_CHECK_UPDATE, value);
		editor.commit();
	}

	/**
	 * Update checking is on by default (CHECK_UPDATE_ON, 1).
	 */
	public static int getCheckUpdate() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = CHECK_UPDATE_ON;
		int value = prefs.getInt(PREF_CHECK_UPDATE, defaultOption);
		return value;
	}
	
	public static void setCurrentVersion(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_CURRENT_VERSION, value);
		editor.commit();
	}

	/**
	 * Returns 0 until setCurrentVersion has stored a value at least once.
	 */
	public static int getCurrentVersion() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = 0;
		int value = prefs.getInt(PREF_CURRENT_VERSION, defaultOption);
		return value;
	}
	
	/**
	 * This class only reads this key. It returns GPS_COMPORT_AUTODETECT (99) unless a value has
	 * been written under "gpscomport".
	 */
	public static int getGPSComPort() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultSatellite = GPS_COMPORT_AUTODETECT;
		int comport = prefs.getInt(PREF_GPS_COMPORT, defaultSatellite);
		return comport;			
	}	

	public static void setAroundDst(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_AROUND_DST, value);
		editor.commit();
	}

	/**
	 * With nothing saved this returns 5000. The setter accepts any int, including values that
	 * match none of the AROUND_DST constants.
	 */
	public static int getAroundDst() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultDst = AROUND_DST_5KM;
		int value = prefs.getInt(PREF_AROUND_DST, defaultDst);
		return value;
	}

	public static void setDefaultNavi(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_DEFAULT_NAVI, value);
		editor.commit();
	}

	/**
	 * Returns CAR_NAVI (1) when no default navigation mode has been chosen.
	 */
	public static int getDefaultNavi() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultNavi = CAR_NAVI;
		int value = prefs.getInt(PREF_DEFAULT_NAVI, defaultNavi);
		return value;
	}

	/**
	 * Commits first and then calls NaviEngine.setroutemode with the same value, so storage and
	 * engine agree once the call returns. If the engine call throws, the new value is already
	 * persisted.
	 */
	public static void setRouteMethod(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_ROUTE_METHOD, value);
		editor.commit();
		
		int routeMethod = value;						

		NaviEngine.setroutemode(routeMethod);		
	}
	
	/**
	 * Thin alias for getRouteMethod. Both read the same key, with ROUTE_METHOD_BEST_PATH (10) as
	 * the default.
	 */
	public static int getRouteMethodValue() {
		int RouteMethod = getRouteMethod();				
		return RouteMethod;
	}
	
    public static int getRouteMethod() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
        int defaultMethod = ROUTE_METHOD_BEST_PATH;
        int value = prefs.getInt(PREF_ROUTE_METHOD, defaultMethod);
        return value;
    }


	
	/**
	 * Uses the same commit-then-engine order as setRouteMethod. getDisplayMode only reads storage
	 * and never calls the engine.
	 */
	public static void setDisplayMode(int dmode) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_DISPLAY_MODE, dmode);
		editor.commit();
		NaviEngine.SetMapDisplayMode(dmode);
	}

	/**
	 * Returns DISPLAY_MODE_3D (0) when no mode has been saved.
	 */
	public static int getDisplayMode() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultMode = DISPLAY_MODE_3D;
		int dmode = prefs.getInt(PREF_DISPLAY_MODE, defaultMode);
		return dmode;
	}

	public static void setDisplayCheck(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_DISPLAY_CHECK, value);
		editor.commit();
	}

	/**
	 * Display check defaults to DISPLAY_CHECK_TRUE (1).
	 */
	public static int getDisplayCheck() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = DISPLAY_CHECK_TRUE;
		int value = prefs.getInt(PREF_DISPLAY_CHECK, defaultOption);
		return value;
	}
	
	public static void setInfoCheck(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_INFO_CHECK, value);
		editor.commit();
	}

	/**
	 * Info check defaults to INFO_CHECK_TRUE (1).
	 */
	public static int getInfoCheck() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = INFO_CHECK_TRUE;
		int value = prefs.getInt(PREF_INFO_CHECK, defaultOption);
		return value;
	}
	
	public static void setLineCheck(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_LINE_CHECK, value);
		editor.commit();
	}

	/**
	 * Line check defaults to LINE_CHECK_TRUE (1).
	 */
	public static int getLineCheck() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultLineCheck = LINE_CHECK_TRUE;
		int value = prefs.getInt(PREF_LINE_CHECK, defaultLineCheck);
		return value;
	}

	/**
	 * The direction line uses LINE_CHECK_TRUE as its default. That constant and DIRLINE_CHECK_TRUE
	 * are both 1, so an unset key reads as on.
	 */
	public static int getDirLineCheck() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultLineCheck = LINE_CHECK_TRUE;
		int value = prefs.getInt(PREF_DIRLINE_CHECK, defaultLineCheck);
		return value;
	}

	public static void setDirLineCheck(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_DIRLINE_CHECK, value);
		editor.commit();
		// The int is narrowed to a byte for the engine. 0 and 1 pass unchanged, but 300 would
		// arrive as 44 because only the low 8 bits survive.
		NaviEngine.SetTargetLine((byte)value);
	}
	
	public static void setSpeedPic(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_SPEED_PIC, value);
		editor.commit();
		// Sends the stored option to NaviEngine.setcamvoice right after committing. The valid
		// values are SPEED_PIC_VOICE_SCREEN (1) and SPEED_PIC_DISABLE (2).
		NaviEngine.setcamvoice(value);
	}

	public static int getSpeedPic() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = SPEED_PIC_VOICE_SCREEN;
		int value = prefs.getInt(PREF_SPEED_PIC, defaultOption);
		return value;
	}

	public static void setRealPic(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_REAL_PIC, value);
		editor.commit();
	}

	/**
	 * The real picture option defaults to REAL_PIC_ENABLE (1).
	 */
	public static int getRealPic() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = REAL_PIC_ENABLE;
		int value = prefs.getInt(PREF_REAL_PIC, defaultOption);
		return value;
	}
	
	public static void setLangVoice(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_LANG_VOICE, value);
		editor.commit();
		// Because the commit comes before this call, getLangVoice already returns the new value
		// while NaviKing.GetRealLangVoiceIndex runs.
		NaviEngine.setlangvoice(NaviKing.GetRealLangVoiceIndex());
	}

	public static int getLangVoice() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = LANG_VOICE_MANDARIN;
		// Returns LANG_VOICE_MANDARIN (0) when no voice has been stored.
		int value = prefs.getInt(PREF_LANG_VOICE, defaultOption);
		return value;
	}
	
	public static void setTTSOnOffWhenCalling(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_TTS_ONOFF_WHEN_CALLING, value);
		editor.commit();
	}

	public static int getTTSOnOffWhenCalling() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// Defaults to TTS_ON_WHEN_CALLING (1).
		int defaultOption = TTS_ON_WHEN_CALLING;
		int value = prefs.getInt(PREF_TTS_ONOFF_WHEN_CALLING, defaultOption);
		return value;
	}
	
	public static void setMapStyle(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_MAP_STYLE, value);
		editor.commit();
		// Forwards the style to the engine after it is stored; reading it back defaults to
		// MAP_STYLE_AUTO (2).
		NaviEngine.SetMapStyle(value);
	}

	public static int getMapStyle() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = MAP_STYLE_AUTO;
		int value = prefs.getInt(PREF_MAP_STYLE, defaultOption);
		return value;
	}
	
	public static void setMapDay(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_MAP_DAY, value);
		editor.commit();
		// Forwards the colour index to NaviEngine.setmapcolor after it is stored; getMapDay
		// defaults to MAP_DAY_1 (0).
		NaviEngine.setmapcolor(value);		
	}
	
	public static int getMapDay() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = MAP_DAY_1;
		int value = prefs.getInt(PREF_MAP_DAY, defaultOption);
		return value;
	}
	
	public static void setInternetTip(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_INTERNET_TIP, INTERNET_TIP_DISABLE);	// always stored as disabled, whatever the argument
		editor.commit();
	}

	/**
	 * The default and the only value setInternetTip writes are both INTERNET_TIP_DISABLE, so this
	 * returns 1 unless "internettip" was written outside this class.
	 */
	public static int getInternetTip() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = INTERNET_TIP_DISABLE;	// Default設定不跳出
		int value = prefs.getInt(PREF_INTERNET_TIP, defaultOption);
		return value;
	}	
	
	public static void setGotchaTip(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_GOTCHA_TIP, value);
		editor.commit();
	}

	public static int getGotchaTip() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// Defaults to GOTCHA_TIP_ENABLE (0), so the tip is on for a fresh install.
		int defaultOption = GOTCHA_TIP_ENABLE;
		int value = prefs.getInt(PREF_GOTCHA_TIP, defaultOption);
		return value;
	}
	
	public static void setSafeUse(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_SAFE_USE, value);
		editor.commit();
	}

	public static int getSafeUse() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// Safe use defaults to SAFE_USE_ENABLE (0), so it is on until someone stores 1.
		int defaultOption = SAFE_USE_ENABLE;
		int value = prefs.getInt(PREF_SAFE_USE, defaultOption);
		return value;
	}
	
	public static void setIsPOIArround(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_IS_POI_ARROUND, value);
		editor.commit();
	}

	/**
	 * Returns 0 when the key is unset. No named constants exist here for this key's values.
	 */
	public static int getIsPOIArround() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = 0;
		int value = prefs.getInt(PREF_IS_POI_ARROUND, defaultOption);
		return value;
	}	
	
	/**
	 * Reads the "isspeedvoiceopen" key. Under the 1/2 encoding, a stored 0 matches neither
	 * OVER_SPEED_VOICE constant.
	 */
	public static int getOverSpeed() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
	
		// Default 設定為不語音說出
		int defaultOption = OVER_SPEED_VOICE_DISABLE;

		int value = prefs.getInt(PREF_IS_SPEED_VOICE_OPEN, defaultOption);
		return value;
	}
	
	public static void setOverSpeed(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_IS_SPEED_VOICE_OPEN, value);
		editor.commit();
	}

	/**
	 * Returns TRAVEL_DETIAL_ARRIVAL_TIME (0) by default; the other valid values are 1 and 2.
	 */
	public static int getTravelDetial() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = TRAVEL_DETIAL_ARRIVAL_TIME;
		int value = prefs.getInt(PREF_TRAVEL_DETIAL_MODE, defaultOption);
		return value;
	}		

	public static void setTravelDetial(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_TRAVEL_DETIAL_MODE, value);
		editor.commit();
	}			
	
	public static int getPOISetting() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// The POI setting defaults to POI_SETTING_DEFAULT (0).
		int defaultOption = POI_SETTING_DEFAULT;
		int value = prefs.getInt(PREF_POI_SETTING, defaultOption);
		return value;
	}	
	
	public static void setPOISetting(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_POI_SETTING, value);
		editor.commit();
	}
	
	// TMC & Event
	public static void setTMCGuideHelperTip(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_TMC_GUIDE_HELPER_TIP, value);
		editor.commit();
	}	
	
	public static int getTMCGuideHelperTip() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);		
		// The TMC guide helper tip defaults to TMC_GUIDE_TIP_ENABLE (0), so it is shown until 1 is
		// stored.
		int defaultOption = TMC_GUIDE_TIP_ENABLE;
		int value = prefs.getInt(PREF_TMC_GUIDE_HELPER_TIP, defaultOption);
		return value;
	}
	
	//external GPS
	public static boolean getIsExternalGPS(){
        // Stored as an int, not a boolean, and only exactly 1 reads as true. A stored 0, 2 or -1
        // all give false, as does the default 0.
        int value = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS).getInt(PREF_IS_EXTERNAL_GPS, 0);
        return (value == 1);
	}
	public static void setIsExternalGPS(boolean check) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		// Writes 1 or 0, matching EXTERNAL_GPS_ENABLE and EXTERNAL_GPS_DISABLE, so int-based
		// callers and this boolean pair agree.
		editor.putInt(PREF_IS_EXTERNAL_GPS, check ? 1:0);
		editor.commit();
	}
	public static String getExternalGPSAddr(){
        // Returns null until setExternalGPSAddr stores an address.
        String addr = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS).getString(PREF_EXTERNAL_DEVICE_ADDR, null);
        return addr;
	}
	public static void setExternalGPSAddr(String addr){
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		// Passing null to putString removes the key, so setExternalGPSAddr(null) makes the getter
		// return null again.
		editor.putString(PREF_EXTERNAL_DEVICE_ADDR, addr);
		editor.commit();
	}
	
	//NAVI CAR INS
	public static int getNaviINS() {
        return CAR_NAVI_INS_DISABLE;
	}
	
	public static void setNaviINS(int value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
        Editor editor = prefs.edit();
        editor.putInt(PREF_NAVI_CAR_INS, value);
        editor.commit();
	}

	//NAVI CAR TMC
    public static int getNaviTMC() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
        // TMC is enabled by default (1).
        int defaultOption = CAR_NAVI_TMC_ENABLE;
        int value = prefs.getInt(PREF_NAVI_CAR_TMC, defaultOption);
        return value;
    }
	
	public static void setNaviTMC(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();	
		editor.putInt(PREF_NAVI_CAR_TMC, value);
		editor.commit();		
	}	
	
	//NAVI CAR EVENT TMC
    public static int getNaviEventTMC() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
        // Event TMC defaults to ADVANCE (1); LITE (2) and DISABLE (0) are the other stored
        // choices.
        int defaultOption = CAR_NAVI_TMC_EVENT_ADVANCE;
        int value = prefs.getInt(PREF_NAVI_CAR_EVENT_TMC, defaultOption);
        return value;
    }
	
	public static void setNaviEventTMC(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_NAVI_CAR_EVENT_TMC, value);
		editor.commit();		
	}		
	
	//NAVI CAR CCTV
	public static int getNaviCCTVTMC() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
        // CCTV defaults to off, using CAR_NAVI_TMC_DISABLE (0), the same constant as the TMC
        // switch.
        int defaultOption = CAR_NAVI_TMC_DISABLE;
        int value = prefs.getInt(PREF_NAVI_CAR_CCTV_TMC, defaultOption);
        return value;
	}
	
	public static void setNaviCCTVTMC(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_NAVI_CAR_CCTV_TMC, value);
		editor.commit();		
	}
	

	//NAVI QUICK BUTTON
	public static int getNaviQuickbutton() {		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// The quick button defaults to CAR_NAVI_QUICKBTN_MAPMODE (0).
		int defaultOption = CAR_NAVI_QUICKBTN_MAPMODE;
		int value = prefs.getInt(PREF_NAVI_QUICKBTN, defaultOption);
		return value;
	}
	
	public static void setNaviQuickbutton(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_NAVI_QUICKBTN, value);
		editor.commit();	
	}	
		
	//OPERATE HINT
	public static void setOperateHint(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_OPERATE_HINT, value);
		editor.commit();
	}
	
	public static int getOperateHint() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// Operate hints default to OPERATE_HINT_ENABLE (0).
		int defaultOption = OPERATE_HINT_ENABLE;
		int value = prefs.getInt(PREF_OPERATE_HINT, defaultOption);
		return value;
	}		

	//Last Search Position
	public static int getLastSearchCityTownCode() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultCode = 0;
		// Returns 0 when no search has been recorded, which looks the same as a stored code of 0.
		int value = prefs.getInt(PREF_LAST_SEARCH_CITY_TOWN_CODE, defaultCode);
		return value;		
	}
	
	public static void setLastSearchCityTownCode(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_LAST_SEARCH_CITY_TOWN_CODE, value);
		editor.commit();
	}
	
	/**
	 * The caller supplies the key, so any item name becomes a key in the registration file.
	 * Returns null for an item that has never been recorded.
	 */
	public static String getPurchaseMD5History(String PREF_PURCHASE_ITEM) {
		SharedPreferences prefs = getSharedPreferences(PREFS_REGISTRATION);
		String defaultOption = null;
		String value = prefs.getString(PREF_PURCHASE_ITEM, defaultOption);
		return value;
	}

	/**
	 * Unlike most setters this returns commit()'s result, which is true only when the write
	 * reached storage, so callers can see a failed save.
	 */
	public static boolean setPurchaseMD5History(String PREF_PURCHASE_ITEM, String MD5) {
		SharedPreferences prefs = getSharedPreferences(PREFS_REGISTRATION);
		Editor editor = prefs.edit();
		editor.putString(PREF_PURCHASE_ITEM, MD5);
		return editor.commit();
	}
	
	public static int getFavoriteSortBy() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// Favorite sort-by defaults to 0.
		int defaultOption = 0;
		int value = prefs.getInt(PREF_FAVORITE_SORT_BY, defaultOption);
		return value;
	}

	public static void setFavoriteSortBy(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_FAVORITE_SORT_BY, value);
		editor.commit();
	}

	public static int getFavoriteSortDirection() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// Sort direction defaults to 1, while sort-by defaults to 0.
		int defaultOption = 1;
		int value = prefs.getInt(PREF_FAVORITE_SORT_DIRECTION, defaultOption);
		return value;
	}

	public static void setFavoriteSortDirection(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_FAVORITE_SORT_DIRECTION, value);
		editor.commit();
	}
	
	public static void setVRPurchaseTime(long time) {
		SharedPreferences prefs = getSharedPreferences(PREFS_REGISTRATION);
		Editor editor = prefs.edit();
		editor.putLong(PREF_PURCHASE_VR_TIME, time);
		editor.commit();
	}	
	
	public static long getVRPurchaseTime() {
		SharedPreferences prefs = getSharedPreferences(PREFS_REGISTRATION);
		// -1 marks a time that has never been written, distinct from any non-negative stored time.
		long defaultOption = -1;
		long value = prefs.getLong(PREF_PURCHASE_VR_TIME, defaultOption);
		return value;
	}
	
	public static void setVRPurchaseCheckTime(long time) {
		SharedPreferences prefs = getSharedPreferences(PREFS_REGISTRATION);
		Editor editor = prefs.edit();
		editor.putLong(PREF_PURCHASE_VR_CHECK_TIME, time);
		editor.commit();
	}
	
	public static long getVRPurchaseCheckTime() {
		SharedPreferences prefs = getSharedPreferences(PREFS_REGISTRATION);
		// Same -1 sentinel for a check time that has never been written.
		long defaultOption = -1;
		long value = prefs.getLong(PREF_PURCHASE_VR_CHECK_TIME, defaultOption);
		return value;		
	}
	
	public static void setVRPurchaseTransactionID(String id) {
		SharedPreferences prefs = getSharedPreferences(PREFS_REGISTRATION);
		Editor editor = prefs.edit();
		editor.putString(PREF_PURCHASE_VR_TRANSACTION_ID, id);
		editor.commit();
	}	
	
	public static String getVRPurchaseTransactionID() {
		SharedPreferences prefs = getSharedPreferences(PREFS_REGISTRATION);
		// Returns an empty string rather than null when no transaction ID is stored; the receipt
		// getter below does the same.
		String defaultOption = "";
		String value = prefs.getString(PREF_PURCHASE_VR_TRANSACTION_ID, defaultOption);
		return value;		
	}

	public static void setVRPurchaseTransactionReceipt(String receipt) {
		SharedPreferences prefs = getSharedPreferences(PREFS_REGISTRATION);
		Editor editor = prefs.edit();
		editor.putString(PREF_PURCHASE_VR_TRANSACTION_RECEIPT, receipt);
		editor.commit();
	}
	
	public static String getVRPurchaseTransactionReceipt() {
		SharedPreferences prefs = getSharedPreferences(PREFS_REGISTRATION);
		String defaultOption = "";
		String value = prefs.getString(PREF_PURCHASE_VR_TRANSACTION_RECEIPT, defaultOption);
		return value;
	}
	
	/**
	 * This flag lives in the common settings file, not in PREFS_REGISTRATION with the other
	 * purchase fields, so each file's contents can change independently.
	 */
	public static boolean getVRHaveBuy() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		boolean defaultOption = false;
		boolean value = prefs.getBoolean(PREF_PURCHASE_VR_HAVE_BUY, defaultOption);
		return value;
	}	
	
	public static void setVRHaveBuy(boolean check) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putBoolean(PREF_PURCHASE_VR_HAVE_BUY, check);
		editor.commit();
	}	
	
	/**
	 * One-way switch: it only stores true, and no method in this class writes false, so
	 * GetDonotUsingGPSNMEA stays true once this has run.
	 */
	public static void SetGPSDoNotUsingNMEA() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putBoolean(PREF_GPS_DO_NOT_USING_NMEA, true);
		editor.commit();	
	}
	
	public static boolean GetDonotUsingGPSNMEA() {
        boolean bUse = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS).getBoolean(PREF_GPS_DO_NOT_USING_NMEA, false);
        return bUse;
	}
		
	/**
	 * Same one-way pattern for the VR help flag that GetIfCheckVRHelp reads; it defaults to false.
	 */
	public static void SetHasCheckVRHelp() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putBoolean(PREF_VR_HAS_CHECK_HELP_LAYOUT, true);
		editor.commit();	
	}
	
	public static boolean GetIfCheckVRHelp() {
        boolean bCheck = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS).getBoolean(PREF_VR_HAS_CHECK_HELP_LAYOUT, false);
        return bCheck;
	}
	
	/**
	 * Opens the common settings file through the given Activity, so it works without init. Returns
	 * null when no download state has been saved.
	 */
	public static String GetLastDownloadState(Activity activity) {
	    SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
	    String stateString = null;
	    stateString = prefs.getString(PREFS_DOWNLOAD_TEMP_DATA_STRING, stateString);
	    return stateString;
	}
	
	public static void SetLastDownloadState(Activity acitvity, String state) {
        SharedPreferences prefs = acitvity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // A null state removes the key, after which GetLastDownloadState returns null.
        editor.putString(PREFS_DOWNLOAD_TEMP_DATA_STRING, state);
        editor.commit();
	}

	public static String GetLastUnZipState(Activity activity) {
	    SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
	    String stateString = null;
	    // Returns null when no unzip state has been stored.
	    stateString = prefs.getString(PREFS_DOWNLOAD_UNZIP_STATE, stateString);
	    return stateString;
	}	
	
	public static void SetLastUnZipState(Activity acitvity, String state) {
        SharedPreferences prefs = acitvity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(PREFS_DOWNLOAD_UNZIP_STATE, state);
        editor.commit();
	}
	
	public static int GetGPSProviderState(Activity activity) {
	    SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
	    // The literal 0 equals GPS_PROVIDER_SELECT_ADV_MODE; the other choice is
	    // GPS_PROVIDER_SELECT_SYSTEM_MODE (1).
	    int result = 0; // default GPS_PROVIDER_SELECT_ADV_MODE
	    result = prefs.getInt(PREF_GPS_PROVIDER_SELECT, result);
	    return result;
	}
	
	public static void SetGPSProviderState(Activity acitvity, int status) {
        SharedPreferences prefs = acitvity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(PREF_GPS_PROVIDER_SELECT, status);
        editor.commit();
	}
	
	public static boolean GetIsFirstTimeOpen(Activity activity) {
	    SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
	    // Returns true until SetNotFirstTimeOpen writes false. No method here writes true back, so
	    // the flag flips only once.
	    boolean result = true;
	    result = prefs.getBoolean(PREFS_IS_FIRST_OPEN_APP, result);
	    return result;
	}
	
	public static void SetNotFirstTimeOpen(Activity acitvity) {
        SharedPreferences prefs = acitvity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(PREFS_IS_FIRST_OPEN_APP, false);
        editor.commit();
	}
	
	public static String GetFBLogInId(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		String result = null;
		// The three GetFBLogIn getters return null when unset, unlike the Member getters, which
		// default to an empty string.
		result = prefs.getString(PREF_TRIP_FB_LOGIN_ID, result);
		return result;
	}	
	
	public static String GetFBLogInName(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		String result = null;
		result = prefs.getString(PREF_TRIP_FB_LOGIN_NAME, result);
		return result;
	}	
	
	public static String GetFBLogInEmail(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		String result = null;
		result = prefs.getString(PREF_TRIP_FB_LOGIN_EMAIL, result);
		return result;
	}		
	
	/**
	 * Writes id, name and email in one commit, so the getters above never see a mix of old and new
	 * values once it returns.
	 */
	public static void SetFBLogInId(Activity acitvity, String id, String name, String email) {
		SharedPreferences prefs = acitvity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(PREF_TRIP_FB_LOGIN_ID, id);
		editor.putString(PREF_TRIP_FB_LOGIN_NAME, name);
		editor.putString(PREF_TRIP_FB_LOGIN_EMAIL, email);
		editor.commit();
	}	
	
	public static int getTripFirstLogIn() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// Trip first login defaults to 0.
		int defaultOption = 0;
		int value = prefs.getInt(PREF_TRIP_FIRST_LOGIN, defaultOption);
		return value;
	}

	public static void setTripFirstLogIn(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_TRIP_FIRST_LOGIN, value);
		editor.commit();
	}	
	
	public static String getFavUploadtime(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
        String uploadtime = null;
		// Returns null when no upload time has been stored.
		uploadtime = prefs.getString(PREF_FAV_UPLOAD_TIME, null);
		return uploadtime;
	}
	
	public static void setFavUploadtime(Activity acitvity, String uploadtime) {
		SharedPreferences prefs = acitvity.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(PREF_FAV_UPLOAD_TIME, uploadtime);
		editor.commit();
	}	
	
	public static int getKeyboardInputMode() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		// Keyboard input mode defaults to 1, not 0.
		int defaultOption = 1;
		int value = prefs.getInt(PREF_KEYBOARD_INPUT, defaultOption);
		return value;
	}

	public static void setKeyboardInputMode(int value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putInt(PREF_KEYBOARD_INPUT, value);
		editor.commit();
	}
	
	// Check Version
	public static boolean CheckHamiVerPassed(Context context) {
        // Opens the file through the passed Context, not the static one. Returns false until
        // SetHamiVerPass stores true.
        boolean bPass = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE).getBoolean(PREF_CHECK_HAMI_PASS, false);
        return bPass;
	}
	
	// Check Version
	public static void SetHamiVerPass(Context context, boolean bPass) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(PREF_CHECK_HAMI_PASS, bPass);
		editor.commit();
	}
		
	// Hami Perm Expire
	public static String GetHamiPremExpire() {
        // Returns null when the expiry was never set or after removeHamiPremExpire.
        String dateExpire = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS).getString(PREF_HAMI_PREM_EXPIRE, null);
        return dateExpire;		
	}
	
	// Has Show Tip
	public static boolean GetHasShowLast30DayTip(Context context) {
        // Returns false until SetHasShowLAst30DayTip writes true; no method here resets the flag.
        boolean bPass = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE).getBoolean(PREF_HAS_SHOW_LAST_30DAYS_TIPS, false);
        return bPass;
	}
	
	// Has Show last 30 day Expire Tip
	public static void SetHasShowLAst30DayTip(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(PREF_HAS_SHOW_LAST_30DAYS_TIPS, true);
		editor.commit();		
	}
	
	// Hami Perm Expire
	public static void SetHamiPremExpire(String dateExpire) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.putString(PREF_HAMI_PREM_EXPIRE, dateExpire);
		editor.commit();				
	}
	
	/**
	 * remove deletes the key rather than storing an empty string, so GetHamiPremExpire then
	 * returns null, not "".
	 */
	public static void removeHamiPremExpire() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		Editor editor = prefs.edit();
		editor.remove(PREF_HAMI_PREM_EXPIRE);
		editor.commit();			
	}
	
	// CMS Update Instead Accindent Last Time
    public static long getCMSUpdateLastTime() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
        // The CMS update time defaults to 0 when it has never been written.
        long defaultOption = 0;
        long value = prefs.getLong(PREF_CMS_UPDATE_LAST_TIME, defaultOption);
        return value;
    }

    public static void setCMSUpdateLastTime(long lastTime) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
        Editor editor = prefs.edit();
        editor.putLong(PREF_CMS_UPDATE_LAST_TIME, lastTime);
        editor.commit();
    }
	
	// for local King member
	public static class Member
	{
		/**
		 * Stores the six strings in one commit. A null argument removes that key instead of
		 * storing a value.
		 */
		public static void setLocalkingUserData(Context context,
				   String id,
				   String password,
				   String name, 
				   String birthday, 
				   String sex,
				   String email)
		{
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
	
			editor.putString(PREF_LOCALKING_MEMBER_ID, id);
			editor.putString(PREF_LOCALKING_MEMBER_NAME, name);
			editor.putString(PREF_LOCALKING_MEMBER_PASSWORD, password);
			editor.putString(PREF_LOCALKING_MEMBER_BIRTHDAY, birthday);
			editor.putString(PREF_LOCALKING_MEMBER_SEX, sex);
			editor.putString(PREF_LOCALKING_MEMBER_EMAIL, email);
			editor.commit();
		}
		
		public static void setFbUserData(Context context,
										   String id, 
										   String name, 
										   String sex,
										   String email,
										   String imageUrl,
										   String birthday)									
		{
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			
			editor.putString(PREF_FB_ID, id);
			editor.putString(PREF_FB_NAME, name);
			editor.putString(PREF_FB_SEX, sex);
			editor.putString(PREF_FB_EMAIL, email);
			editor.putString(PREF_FB_IMAGEURL, birthday);
			editor.putString(PREF_FB_BIRTHDAY, imageUrl);
			editor.commit();
		}
		
        /**
         * Every field falls back to "", so a profile that was never set or has been erased yields
         * six empty strings rather than nulls.
         */
        public static FacebookData getFbUserData(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);

            String id = prefs.getString(PREF_FB_ID, "");
            String imageurl = prefs.getString(PREF_FB_IMAGEURL, "");
            String name = prefs.getString(PREF_FB_NAME, "");
            String sex = prefs.getString(PREF_FB_SEX, "");
            String email = prefs.getString(PREF_FB_EMAIL, "");
            String birthday = prefs.getString(PREF_FB_BIRTHDAY, "");

            // The constructor takes id, imageurl, name, sex, email, birthday in that order, which
            // differs from the order the fields are read above. Keep this call in step with the
            // model's constructor.
            return new FacebookData(id, imageurl, name, sex, email, birthday);
        }
		
		/**
		 * Uses the Context overload, so it works without init; the result of the chained commit is
		 * discarded.
		 */
		public static void setUserPhone(Context context, String db) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			mPref.edit().putString(PREF_USER_PHONE, db).commit();
		}

		public static String getUserPhone(Context context) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			// Returns "" when no phone is saved. eraseMemberData does not clear this key.
			String result = mPref.getString(PREF_USER_PHONE, "");
			return result;
		}
		
		public static void setUserInfo(Context context, String db) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			mPref.edit().putString(PREF_USERINFO_DATA, db).commit();
		}

		public static String getUserInfo(Context context) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			// User info is an opaque string stored as given and defaulting to "".
			String result = mPref.getString(PREF_USERINFO_DATA, "");
			return result;
		}
		
		public static void setCacheUserName(Context context, String name) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			mPref.edit().putString(PREF_CACHE_USER_NAME, name).commit();
		}
		
		public static String getCacheUserName(Context context) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			String result = mPref.getString(PREF_CACHE_USER_NAME, "");
			return result;
		}
		
		public static void setUserInfoLastUpdata(Context context, String time) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			mPref.edit().putString(PREF_USERINFO_LAST_UPDATED, time).commit();
		}
		
		public static String getUserInfoLastUpdata(Context context) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			String result = mPref.getString(PREF_USERINFO_LAST_UPDATED, "");
			return result;
		}
		
		/**
		 * Stores the pass code under "getpass"; eraseMemberData leaves it in place.
		 */
		public static void setGetPass(Context context, String passcode) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			mPref.edit().putString(PREF_GET_PASS, passcode).commit();
		}
		
		public static String getGetPass(Context context) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			String result = mPref.getString(PREF_GET_PASS, "");
			return result;
		}
		
		/**
		 * Stores a caller-supplied string under "send_newsletters"; eraseMemberData does not clear
		 * it.
		 */
		public static void setSendNewletters(Context context, String time) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			mPref.edit().putString(PREF_SEND_NEWSLETTERS, time).commit();
		}

		public static String getSendNewletters(Context context) {
			SharedPreferences mPref = getSharedPreferences(context, PREFS_NAME_COMMON_SETTINGS);
			String result = mPref.getString(PREF_SEND_NEWSLETTERS, "");
			return result;
		}

		/**
		 * Clears data by writing empty strings through the setters rather than removing keys.
		 * Because the matching getters default to "", reads after erasing look like a fresh
		 * install. It covers the FB profile, local member, user info, cached name and last-update
		 * keys, but not the phone, pass code, newsletter value, trip login keys or the HamiAuth
		 * flag.
		 */
		public static void eraseMemberData(Context context) {
			setFbUserData(context, "", "", "", "", "", "");
			setLocalkingUserData(context, "", "", "", "", "", "");
			setUserInfo(context, ""); 
			setCacheUserName(context, "");
			setUserInfoLastUpdata(context, "");
		}
		
	}
	
	// for Local King Ver Auth
	public static class HamiAuth
	{
		/**
		 * Uses a separate file, so this flag is unaffected by writes to the common settings file,
		 * including eraseMemberData.
		 */
		public static final String PREFS_NAME_COMMON_SETTINGS_AUTH = "GeoBot_common_settings_AUTH";
		public static final String PREF_HAMI_SUCCESS = "HamiSuccess";
		
		/**
		 * One-way: it only writes true, and getHamiSuccess returns false until this has run.
		 */
		public static void setHamiSuccess(Context context) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS_AUTH, Context.MODE_PRIVATE);
			mPref.edit().putBoolean(PREF_HAMI_SUCCESS, true).commit();
		}

		public static boolean getHamiSuccess(Context context) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS_AUTH, Context.MODE_PRIVATE);
			boolean result = mPref.getBoolean(PREF_HAMI_SUCCESS, false);
			return result;
		}
	}
	
	public static class PoiCache
	{
		/**
		 * Prefix for per-POI cache keys. The field is not final, so reassigning it at run time
		 * would make entries cached under the old prefix unreachable.
		 */
		static String PREF_POI_WEB_CACHE_DATA = "WebCachePOI_";
		
		public static void setPoiCacheData(Context ctx, String ubcode, String rawData) {
			// The key is the prefix plus ubcode: ubcode "A12" gives "WebCachePOI_A12", and a null
			// ubcode concatenates to "WebCachePOI_null". Each POI becomes its own key in the
			// common file, and nothing here evicts old entries.
			String PREF_POI_UBCODE_NAME = PREF_POI_WEB_CACHE_DATA + ubcode;
			SharedPreferences prefs = getSharedPreferences(ctx, PREFS_NAME_COMMON_SETTINGS);
			Editor editor = prefs.edit();
			editor.putString(PREF_POI_UBCODE_NAME, rawData);
			editor.commit();
		}
		
		public static String getPoiCacheData(Context ctx, String ubcode) {
			String PREF_POI_UBCODE_NAME = PREF_POI_WEB_CACHE_DATA + ubcode;
			SharedPreferences prefs = getSharedPreferences(ctx, PREFS_NAME_COMMON_SETTINGS);
			// Returns null on a cache miss.
			String value = prefs.getString(PREF_POI_UBCODE_NAME, null);
			return value;
		}
	}
	
	public static class Tmc
	{
		/**
		 * Update time stored as a long; getTmcUpdateTime returns 0 when it has never been set.
		 */
		static final String PREF_TMC_UPDATE_TIME = "TMC_UPDATE_TIME";
		
		public static void setTmcUpdateTime(Context ctx, long updateTime) {
			SharedPreferences prefs = getSharedPreferences(ctx, PREFS_NAME_COMMON_SETTINGS);
			Editor editor = prefs.edit();
			editor.putLong(PREF_TMC_UPDATE_TIME, updateTime);
			editor.commit();
		}
		
		public static long getTmcUpdateTime(Context ctx) {
			SharedPreferences prefs = getSharedPreferences(ctx, PREFS_NAME_COMMON_SETTINGS);
			return prefs.getLong(PREF_TMC_UPDATE_TIME, 0);
		}
	}
	
	// Highway Cost Selected Type
	public static int getHighwayCostSelectedType() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
		int defaultOption = 0;
		// The selected car type defaults to 0.
		int value = prefs.getInt(PREF_SELECTED_CAR_TYPE, defaultOption);
		return value;
	}
	
	public static void setHighwayCostSelectedType(int value) {
			SharedPreferences prefs = getSharedPreferences(PREFS_NAME_COMMON_SETTINGS);
			Editor editor = prefs.edit();
			editor.putInt(PREF_SELECTED_CAR_TYPE, value);
			editor.commit();	
	}	
	
	
	// Install ETag
	public static boolean getIsinstalledETag() {
        // Uses the static context even though the setter below takes one, so init must have run
        // first. Defaults to true, so an unset flag reads as installed.
        boolean bPass = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE).getBoolean(PREF_INSTALLED_E_TAG, true);
        return bPass;
	}
	
	// Install ETag
	public static void setIsinstalledETag(Context context, boolean bPass) {
		// This setter opens the file through its own Context parameter, which shadows the static
		// field.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(PREF_INSTALLED_E_TAG, bPass);
		editor.commit();
	}				
	
	// Get / Set CHT 4G Pass Status
	public static boolean getCht4gPassStatus(Context context) {
        // Returns false until a passing status has been stored.
        boolean bPass = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE).getBoolean(PREF_CHT_4G_PASS_STATUS, false);
        return bPass;
	}
	
	// Get / Set CHT 4G Pass Status
	public static void setCht4gPassStatus(Context context, boolean bPass) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(PREF_CHT_4G_PASS_STATUS, bPass);
		editor.commit();
		
		// The pass time is recorded only when bPass is true, reusing the same editor after its
		// first commit. Storing false leaves the earlier timestamp, so true at time T followed by
		// false still reports T.
		if (bPass) {
			long checkTime = System.currentTimeMillis();
			editor.putLong(PREF_CHT_4G_PASS_TIME, checkTime);
			editor.commit();
		}
	}		
	
	// Get / Set CHT 4G Pass TIme
	public static long getCht4gPassTime(Context context){
		long time = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE)
				.getLong(PREF_CHT_4G_PASS_TIME, -1);
		return time;
	}
	
	public static void setCouponCheckTime(Context ctx, String time) {
        SharedPreferences prefs = getSharedPreferences(ctx, PREFS_NAME_COMMON_SETTINGS);
        Editor editor = prefs.edit();
        // Stores a caller-supplied string; nothing here parses or validates it.
        editor.putString(PREF_CHECK_COUPON_TIME, time);
        editor.commit();
    }

   public static String getCouponCheckTime(Context ctx) {
       SharedPreferences prefs = getSharedPreferences(ctx, PREFS_NAME_COMMON_SETTINGS);
       // The default comes from UICouponInfoList.DEF_SYNC_DATA, and is used whenever the key is
       // unset.
       String result = prefs.getString(PREF_CHECK_COUPON_TIME, UICouponInfoList.DEF_SYNC_DATA);
       return result;
   }
   
   public static void setCouponCheckFlag(Context ctx, boolean flag) {
       SharedPreferences prefs = getSharedPreferences(ctx, PREFS_NAME_COMMON_SETTINGS);
       Editor editor = prefs.edit();
       editor.putBoolean(PREF_CHECK_COUPON_FLAG, flag);
       editor.commit();
   }

   public static boolean getCouponCheckFlag(Context ctx) {
       SharedPreferences prefs = getSharedPreferences(ctx, PREFS_NAME_COMMON_SETTINGS);
       // The coupon flag defaults to false.
       boolean result = prefs.getBoolean(PREF_CHECK_COUPON_FLAG, false);
       return result;
   }
	
}
