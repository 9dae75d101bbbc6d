/*
 * Stores and reads small values in two private SharedPreferences files through static methods: a
 * member file and an ad file. The member file holds a pass code with its timestamp, a temporary
 * user, and a Facebook profile. The ad file, used only by the nested AdCache class, holds the
 * video ad cache, an ad count and video schedule values with their timestamps. Each setter writes
 * with commit(), so the value is on disk before the call returns. Each getter rebuilds its result
 * from the file and falls back to "" or 0 for a key that was never written. No state is kept in
 * memory between calls.
 */
package com.tortafen.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tortafen.ads.account.FacebookCredentials;
import com.tortafen.ads.response.LocalMemberInfo;

import java.io.UnsupportedEncodingException;

public class AdPreferences {

    public static int passwordLength = 15;

    /**
     * Name of the preferences file used by every AdCache method; the AD_PREF_ keys below are
     * stored in it.
     */
    private static final String AD_COMMON_SETTINGS = "ad_common_settings";
    private static final String AD_PREF_AD_VIDEO_URL = "video_ad_cache";
    private static final String AD_PREF_AD_VIDEO_STATUS_CACHE_KEY = "video_ad_status_cache_key";


    private static final String AD_PREF_AD_VIDEO_URL_LAST_UPDATED = "video_ad_cache_last_updated";
    private static final String AD_PREF_VIDEO_SCHEDULE_CACHE = "video_schedule_cache";
    private static final String AD_PREF_VIDEO_SCHEDULE_CACHE_LAST_UPDATED = "video_schedule_cache_last_updated";
    /**
     * Prefix for per-key schedule entries: a caller key "42" is stored under
     * "video_schedule_cache_key42", apart from the single AD_PREF_VIDEO_SCHEDULE_CACHE entry.
     */
    private static final String AD_PREF_VIDEO_SCHEDULE_CACHE_KEY = "video_schedule_cache_key";
    private static final String AD_PREF_AD_COUNT = "ad_count";

    /**
     * Name of the preferences file used by the outer class's pass code, temporary user and
     * Facebook methods.
     */
    private static final String AD_MEMBER_COMMON_SETTINGS = "ad_member_common_settings";
    private static final String AD_MEMBER_PASS_CODE = "pass_code";
    private static final String AD_MEMBER_LAST_PASS_CODE_UPDATED = "pass_code_last_updated";
    private static final String AD_MEMBER_TEMP_USER_PHONE_NUMBER = "temp_user_phonenumber";
    private static final String AD_MEMBER_TEMP_USER_PASSWORD = "temp_user_password";
    private static final String AD_MEMBER_TEMP_USER_OPID = "temp_user_opid";
    private static final String AD_MEMBER_TEMP_USER_ADID = "temp_add_id";
    /**
     * Stored as an int; getTempUser reads 0 when nothing was saved.
     */
    private static final String AD_MEMBER_TEMP_USER_LOGIN_STATUS= "localking_member_login_status";

    //facebook info

    private static final String AD_MEMBER_FACEBOOK_ID         = "facebook_Id";
    private static final String AD_MEMBER_FACEBOOK_NAME       = "facebook_name";
    private static final String AD_MEMBER_FACEBOOK_IMAGE_URL  = "facebook_imageurl";
    private static final String AD_MEMBER_FACEBOOK_SEX        = "facebook_sex";
    private static final String AD_MEMBER_FACEBOOK_EMAIL      = "facebook_email";
    private static final String AD_MEMBER_FACEBOOK_BIRTHDAY   = "facebook_birthday";
    private static final String AD_MEMBER_FACEBOOK_APP_ID     = "facebook_appid";


    /**
     * commit() writes synchronously and returns whether it succeeded; that result is dropped here
     * and in the other setters.
     */
    public static void setPassCode(Context context, String passCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(AD_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString(AD_MEMBER_PASS_CODE, passCode).commit();
    }

    public static String getPassCode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(AD_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);
        return pref.getString(AD_MEMBER_PASS_CODE, "");
    }

    /**
     * The time is kept exactly as the caller formats it; nothing here parses or checks it.
     */
    public static void setPassCodeLastUpdated(Context context, String time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(AD_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString(AD_MEMBER_LAST_PASS_CODE_UPDATED, time).commit();
    }

    public static String getPassCodeLastUpdated(Context context) {
        SharedPreferences pref = context.getSharedPreferences(AD_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);
        return pref.getString(AD_MEMBER_LAST_PASS_CODE_UPDATED, "");
    }

    /**
     * Puts all five fields into one editor and commits once, so they are written together. pwd
     * must not be null, because getBytes would throw before anything is committed.
     */
    public static void saveTempUser(Context context, String phoneNumber, String pwd, String opid , String adid, int status) {

        SharedPreferences.Editor editor = context.getSharedPreferences(AD_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString(AD_MEMBER_TEMP_USER_PHONE_NUMBER, phoneNumber);

        try {
            // The password is stored as Base64 of its UTF-8 bytes; with Base64.DEFAULT, "abc" is
            // stored as "YWJj" followed by a newline.
            editor.putString(AD_MEMBER_TEMP_USER_PASSWORD, Base64.encodeToString(pwd.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        editor.putString(AD_MEMBER_TEMP_USER_OPID, opid);
        editor.putString(AD_MEMBER_TEMP_USER_ADID, adid);
        editor.putInt(AD_MEMBER_TEMP_USER_LOGIN_STATUS, status);
        editor.commit();
    }

    /**
     * Reverses saveTempUser. If nothing was saved, every string comes back as "" and the status as
     * 0.
     */
    public static LocalMemberInfo getTempUser(Context context) {

        SharedPreferences pref = context.getSharedPreferences(AD_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);
        String phoneNumer = pref.getString(AD_MEMBER_TEMP_USER_PHONE_NUMBER, "");

        String password = "";
        try {
            String base64String = pref.getString(AD_MEMBER_TEMP_USER_PASSWORD, "");
            // An absent key gives "", which decodes to an empty array and so an empty password. A
            // stored value that is not valid Base64 throws IllegalArgumentException, which this
            // catch does not handle.
            password = new String(Base64.decode(base64String, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String opid = pref.getString(AD_MEMBER_TEMP_USER_OPID, "");
        String adid = pref.getString(AD_MEMBER_TEMP_USER_ADID, "");
        int status = pref.getInt(AD_MEMBER_TEMP_USER_LOGIN_STATUS, 0);


        return new LocalMemberInfo(phoneNumer, password, opid, adid, status);
    }

    /**
     * Writes five profile keys in one commit. The image URL and birthday keys that getFacebookUser
     * reads are not written here.
     */
    public static void saveFacebookUser(Context context ,String ID , String Name , String  Sex,String Email,String AppID) {

        SharedPreferences.Editor editor = context.getSharedPreferences(AD_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString(AD_MEMBER_FACEBOOK_ID, ID);
        editor.putString(AD_MEMBER_FACEBOOK_NAME, Name);
        editor.putString(AD_MEMBER_FACEBOOK_SEX, Sex);
        editor.putString(AD_MEMBER_FACEBOOK_EMAIL, Email);
        editor.putString(AD_MEMBER_FACEBOOK_APP_ID, AppID);
        editor.commit();

    }

    /**
     * Any key that was never written comes back as "", so a partly saved profile still yields a
     * full FacebookCredentials.
     */
    public static FacebookCredentials getFacebookUser(Context context) {

        SharedPreferences pref = context.getSharedPreferences(AD_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);

        String ID           = pref.getString(AD_MEMBER_FACEBOOK_ID, "");
        String ImageUrl     = pref.getString(AD_MEMBER_FACEBOOK_IMAGE_URL, "");
        String Name         = pref.getString(AD_MEMBER_FACEBOOK_NAME, "");
        String Sex          = pref.getString(AD_MEMBER_FACEBOOK_SEX, "");
        String Email        = pref.getString(AD_MEMBER_FACEBOOK_EMAIL, "");
        String Birthday     = pref.getString(AD_MEMBER_FACEBOOK_BIRTHDAY, "");
        String AppID        = pref.getString(AD_MEMBER_FACEBOOK_APP_ID, "");

        return new FacebookCredentials(ID, ImageUrl, Name, Sex, Email, Birthday, AppID);

    }


    /**
     * Every method here uses the AD_COMMON_SETTINGS file, separate from the member file.
     */
    public static class AdCache {

        public static void setVideoAdCache(Context context, String videoString) {
            SharedPreferences.Editor editor = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
            editor.putString(AD_PREF_AD_VIDEO_URL, videoString).commit();
        }

        /**
         * The count is kept as text; getAdCount returns it unparsed, or "" if it was never set, so
         * callers must handle a non-numeric value.
         */
        public static void setAdCount(Context context, String adCount) {
            SharedPreferences.Editor editor = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
            editor.putString(AD_PREF_AD_COUNT, adCount).commit();
        }

        public static String getAdCount(Context context) {

            SharedPreferences pref = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE);
             return pref.getString(AD_PREF_AD_COUNT , "");

        }

        public static String getVideoAdCache(Context context) {
            SharedPreferences pref = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE);
            return pref.getString(AD_PREF_AD_VIDEO_URL, "");
        }

        /**
         * Stores the current epoch time in milliseconds at the moment of the call; it is separate
         * from setVideoAdCache and is only updated when this is called.
         */
        public static void setVideoAdCacheLastUpdated(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
            editor.putLong(AD_PREF_AD_VIDEO_URL_LAST_UPDATED, System.currentTimeMillis()).commit();
        }


        public static void setVideoAdStatusCacheKey(Context context, String key) {
            SharedPreferences.Editor editor = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
            editor.putString(AD_PREF_AD_VIDEO_STATUS_CACHE_KEY, key).commit();
        }

        /**
         * Returns 0 if never set, so now minus this value is the whole epoch time and any age
         * check treats the cache as old.
         */
        public static Long getVideoAdCacheLastUpdated(Context context) {
            SharedPreferences pref = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE);
            return pref.getLong(AD_PREF_AD_VIDEO_URL_LAST_UPDATED, 0);
        }

        public static String getVideoAdStatusCacheKey(Context context) {
            SharedPreferences pref = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE);
            return pref.getString(AD_PREF_AD_VIDEO_STATUS_CACHE_KEY, "");
        }

        public static void setVideoScheduleForKey(Context context, String key, String value) {
            // Both this setter and its getter add the same prefix, so a key passed to one finds
            // the value stored by the other.
            key = AD_PREF_VIDEO_SCHEDULE_CACHE_KEY + key;
            SharedPreferences.Editor editor = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
            editor.putString(key, value).commit();
        }

        public static String getVideoScheduleForKey(Context context, String key) {
            key = AD_PREF_VIDEO_SCHEDULE_CACHE_KEY + key;
            SharedPreferences pref = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE);
            return pref.getString(key, "");
        }

        /**
         * A single unkeyed schedule entry, separate from the prefixed per-key entries.
         */
        public static void setVideoSchedule(Context context, String value) {
            SharedPreferences.Editor editor = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
            editor.putString(AD_PREF_VIDEO_SCHEDULE_CACHE, value).commit();
        }

        public static void setVideoScheduleLastUpdated(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
            editor.putLong(AD_PREF_VIDEO_SCHEDULE_CACHE_LAST_UPDATED, System.currentTimeMillis()).commit();
        }

        /**
         * Returns 0 when never set, like getVideoAdCacheLastUpdated.
         */
        public static Long getVideoScheduleLastUpdated(Context context) {
            SharedPreferences pref = context.getSharedPreferences(AD_COMMON_SETTINGS, Context.MODE_PRIVATE);
            return pref.getLong(AD_PREF_VIDEO_SCHEDULE_CACHE_LAST_UPDATED, 0);
        }
    }


}
