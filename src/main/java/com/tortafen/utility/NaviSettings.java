/*
 * Keeps the app's persisted settings and state in Android SharedPreferences, grouped by topic into
 * static nested classes plus a run of top-level accessors. Almost every method opens a named
 * preferences file through getPrefs or getMultiProcessPrefs, reads one key with a default, or
 * writes keys through an editor that is committed or applied before returning. Values are spread
 * over several files (main settings, register, registration data, DB update, auth, and one for the
 * register source), so clearSettings, which wipes only the main file, leaves the rest intact. Auth
 * flags go through AuthCommon, which stores a version string from ApiVersionHelper and reports a
 * flag as set only while that version is unchanged. The no-Context accessors near the end work on
 * default preferences held in static fields, so initDefaultPrefs must have run before any of them.
 */
package com.tortafen.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billing.util.Base64;
import com.tortafen.api.device.ApiVersionHelper;
import com.tortafen.api.error.ValidationException;
import com.tortafen.model.LocalkingMemberInfo;
import com.tortafen.model.MemberInfo;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.ui.settings.HomeShortcutInfo;
import com.tortafen.utility.ad_activity.AdActivity;

import java.nio.ByteBuffer;
import java.util.Calendar;

public class NaviSettings {

    /**
     * Key for the coupon-check text in the main file; written and read only by setCheckCouponTime
     * and getCheckCouponTime below.
     */
    private static final String CHECK_COUPON_TIME = "CheckCouponTime";

    /**
     * Name of the main settings file that most accessors here use; clearSettings wipes this file
     * and no other, so anything stored under the other names survives it.
     */
    private static final String kNaviKingPrefsName = "NaviKing2_Settings";
    /**
     * Register file: registration status, phone number, server and expiry times, the remaining-day
     * flags, the official registration codes, the license-transfer flag and the plain value
     * strings are kept here, apart from the main file.
     */
    private static final String kNaviKingRegisterPrefsName = "NaviKing2_Register";
    /**
     * Registration-data file holding credentials, purchase records and the last known location;
     * the scratch-card pair is read and written through the multi-process handle, the other keys
     * through getPrefs.
     */
    private static final String kNaviKingRegistrationDataPrefName = "RegistrationData";
    /**
     * Separate file for the new-data flags in DbUpdateState, so wiping the main settings file does
     * not reset them.
     */
    private static final String kNaviKingDBUpdatePrefsName = "NaviKing2_DBUpdate";
    /**
     * Same name as the literal that AuthCommon passes to getSharedPreferences, so the member check
     * times and the voice flag share one file with the version-tagged auth values.
     */
    private static final String kNaviKingAuthCommonPrefName = "Auth_common_settings";

    /**
     * Caches search-result JSON per caller key in the main file; the stored key is
     * webCachePoiPrefix followed by the key, so key "abc" is stored as "WebCachePOI_abc" and
     * different keys never overwrite each other.
     */
    public static class WebCachePoi {
        public static void setWebCachePoi(Context context, String key, String poiResultJson) {
            String prefKey = webCachePoiPrefix + key;
            // commit() writes synchronously before returning, so the cached JSON is on disk once
            // this method ends.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putString(prefKey, poiResultJson);
            editor.commit();
        }

        /**
         * Returns null, not an empty string, when nothing has been cached under this key, so
         * callers can tell "no cache" from an empty result.
         */
        public static String getWebCachePoi(Context context, String key) {
            String prefKey = webCachePoiPrefix + key;
            return getPrefs(context, kNaviKingPrefsName).getString(prefKey, null);
        }

        /**
         * Builds the same key in the same file as setWebCachePoi, so a value written by either
         * setter is returned by either getter; the two pairs are interchangeable.
         */
        public static void setWebCachePoiAlt(Context context, String key, String poiResultJson) {
            String prefKey = webCachePoiPrefix + key;
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putString(prefKey, poiResultJson);
            editor.commit();
        }

        public static String getWebCachePoiAlt(Context context, String key) {
            String prefKey = webCachePoiPrefix + key;
            return getPrefs(context, kNaviKingPrefsName).getString(prefKey, null);
        }
    }

    /**
     * Holds two fixed JSON slots for road info plus list ids kept per mode, all in the main
     * settings file.
     */
    public static class KmptCache {
        public static void setKmptRoadInfo(Context context, String json) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putString("KmptCacheForRoadInfo", json);
            editor.commit();
        }

        /**
         * Passes null as the default, so an empty cache shows up as null here and as the caller's
         * own value in the OrDefault variant.
         */
        public static String getKmptRoadInfo(Context context) {
            return getKmptRoadInfoOrDefault(context, null);
        }

        public static String getKmptRoadInfoOrDefault(Context context, String defaultValue) {
            return getPrefs(context, kNaviKingPrefsName).getString("KmptCacheForRoadInfo", defaultValue);
        }

        /**
         * Separate key from the plain road-info slot, so storing city road info leaves the other
         * cache untouched.
         */
        public static void setKmptCityRoadInfo(Context context, String json) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putString("KmptCacheForCityRoadInfo", json);
            editor.commit();
        }

        public static String getKmptCityRoadInfo(Context context) {
            return getKmptCityRoadInfoOrDefault(context, null);
        }

        public static String getKmptCityRoadInfoOrDefault(Context context, String defaultValue) {
            return getPrefs(context, kNaviKingPrefsName).getString("KmptCacheForCityRoadInfo", defaultValue);
        }

        /**
         * Each mode gets its own key: mode 3 reads "pref_kmpt_cache_route_list_id_3". Returns null
         * until setKmptRouteListId has stored a value for that same mode.
         */
        public static String getKmptRouteListId(Context context, int mode) {
            String prefsKey = "pref_kmpt_cache_route_list_id_" + mode;
            return getPrefs(context, kNaviKingPrefsName).getString(prefsKey, null);
        }

        /**
         * Builds the key exactly as the getter does; any change to the prefix must be made in both
         * places or stored ids stop being found.
         */
        public static void setKmptRouteListId(Context context, int mode, String id) {
            String prefsKey = "pref_kmpt_cache_route_list_id_" + mode;
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putString(prefsKey, id);
            editor.commit();
        }

        /**
         * Same per-mode scheme as the route list ids but with its own prefix, so an urban-road id
         * and a route-list id for the same mode never collide.
         */
        public static String getKmptUrbanRoadListId(Context context, int mode) {
            String prefKey = "pref_kmpt_cache_urbanroad_list_id_" + mode;
            return getPrefs(context, kNaviKingPrefsName).getString(prefKey, null);
        }

        /**
         * Mirrors the getter's key construction; mode 0 writes
         * "pref_kmpt_cache_urbanroad_list_id_0".
         */
        public static void setKmptUrbanRoadListId(Context context, int mode, String id) {
            String prefKey = "pref_kmpt_cache_urbanroad_list_id_" + mode;
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putString(prefKey, id);
            editor.commit();
        }
    }

    public static class TmcState {
        /**
         * Returns 0L when the key is absent, so a zero result means no update time has been
         * stored.
         */
        public static long getTmcUpdateTime(Context context) {
            return getPrefs(context, kNaviKingPrefsName).getLong("TMC_UPDATE_TIME", 0L);
        }
    }

    /** The registration times, phone number and remaining-day warnings under the names the licence code uses. */
    public static class RegisterTimes extends RegisterState.RegisterTimes {
        /**
         * Delegates to RegisterState, so this path and the RegisterState path read the same
         * "RegisterPhoneNumber" key; the static getters and setters of RegisterState.RegisterTimes
         * are also reachable through this class by inheritance.
         */
        public static String getRegisterTimesPhoneNumber(Context context) {
            return RegisterState.getRegisterPhoneNumber(context);
        }

        /**
         * Reads through the inherited getters, so the values are the ones stored under
         * "RegisterServerTime" and "RegisterExpiredTime" in the register file, and both come back
         * as "" when unset.
         */
        public static class Cached {
            public static String getServerTime(Context context) {
                return getRegisterTimesServerTime(context);
            }

            public static String getExpiredTime(Context context) {
                return getRegisterTimesExpiredTime(context);
            }
        }

        /**
         * Declares nothing of its own; it inherits the static remaining-day getters and setters so
         * they can be called through RegisterTimes as well.
         */
        public static class RemainDayWarning extends RegisterState.RemainDayWarning {
        }
    }

    public static class RegisterState {
        /**
         * Writes empty strings instead of removing keys; since the getters here default to "" too,
         * a cleared state reads the same as one never set. Each setter commits on its own, so the
         * five writes land one after another rather than as a single change.
         */
        public static void clearRegisterState(Context context) {
            setRegisterStatus(context, "");
            setRegisterPhoneNumber(context, "");
            setRegisterAuthKey(context, "");
            setRegisterServerTime(context, "");
            setRegisterExpiredTime(context, "");
        }

        /**
         * Used both as the file name and as the key, so this value sits in its own preferences
         * file, apart from the register file and untouched by clearRegisterState.
         */
        private static final String kRegisterComeFromWhere = "RegisterComeFromWhere";
        /**
         * Returned by the getter whenever setRegisterComeFromWhere has not stored a value.
         */
        private static final int defaultRegisterComeFromWhere = 9;

        /**
         * Opens the file named by the same constant used as the key; getRegisterComeFromWhere must
         * use that same file name to see the value.
         */
        public static void setRegisterComeFromWhere(Context context, int type) {
            SharedPreferences.Editor editor = getPrefs(context, kRegisterComeFromWhere).edit();
            editor.putInt(kRegisterComeFromWhere, type);
            editor.commit();
        }

        public static int getRegisterComeFromWhere(Context context) {
            return getPrefs(context, kRegisterComeFromWhere).getInt(kRegisterComeFromWhere, defaultRegisterComeFromWhere);
        }


        /**
         * Stores the status as text in the register file; clearRegisterState resets it to "" along
         * with the phone, auth key and times.
         */
        public static void setRegisterStatus(Context context, String status) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
            editor.putString("RegisterStatus", status);
            editor.commit();
        }

        /**
         * Default "" matches the value clearRegisterState writes, so an absent and a cleared phone
         * number look alike.
         */
        public static String getRegisterPhoneNumber(Context context) {
            return getPrefs(context, kNaviKingRegisterPrefsName).getString("RegisterPhoneNumber", "");
        }

        public static void setRegisterPhoneNumber(Context context, String phoneNumber) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
            editor.putString("RegisterPhoneNumber", phoneNumber);
            editor.commit();
        }

        /**
         * Kept in the register file alongside the status; reset to "" by clearRegisterState.
         */
        public static void setRegisterAuthKey(Context context, String authKey) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
            editor.putString("RegisterAuthKey", authKey);
            editor.commit();
        }

        /**
         * Same file and key as RegisterTimes.getRegisterTimesServerTime, so either accessor
         * returns what either setter wrote.
         */
        public static String getRegisterServerTime(Context context) {
            return getPrefs(context, kNaviKingRegisterPrefsName).getString("RegisterServerTime", "");
        }

        /**
         * Writes the key that the inner RegisterTimes class also reads and writes; the two setters
         * overwrite each other.
         */
        public static void setRegisterServerTime(Context context, String serverTime) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
            editor.putString("RegisterServerTime", serverTime);
            editor.commit();
        }

        /**
         * Shares its key with getRegisterTimesExpiredTime, so both views of the expiry time stay
         * in step without extra code.
         */
        public static String getRegisterExpiredTime(Context context) {
            return getPrefs(context, kNaviKingRegisterPrefsName).getString("RegisterExpiredTime", "");
        }

        public static void setRegisterExpiredTime(Context context, String expiredTime) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
            editor.putString("RegisterExpiredTime", expiredTime);
            editor.commit();
        }

        /**
         * A second set of accessors over the same two register-file keys as the outer class;
         * NaviSettings.RegisterTimes extends this class to expose them under that name.
         */
        public static class RegisterTimes {
            public static String getRegisterTimesServerTime(Context context) {
                // Returns "" when unset, matching the outer getRegisterServerTime default.
                return getPrefs(context, kNaviKingRegisterPrefsName).getString("RegisterServerTime", "");
            }

            public static void setRegisterTimesServerTime(Context context, String serverTime) {
                SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
                editor.putString("RegisterServerTime", serverTime);
                editor.commit();
            }

            public static String getRegisterTimesExpiredTime(Context context) {
                return getPrefs(context, kNaviKingRegisterPrefsName).getString("RegisterExpiredTime", "");
            }

            public static void setRegisterTimesExpiredTime(Context context, String expiredTime) {
                SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
                editor.putString("RegisterExpiredTime", expiredTime);
                editor.commit();
            }
        }


        /**
         * Three independent flags, each under its own key in the register file; all default to
         * true when unset, and setting one does not change the others.
         */
        public static class RemainDayWarning {
            public static boolean isRemainDayLessThan10(Context context) {
                // true until setRemainDayLessThan10 stores a value.
                return getPrefs(context, kNaviKingRegisterPrefsName).getBoolean("RemainDayLessThan10Day", true);
            }

            public static void setRemainDayLessThan10(Context context, boolean b) {
                SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
                editor.putBoolean("RemainDayLessThan10Day", b);
                editor.commit();
            }

            public static boolean isRemainDayLessThan20(Context context) {
                // Key "RemainDayLessThan20Day" is separate from the 10- and 30-day keys, so the
                // flags can hold any combination.
                return getPrefs(context, kNaviKingRegisterPrefsName).getBoolean("RemainDayLessThan20Day", true);
            }

            public static void setRemainDayLessThan20(Context context, boolean b) {
                SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
                editor.putBoolean("RemainDayLessThan20Day", b);
                editor.commit();
            }

            public static boolean isRemainDayLessThan30(Context context) {
                // Defaults to true, like the other two flags.
                return getPrefs(context, kNaviKingRegisterPrefsName).getBoolean("RemainDayLessThan30Day", true);
            }

            public static void setRemainDayLessThan30(Context context, boolean b) {
                SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
                editor.putBoolean("RemainDayLessThan30Day", b);
                editor.commit();
            }
        }
    }

    public static class OfficialRegister {
        /**
         * Stores all three values through one editor and one commit, so they are written together.
         * The keys keep their stored spelling; renaming them would hide values saved under the
         * current names.
         */
        public static void setOfficialRegister(Context context, String imei, String active, String verify) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
            editor.putString("OffcialRegisterImei", imei);
            editor.putString("OffcialActiveCode", active);
            editor.putString("OffcialVerifyCode", verify);
            editor.commit();
        }

        /**
         * Each of these getters returns null, not "", when setOfficialRegister has never run.
         */
        public static String getOfficialRegisterImei(Context context) {
            return getPrefs(context, kNaviKingRegisterPrefsName).getString("OffcialRegisterImei", null);
        }

        public static String getOfficialActiveCode(Context context) {
            return getPrefs(context, kNaviKingRegisterPrefsName).getString("OffcialActiveCode", null);
        }

        public static String getOfficialVerifyCode(Context context) {
            return getPrefs(context, kNaviKingRegisterPrefsName).getString("OffcialVerifyCode", null);
        }
    }

    public static class CityFilter {
        /**
         * Name and index go in one commit, so a reader never sees a new name paired with an old
         * index.
         */
        public static void setCityFilter(Context context, String cityName, int cityIdx) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putString("cityFilterCityName", cityName);
            editor.putInt("cityFilterCityIdx", cityIdx);
            editor.commit();
        }

        public static String getCityFilterName(Context context) {
            // When unset, falls back to the localized all_city_town string, looked up from
            // resources on each call.
            return getPrefs(context, kNaviKingPrefsName).getString("cityFilterCityName", context.getString(R.string.all_city_town));
        }

        public static int getCityFilterIndex(Context context) {
            // -1 when no city index has been stored.
            return getPrefs(context, kNaviKingPrefsName).getInt("cityFilterCityIdx", -1);
        }

        /**
         * Kept under its own key, so choosing a filter city does not change this value and the
         * reverse.
         */
        public static void setUploadInvalidAddressCityTown(Context context, String cityTownName) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putString("uploadInvalidAddressCityTown", cityTownName);
            editor.commit();
        }

        public static String getUploadInvalidAddressCityTown(Context context) {
            // Uses the same all_city_town fallback as getCityFilterName.
            return getPrefs(context, kNaviKingPrefsName).getString("uploadInvalidAddressCityTown", context.getString(R.string.all_city_town));
        }
    }

    public static class OfficialLicense {
        public static void setOfficialLicenseTransferSuccess(Context context, boolean b) {
            // Opens the register file directly with MODE_PRIVATE, which is what getPrefs does with
            // that name.
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingRegisterPrefsName, Context.MODE_PRIVATE);
            prefs.edit().putBoolean("is_official_license_transfer_success", b).commit();
        }

        public static boolean isOfficialLicenseTransferSuccess(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingRegisterPrefsName, Context.MODE_PRIVATE);
            // false until the setter has stored true.
            return prefs.getBoolean("is_official_license_transfer_success", false);
        }
    }

    public static class GoogleProLicense {
        public static boolean isGoogleProLicenseCheckOnce(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            // Defaults to true until setGoogleProLicenseCheckOnce stores a value.
            return prefs.getBoolean("checkGoogleProLicenseOnceWhileStartApp", true);
        }

        public static void setGoogleProLicenseCheckOnce(Context context, boolean b) {
            // commit() writes synchronously, so the flag is on disk before this returns.
            SharedPreferences.Editor editor = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).edit();
            editor.putBoolean("checkGoogleProLicenseOnceWhileStartApp", b);
            editor.commit();
        }
    }

    public static class Cht4gPass {
        public static boolean isCht4gPassStatus(Context context) {
            // false until the setter stores true.
            return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).getBoolean("cht_4g_pass_status", false);
        }

        public static void setCht4gPassStatus(Context context, boolean passed) {
            SharedPreferences.Editor editor = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).edit();
            // The first commit stores the flag; the same editor then takes the time stamp and a
            // second commit writes it only when passed is true, so a call with false leaves any
            // earlier time stamp in place.
            editor.putBoolean("cht_4g_pass_status", passed);
            editor.commit();
            // remember when the pass succeeded
            if (passed) {
                editor.putLong("cht_4g_pass_time", System.currentTimeMillis());
                editor.commit();
            }
        }
    }

    public static class RegistrationCredentials {
        /**
         * Stores the three values in the registration-data file under strIMEI, strAuthNumber and
         * strVerifyNumber; the getters below read them back with "" as default.
         */
        public static void setRegistrationImeiCredentials(Context context, String strImei, String strAuth, String strVerify) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegistrationDataPrefName).edit();
            editor.putString("strIMEI", strImei);
            editor.putString("strAuthNumber", strAuth);
            editor.putString("strVerifyNumber", strVerify);
            editor.commit();
            editor.commit();
        }

        /**
         * Stores three values under "wsUserName", "wsPassword" and "wsAuthKey" in the
         * registration-data file; RegistrationInfo.getRegistrationValue with one of those keys
         * returns them.
         */
        public static void setWsCredentials(Context context, String wsUid, String wsPwd, String baAuth) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegistrationDataPrefName).edit();
            editor.putString("wsUserName", wsUid);
            editor.putString("wsPassword", wsPwd);
            editor.putString("wsAuthKey", baAuth);
            editor.commit();
            editor.commit();
        }

        public static void setScratchCardCredentials(Context context, String series, String activeCode) {
            // Uses the multi-process handle, as do the two scratch-card getters, so a value
            // written in one process is re-read from disk when another process next looks the file
            // up.
            SharedPreferences.Editor editor = getMultiProcessPrefs(context, kNaviKingRegistrationDataPrefName).edit();
            editor.putString("scratchCardSeriesNumber", series);
            editor.putString("scratchCardActiveCode", activeCode);
            editor.commit();
            editor.commit();

        }

        /**
         * "" when no card has been stored.
         */
        public static String getScratchCardActiveCode(Context context) {
            return getMultiProcessPrefs(context, kNaviKingRegistrationDataPrefName).getString("scratchCardActiveCode", "");
        }

        public static String getScratchCardSeriesNumber(Context context) {
            return getMultiProcessPrefs(context, kNaviKingRegistrationDataPrefName).getString("scratchCardSeriesNumber", "");
        }


        /**
         * Returns "" when setRegistrationImeiCredentials has not run.
         */
        public static String getStrImei(Context context) {
            return getPrefs(context, kNaviKingRegistrationDataPrefName).getString("strIMEI", "");
        }

        public static String getStrAuthNumber(Context context) {
            // Same file as the IMEI, so the three credential values always come from one place.
            String strAuthNumber = getPrefs(context, kNaviKingRegistrationDataPrefName).getString("strAuthNumber", "");
            return strAuthNumber;
        }

        public static String getStrVerifyNumber(Context context) {
            String strVerifyNumber = getPrefs(context, kNaviKingRegistrationDataPrefName).getString("strVerifyNumber", "");
            return strVerifyNumber;
        }

        /**
         * false until the setter stores true.
         */
        public static boolean isLicenseCopyrightChecked(Context context) {
            return getPrefs(context, kNaviKingRegistrationDataPrefName).getBoolean("check_license_copyright", false);
        }

        /**
         * commit() keeps the write synchronous, so the flag is on disk on return.
         */
        public static void setLicenseCopyrightChecked(Context context, boolean copyrightChecked) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegistrationDataPrefName).edit();
            editor.putBoolean("check_license_copyright", copyrightChecked);
            editor.commit();
        }

        /**
         * Both VR codes default to "" when absent from the registration-data file.
         */
        public static String getStrVrActiveCode(Context context) {
            return getPrefs(context, kNaviKingRegistrationDataPrefName).getString("strVRActiveCode", "");
        }

        public static String getStrVrAuthCode(Context context) {
            return getPrefs(context, kNaviKingRegistrationDataPrefName).getString("strVRAuthCode", "");
        }
    }

    public static class RegistrationInfo {
        /**
         * Generic lookup in the registration-data file by raw key; unlike the typed getters it
         * returns null when the key is absent. Example: "wsPassword" returns what setWsCredentials
         * stored there.
         */
        public static String getRegistrationValue(Context context, String inputKey) {
            return getPrefs(context, kNaviKingRegistrationDataPrefName).getString(inputKey, null);
        }
    }

    public static class SearchInputState {
        public static void setSearchInputIsSystem(Context context, boolean isSystem) {

            // Stored in the main settings file, so clearSettings resets it to the default from
            // searchInputSystemDefault.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean("SearchInputIsSystem", isSystem);
            editor.commit();
        }

        public static boolean isSearchInputIsSystem(Context context) {
            // The fallback is the static field searchInputSystemDefault, which is false unless
            // assigned before this call.
            return getPrefs(context, kNaviKingPrefsName).getBoolean("SearchInputIsSystem", searchInputSystemDefault);
        }

        public static void setQuickPinInputMethod(Context context, boolean isQPin){
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean("isQuickPinInputMethod", isQPin);
            editor.commit();
        }

        public static boolean isQuickPinInputMethod(Context context){
            // Defaults to true when unset.
            return getPrefs(context, kNaviKingPrefsName).getBoolean("isQuickPinInputMethod", true);
        }
    }

    public static class HamiState {
        /**
         * Marks this flag through AuthCommon, which tags it with the current version string rather
         * than storing a boolean.
         */
        public static void setHamiSuccess(Context context) {
            AuthCommon.setAuthValue(context, AuthCommon.HAMI_SUCCESS);
        }

        public static boolean isHamiSuccess(Context context) {
            // true only if the flag was set and the version reported now equals the one stored
            // then.
            return AuthCommon.isAuthValueMatching(context, AuthCommon.HAMI_SUCCESS);
        }
    }


    /**
     * Flags here are not booleans: each stores the version string from ApiVersionHelper at the
     * time it was set, and counts as set only while the current version string equals it. The keys
     * are private, so only the wrapper classes in this file reach them.
     */
    public static class AuthCommon {
        private static final String HAMI_SUCCESS = "HamiSuccess";
        private static final String HAMI_N5_SUCCESS = "HamiN5Success";
        private static final String MEMBER_SUCCESS = "MemberSuccess";
        private static final String GOOGLE_PRO_SUCCESS = "GooglePro";
        private static final String GOOGLE_STD_QP_SUCCESS = "GoogleStdQpSuccess";
        private static final String GOOGLE_STD_MATSU_SUCCESS = "GoogleStdMatsuSuccess";

        /**
         * Putting null through the editor removes the key, so a cleared flag reads back as null,
         * exactly like one never set.
         */
        private static void clearAuthValue(Context context, String key){
            final SharedPreferences.Editor editor = context.getSharedPreferences("Auth_common_settings", Context.MODE_PRIVATE).edit();
            editor.putString(key, null);
            editor.commit();
        }

        private static void setAuthValue(Context context, String key){
            // If the version lookup throws, nothing is written and the flag keeps its previous
            // value; the exception is only printed.
            try {
                String hamiVersion = getHamiVersion(context);
                final SharedPreferences.Editor editor = context.getSharedPreferences("Auth_common_settings", Context.MODE_PRIVATE).edit();
                editor.putString(key, hamiVersion);
                editor.commit();
            } catch (ValidationException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns false when the key is absent. Example: stored "3" and current "3" give true;
         * once the lookup reports "4", the result is false until the flag is set again.
         */
        private static boolean isAuthValueMatching(Context context, String key){
            String userInfo;
            String hamiversion;

            boolean isAuthState = false;

            SharedPreferences pref = context.getSharedPreferences("Auth_common_settings", Context.MODE_PRIVATE);

            userInfo = pref.getString(key, null);

            // On lookup failure the current version becomes "", so only a stored "" could still
            // match.
            try {
                hamiversion = getHamiVersion(context);
            } catch (ValidationException e) {
                e.printStackTrace();
                hamiversion = "";
            }

            if (userInfo != null)//如果等於null表示是第一次
            {
                if (userInfo.equals(hamiversion))
                    isAuthState = true;
            }

            return isAuthState;
        }

        /**
         * Every flag in AuthCommon compares against this one lookup, so a change in the returned
         * value turns all of them off at once.
         */
        private static String getHamiVersion(Context context) throws ValidationException {
            return ApiVersionHelper.getVersion(context, "hamiversion");
        }
    }

    public static class MemberLicense {
        /**
         * Defaults to true until setNeedAutoCheckMemberLicense stores a value.
         */
        public static boolean isNeedAutoCheckMemberLicense(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            return prefs.getBoolean("needAutoCheckMemberLicense", true);
        }

        public static void setNeedAutoCheckMemberLicense(Context context, boolean b) {
            SharedPreferences.Editor editor = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).edit();
            editor.putBoolean("needAutoCheckMemberLicense", b);
            editor.commit();
        }
        /**
         * Separate key from the auto-check flag; also true when unset.
         */
        public static boolean isNeedCheckMemberLicenseOnce(Context context){
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            return prefs.getBoolean("needCheckMemberLicenseOnce", true);
        }
        public static void setNeedCheckMemberLicenseOnce(Context context, boolean once){
            SharedPreferences.Editor editor = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).edit();
            editor.putBoolean("needCheckMemberLicenseOnce", once);
            editor.commit();
        }
        /**
         * Packs millis into 8 bytes (big-endian, ByteBuffer's default order) and stores their
         * Base64 text; millis 1 gives bytes 00…01 and the text "AAAAAAAAAAE=". Reading goes
         * through AppUtils.decodeLongBase64, so this format and that decoder must agree.
         */
        public static void setMemberCheckTime(Context context, long millis) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingAuthCommonPrefName, Context.MODE_PRIVATE);
            ByteBuffer buffer = ByteBuffer.allocate(8);
            byte[] bytes = buffer.putLong(millis).array();
            String base64 = Base64.encode(bytes);
            prefs.edit().putString("MemberCheckTime", base64).commit();
        }

        public static long getMemberCheckTime(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingAuthCommonPrefName, Context.MODE_PRIVATE);
            // "" is passed to the decoder when no time has been stored.
            String base64 = prefs.getString("MemberCheckTime", "");
            return AppUtils.decodeLongBase64(base64);
        }

        /**
         * Encodes through AppUtils.encodeLongBase64 rather than ByteBuffer and Base64 directly;
         * both check-time keys are read back with the same decoder.
         */
        public static void setMemberNextCheckTime(Context context, long millis) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingAuthCommonPrefName, Context.MODE_PRIVATE);
            String base64 = AppUtils.encodeLongBase64(millis);
            prefs.edit().putString("MemberNextCheckTime", base64).commit();
        }

        public static long getMemberNextCheckTime(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingAuthCommonPrefName, Context.MODE_PRIVATE);
            String base64 = prefs.getString("MemberNextCheckTime", "");
            return AppUtils.decodeLongBase64(base64);
        }

        /**
         * Writes true into the auth file; clearMemberSuccessVoice writes false rather than
         * removing the key.
         */
        public static void setMemberSuccessVoice(Context context){
            SharedPreferences pref=context.getSharedPreferences(kNaviKingAuthCommonPrefName, Context.MODE_PRIVATE);
            pref.edit().putBoolean("MemberSuccessVoice", true).commit();
        }

        public static boolean isMemberSuccessVoice(Context context){
            SharedPreferences pref=context.getSharedPreferences(kNaviKingAuthCommonPrefName, Context.MODE_PRIVATE);
            // false when unset, the same as after clearMemberSuccessVoice.
            return pref.getBoolean("MemberSuccessVoice", false);
        }

        public static void clearMemberSuccessVoice(Context context){
            SharedPreferences pref=context.getSharedPreferences(kNaviKingAuthCommonPrefName, Context.MODE_PRIVATE);
            pref.edit().putBoolean("MemberSuccessVoice", false).commit();
        }

        /**
         * Version-tagged through AuthCommon, so isMemberSuccess turns false when the version
         * string changes.
         */
        public static void setMemberSuccess(Context context) {
            AuthCommon.setAuthValue(context, AuthCommon.MEMBER_SUCCESS);
        }

        public static boolean isMemberSuccess(Context context) {
            return AuthCommon.isAuthValueMatching(context, AuthCommon.MEMBER_SUCCESS);
        }

        /**
         * Removes the key, so isMemberSuccess returns false whatever the current version is.
         */
        public static void clearMemberSuccess(Context context){
            AuthCommon.clearAuthValue(context, AuthCommon.MEMBER_SUCCESS);
        }
    }

    public static class HamiN5 {
        /**
         * Version-tagged flag through AuthCommon, like the member flag.
         */
        public static void setHamiN5Success(Context context){
            AuthCommon.setAuthValue(context,
                    AuthCommon.HAMI_N5_SUCCESS);
        }

        public static boolean isHamiN5Success(Context context){
            return AuthCommon.isAuthValueMatching(context,
                    AuthCommon.HAMI_N5_SUCCESS);
        }
    }

    public static class GoogleProState {
        /**
         * Tags the flag with the current version string; clearGoogleProSuccess removes it.
         */
        public static void setGoogleProSuccess(Context context){
            AuthCommon.setAuthValue(context, AuthCommon.GOOGLE_PRO_SUCCESS);
        }

        public static void clearGoogleProSuccess(Context context){
            AuthCommon.clearAuthValue(context, AuthCommon.GOOGLE_PRO_SUCCESS);
        }

        public static boolean isGoogleProSuccess(Context context) {
            return AuthCommon.isAuthValueMatching(context, AuthCommon.GOOGLE_PRO_SUCCESS);
        }
    }

    public static class GoogleStdQp {
        /**
         * true only while the stored version matches the current one.
         */
        public static boolean isGoogleStdQpSuccess(Context context) {
            return AuthCommon.isAuthValueMatching(context,
                    AuthCommon.GOOGLE_STD_QP_SUCCESS);
        }

        public static void setGoogleStdQpSuccess(Context context) {
            AuthCommon.setAuthValue(context, AuthCommon.GOOGLE_STD_QP_SUCCESS);
        }

        public static void clearGoogleStdQpSuccess(Context context) {
            AuthCommon.clearAuthValue(context,
                    AuthCommon.GOOGLE_STD_QP_SUCCESS);
        }
    }

    public static class GoogleStdMatsu {
        /**
         * Version-tagged flag in the auth file, unrelated to the plain value strings below even
         * though they share the key name.
         */
        public static boolean isGoogleStdMatsuSuccess(Context context){
            return AuthCommon.isAuthValueMatching(context,
                    AuthCommon.GOOGLE_STD_MATSU_SUCCESS);
        }

        public static void setGoogleStdMatsuSuccess(Context context) {
            AuthCommon.setAuthValue(context,
                    AuthCommon.GOOGLE_STD_MATSU_SUCCESS);
        }

        public static void clearGoogleStdMatsuSuccess(Context context) {
            AuthCommon.clearAuthValue(context,
                    AuthCommon.GOOGLE_STD_MATSU_SUCCESS);
        }

        /**
         * Reads the register file, not the auth file, so this plain string is separate from the
         * version-tagged flag kept under the same key name in AuthCommon.
         */
        public static String getGoogleStdMatsuValue(Context context){
            return NaviSettings.getPrefs(context, kNaviKingRegisterPrefsName).getString(
                    AuthCommon.GOOGLE_STD_MATSU_SUCCESS, "");
        }

        /**
         * Writes the same key in the same file as the Register-suffixed setter below, so both
         * setters and both getters touch one value.
         */
        public static void setGoogleStdMatsuValue(Context context, String value){
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
            editor.putString(AuthCommon.GOOGLE_STD_MATSU_SUCCESS, value);
            editor.commit();
        }

        /**
         * Identical to getGoogleStdMatsuValue: same file, same key, same "" default.
         */
        public static String getGoogleStdMatsuValueRegister(Context context){
            return NaviSettings.getPrefs(context, kNaviKingRegisterPrefsName).getString(
                    AuthCommon.GOOGLE_STD_MATSU_SUCCESS, "");
        }

        public static void setGoogleStdMatsuValueRegister(Context context, String value){
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegisterPrefsName).edit();
            editor.putString(AuthCommon.GOOGLE_STD_MATSU_SUCCESS, value);
            editor.commit();
        }

    }

    public static class OilPrice {
        /**
         * Stores a caller-supplied time stamp in the main file.
         */
        public static void setOilPriceLastUpdated(Context context, long millis) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putLong("oil_price_data_last_updated", millis);
            editor.commit();
        }

        public static long getOilPriceLastUpdated(Context context) {
            // -1 when no time stamp has been stored.
            final long defaultValue = -1;
            return getPrefs(context, kNaviKingPrefsName).getLong("oil_price_data_last_updated", defaultValue);
        }

        public static void setOilPriceData(Context context, String jsonData) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putString("oil_price_data", jsonData);
            editor.commit();
        }

        /**
         * "" when no oil price JSON has been cached.
         */
        public static String getOilPriceData(Context context) {
            final String defaultValue = "";
            return getPrefs(context, kNaviKingPrefsName).getString("oil_price_data", defaultValue);
        }
    }

    public static class UserProfile {
        /**
         * apply() updates the in-memory value at once and writes to disk in the background, so a
         * read right after this in the same process already sees true.
         */
        public static void setDialogIfAutomaticLogout(Context context) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean("showDialogIfautomaticLogout", true);
            editor.apply();
        }

        /**
         * Writes false rather than removing the key; the getter's default is also false, so both
         * read the same.
         */
        public static void clearDialogIfAutomaticLogout(Context context) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean("showDialogIfautomaticLogout", false);
            editor.apply();
        }

        public static boolean isDialogIfAutomaticLogout(Context context) {
            return getPrefs(context, kNaviKingPrefsName).getBoolean("showDialogIfautomaticLogout", false);
        }

        /**
         * Resets the member fields to the values their getters use as defaults (empty strings,
         * score -1, "[]"), so those getters then return what they would on a fresh install;
         * user_phone and send_newsletters are not touched.
         */
        public static void clearLocalkingMember(Context context) {
            setGetPass(context, "");
            setFacebookMember(context, "", "", "", "", "", "");
            setLocalkingMember(context, "", "", "", "", "", "");
            setUserInfoData(context, "");
            setCacheUserName(context, "");
            setUserInfoLastUpdated(context, "");
            setCacheUserScore(context, -1);
            setCacheDeleteFavJsonArray(context, "[]");
        }

        /**
         * Parameter order is (id, password, name, ...) while the info object below is built as
         * (id, name, password, ...); the keys, not positions, keep the two in step.
         */
        public static void setLocalkingMember(Context context, String id, String password, String name, String email, String sex, String birthday) {
            SharedPreferences.Editor editor = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).edit();
            editor.putString("localking_member_id", id);
            editor.putString("localking_member_name", name);
            editor.putString("localking_member_password", password);
            editor.putString("localking_member_email", email);
            editor.putString("localking_member_sex", sex);
            editor.putString("localking_member_birthday", birthday);
            editor.commit();
        }

        public static void setLocalkingMemberBasic(Context context, String id, String password) {
            // Fills the four profile fields with "", overwriting any name, email, sex or birthday
            // stored before.
            setLocalkingMember(context, id, password, "", "", "", "");
        }

        public static LocalkingMemberInfo getLocalkingMember(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);

            String id = prefs.getString("localking_member_id", "");
            String name = prefs.getString("localking_member_name", "");
            String password = prefs.getString("localking_member_password", "");
            String email = prefs.getString("localking_member_email", "");
            String sex = prefs.getString("localking_member_sex", "");
            String birthday = prefs.getString("localking_member_birthday", "");


            // Constructor order here is id, name, password, email, sex, birthday; each missing key
            // yields "".
            return new LocalkingMemberInfo(id, name, password, email, sex, birthday);
        }

        /**
         * Argument order (id, name, sex, email, birthday, imgUrl) differs from the (id, imgUrl,
         * name, sex, email, birthday) order used to build MemberInfo in the getter below; match by
         * key when editing either.
         */
        public static void setFacebookMember(Context context, String id, String name, String sex, String email, String birthday, String imgUrl) {
            SharedPreferences.Editor editor = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).edit();
            editor.putString("facebook_id", id);
            editor.putString("facebook_name", name);
            editor.putString("facebook_sex", sex);
            editor.putString("facebook_email", email);
            editor.putString("facebook_imageurl", imgUrl);
            editor.putString("facebook_birthday", birthday);
            editor.commit();
        }

        public static MemberInfo getFacebookMember(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            String id = prefs.getString("facebook_id", "");
            String imgUrl = prefs.getString("facebook_imageurl", "");
            String name = prefs.getString("facebook_name", "");
            String sex = prefs.getString("facebook_sex", "");
            String email = prefs.getString("facebook_email", "");
            String birthday = prefs.getString("facebook_birthday", "");
            // Every field falls back to "" when its key is absent, so a cleared member yields an
            // object of empty strings.
            return new MemberInfo(id, imgUrl, name, sex, email, birthday);
        }

        public static void setUserPhone(Context context, String phone) {
            // Chained edit and commit in one statement; the getter defaults to "".
            getPrefs(context, kNaviKingPrefsName).edit().putString("user_phone", phone).commit();
        }

        public static String getUserPhone(Context context) {
            return getPrefs(context, kNaviKingPrefsName).getString("user_phone", "");
        }

        public static void setUserInfoData(Context context, String data) {
            // Reset to "" by clearLocalkingMember.
            getPrefs(context, kNaviKingPrefsName).edit().putString("userinfo_data", data).commit();
        }

        public static void setCacheUserName(Context context, String userName) {
            getPrefs(context, kNaviKingPrefsName).edit().putString("cache_user_name", userName).commit();
        }

        public static String getCacheUserName(Context context) {
            return getPrefs(context, kNaviKingPrefsName).getString("cache_user_name", "");
        }

        /**
         * -1 is the getter's default and the value clearLocalkingMember writes, so both mean "no
         * score cached".
         */
        public static void setCacheUserScore(Context context, int score) {
            getPrefs(context, kNaviKingPrefsName).edit().putInt("cache_user_score", score).commit();
        }

        public static int getCacheUserScore(Context context) {
            // -1 when no score has been stored.
            return getPrefs(context, kNaviKingPrefsName).getInt("cache_user_score", -1);
        }

        public static void setUserInfoLastUpdated(Context context, String lastUpdate) {
            getPrefs(context, kNaviKingPrefsName).edit().putString("userinfo_last_updated", lastUpdate).commit();
        }

        /**
         * Catches any exception, such as the ClassCastException getString throws when the key
         * holds a non-string, and then returns "".
         */
        public static String getUserInfoLastUpdated(Context context) {
            String lastUpdated = "";
            try {
                lastUpdated = getPrefs(context, kNaviKingPrefsName).getString("userinfo_last_updated", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return lastUpdated;
        }

        public static void setGetPass(Context context, String pass) {
            // Reset to "" by clearLocalkingMember; the getter also defaults to "".
            getPrefs(context, kNaviKingPrefsName).edit().putString("getpass", pass).commit();
        }

        public static String getGetPass(Context context) {
            return getPrefs(context, kNaviKingPrefsName).getString("getpass", "");
        }

        public static void setSendNewsletters(Context context, String isAllow) {
            // Stores the caller's text as given; the value is a String, not a boolean.
            getPrefs(context, kNaviKingPrefsName).edit().putString("send_newsletters", isAllow).commit();
        }

        /**
         * Stores a JSON array as text; "[]" is both the default and the value clearLocalkingMember
         * writes.
         */
        public static void setCacheDeleteFavJsonArray(Context context, String array) {
            getPrefs(context, kNaviKingPrefsName).edit().putString("cacheDeleteFavJSONArray", array).commit();
        }

        public static String getCacheDeleteFavJsonArray(Context context) {
            return getPrefs(context, kNaviKingPrefsName).getString("cacheDeleteFavJSONArray", "[]");
        }

    }

    public static class TripPlanState {

        /*****************************************
         *
         * Member trip plan re-download
         * 
         *****************************************/

        public static void setTripHasSyncMemberOnce(Context context, boolean hasSynced) {
            // Stored in the main file; the trip keys in this class all default to "" , false or 0
            // when unset.
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            prefs.edit().putBoolean("trip_has_sync_member_trip_once", hasSynced).commit();
        }

        /**
         * Takes all ids as one string and stores it whole; the format of the list is whatever
         * callers pass in.
         */
        public static void setTripMemberRedownloadPlanId(Context context, String planIds) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            prefs.edit().putString("trip_member_redownload_planId", planIds).commit();
        }

        public static String getTripMemberRedownloadPlanId(Context context) {
            // "" when nothing has been stored.
            return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).getString("trip_member_redownload_planId", "");
        }


        /*****************************************
         *
         * Suggested trip plan re-download
         *
         *****************************************/

        public static void setTripSuggestRedownloadPlanId(Context context, String planIds) {
            // Separate key from the member re-download list, so the two lists never overwrite each
            // other.
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            prefs.edit().putString("trip_suggest_redownload_planId", planIds).commit();
        }

        public static String getTripSuggestRedownloadPlanId(Context context) {
            return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).getString("trip_suggest_redownload_planId", "");
        }


        /*****************************************
         *
         * Member trip plan need upload
         *
         *****************************************/

        public static void setTripMemberNeedUploadPlanId(Context context, String planIds) {
            // Another whole-string id list, under its own key.
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            prefs.edit().putString("trip_member_need_upload_planId", planIds).commit();
        }

        public static String getTripMemberNeedUploadPlanId(Context context) {
            return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).getString("trip_member_need_upload_planId", "");
        }


        /*****************************************
         *
         * Has Get server suggest list
         *
         *****************************************/

        public static void setTripHasGetServerSuggestList(Context context, boolean hasGet) {
            // commit() writes before returning.
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            prefs.edit().putBoolean("trip_has_get_server_suggest_list", hasGet).commit();
        }

        public static boolean isTripHasGetServerSuggestList(Context context) {
            // false until setTripHasGetServerSuggestList stores true.
            return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).getBoolean("trip_has_get_server_suggest_list", false);
        }

        /*****************************************
         *
         * Current edit or create trip plan id
         *
         *****************************************/

        public static void setTripCurrentEditPlanId(Context context, String planId) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            // Holds one plan id; "" when none is stored.
            prefs.edit().putString("trip_get_current_edit_or_create_plan_id", planId).commit();
        }

        public static String getTripCurrentEditPlanId(Context context) {
            return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).getString("trip_get_current_edit_or_create_plan_id", "");
        }


        /*****************************************
         *
         * Get current edit original raw plan detail
         *
         * Json string
         *
         *****************************************/

        public static void setTripCurrentEditRawPlanDetail(Context context, String planDetail) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            // Stores the plan detail JSON text exactly as passed in.
            prefs.edit().putString("trip_get_current_edit_original_raw_plan_detail", planDetail).commit();
        }

        public static String getTripCurrentEditRawPlanDetail(Context context) {
            return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).getString("trip_get_current_edit_original_raw_plan_detail", "");
        }

        /*****************************************
         *
         * Current selected page index in detail
         * 
         *****************************************/

        /// Current selected page index in detail page
        public static void setTripCurrentSelectedPageIndex(Context context, int index) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            // Stored as an int; the getter returns 0 when unset.
            prefs.edit().putInt("trip_current_selected_page_index", index).commit();
        }

        /// Current selected page index
        public static int getTripCurrentSelectedPageIndex(Context context) {
            return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).getInt("trip_current_selected_page_index", 0);
        }

        /*****************************************
         *
         * Current previews plan id
         * 
         *****************************************/

        /// Current previews plan id
        public static void setTripPreviewsPlanId(Context context, String planId) {
            SharedPreferences prefs = context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE);
            // Overwrites any earlier preview id.
            prefs.edit().putString("trip_previews_current_plan_id", planId).commit();
        }

        /// Get Current previews plan id
        public static String getTripPreviewsPlanId(Context context) {
            return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE).getString("trip_previews_current_plan_id", "");
        }

    }

    public static class DbUpdateState {
        public static boolean hasNewVrData(Context context) {
            // Kept in the DB-update file, so clearSettings leaves these flags alone; false when
            // unset.
            return getPrefs(context, kNaviKingDBUpdatePrefsName).getBoolean("hasNewVRData", false);
        }

        public static void setHasNewVrData(Context context, boolean b) {
            // commit() keeps the write synchronous.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingDBUpdatePrefsName).edit();
            editor.putBoolean("hasNewVRData", b);
            editor.commit();
        }

        public static boolean hasNewMapData(Context context) {
            // Same file as the VR flag; false when unset.
            return getPrefs(context, kNaviKingDBUpdatePrefsName).getBoolean("hasNewMapData", false);
        }

        public static void setHasNewMapData(Context context, boolean b) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingDBUpdatePrefsName).edit();
            editor.putBoolean("hasNewMapData", b);
            editor.commit();
        }
    }

    public static class DownloadState {
        public static void setDownloadMapElapsedTime(Context context, long elapsedRealTime) {
            // Stores the value as given; the getter returns 0 when unset.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putLong("DownloadMapElapsedTime", elapsedRealTime);
            editor.commit();
        }

        public static long getDownloadMapElapsedTime(Context context) {
            return getPrefs(context, kNaviKingPrefsName).getLong("DownloadMapElapsedTime", 0);
        }

        public static void setReconnectCount(Context context, int count) {
            // commit() writes synchronously; 0 when unset.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putInt("ReconnectCount", count);
            editor.commit();
        }

        public static int getReconnectCount(Context context) {
            return getPrefs(context, kNaviKingPrefsName).getInt("ReconnectCount", 0);
        }
    }

    public static class VehicleMark {
        public static int getVehicleMarkIndexFromQuery(Context context) {
            // Delegates to SettingEngine instead of reading any key of this class.
            return SettingEngine.VehicleRouting.getVehicleTypeIndex(context);
        }

        public static void setVehicleMarkIndex(Context context, VehicleKey key, int index) {
            // One key per vehicle type, built by vehicleMarkKey.
            String prefKey = vehicleMarkKey(key);
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putInt(prefKey, index);
            editor.commit();
        }

        public static int getVehicleMarkIndex(Context context, VehicleKey key) {
            String prefKey = vehicleMarkKey(key);
            // 0 when nothing has been stored for this vehicle key.
            return getPrefs(context, kNaviKingPrefsName).getInt(prefKey, 0);
        }

        public static void setVehicleMarkPair(Context context, int index, int vehTypeIndex) {
            // Delegates the pair to SettingEngine; nothing is written to this class's files.
            SettingEngine.VehicleRouting.setVehicleType(context, index, vehTypeIndex);
        }

        public static int getVehicleMarkPair(Context context, int index) {
            return SettingEngine.VehicleRouting.getVehicleTypeIndex(context, index);
        }

        /**
         * Appends the type index to the fixed prefix: a key whose getTypeIndex() is 2 maps to
         * "UserSelectedVehiclemarkIndex2".
         */
        static String vehicleMarkKey(VehicleKey key) {
            return useSelectedVehicleMarkIndex + key.getTypeIndex();
        }

        /**
         * A compile-time constant, so vehicleMarkKey above can use it regardless of declaration
         * order.
         */
        private static final String useSelectedVehicleMarkIndex = "UserSelectedVehiclemarkIndex";
    }

    public static class AirwaveSetup {
        /**
         * Generic boolean writer into the main file; the named setters below pass their fixed keys
         * and true.
         */
        public static void setAirwavesFlag(Context context, boolean b, String key) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean(key, b);
            editor.commit();
        }

        public static void setAirwavesSetUp(Context context) {
            setAirwavesFlag(context, true, "airwaves_has_set_up");
        }

        public static boolean isAirwavesSetUp(Context context) {
            // false until setAirwavesSetUp has stored true.
            return getPrefs(context, kNaviKingPrefsName).getBoolean("airwaves_has_set_up", false);
        }

        public static void setAirwavesVoiceSetUp(Context context) {
            setAirwavesFlag(context, true, "airwaves_voice_has_set_up");
        }

        public static boolean isAirwavesVoiceSetUp(Context context) {
            return getPrefs(context, kNaviKingPrefsName).getBoolean("airwaves_voice_has_set_up", false);
        }

        public static void setAirwavesRestored(Context context) {
            // apply() makes the value visible in memory at once and writes it in the background.
            getPrefs(context, kNaviKingPrefsName).edit().putBoolean("airwaves_has_restore", true).apply();
        }

        public static boolean isAirwavesRestored(Context context) {
            return getPrefs(context, kNaviKingPrefsName).getBoolean("airwaves_has_restore", false);
        }


        /**
         * Any nonzero airwave collapses to slot 1, so only two positions are kept: airwave 0 uses
         * "icon_location_x0"/"icon_location_y0", and airwave 5 uses the same "x1"/"y1" keys as
         * airwave 1. Both floats go in one commit.
         */
        public static void setIconLocation(Context context, int airwave, float dx, float dy){
            int value;
            if (airwave == 0){
                value = 0;
            } else {
                value = 1;
            }
            NaviSettings.getPrefs(context, kNaviKingPrefsName).edit().putFloat("icon_location_x" + value, dx).putFloat("icon_location_y" + value, dy).commit();
        }

        public static float getIconLocationX(Context context, int airwave, float defaultX){
            // Passes the x key prefix; the slot suffix is added in getIconLocation.
            return getIconLocation(context, airwave, "icon_location_x", defaultX);
        }

        public static float getIconLocationY(Context context, int airwave, float defaultY){
            return getIconLocation(context, airwave, "icon_location_y", defaultY);
        }

        /**
         * Same 0/1 slot mapping as setIconLocation; key must be "icon_location_x" or
         * "icon_location_y" for a stored value to be found, otherwise defaultValue is returned.
         */
        public static float getIconLocation(Context context, int airwave, String key, float defaultValue){
            int value;
            if (airwave == 0){
                value = 0;
            } else {
                value = 1;
            }
            return getPrefs(context, kNaviKingPrefsName).getFloat(key + value, defaultValue);
        }

        public static boolean isAirwavesGuideShown(Context context){
            // false until setAirwavesGuideShown runs; there is no way here to set it back to
            // false.
            return getPrefs(context, kNaviKingPrefsName).getBoolean("airwaves_guide_show", false);
        }

        public static void setAirwavesGuideShown(Context context){
            getPrefs(context, kNaviKingPrefsName).edit().putBoolean("airwaves_guide_show", true).apply();
        }
    }

    public static class AdActivityExpiry {

        /**
         * Per-activity keys: the prefix followed by activity.getKey(), so one prefix serves every
         * activity and each activity gets its own key.
         */
        private static String adActivityKey(String prefix, AdActivity activity) {
            return prefix + activity.getKey();
        }

        /**
         * apply() writes in the background; the in-memory value is updated immediately.
         */
        public static void setAdActivityExpired(Context context, AdActivity activity, long millis) {
            getPrefs(context, kNaviKingPrefsName)
                    .edit()
                    .putLong(adActivityKey("adActivityExpiredPrefix", activity), millis)
                    .apply();
        }

        public static long getAdActivityExpired(Context context, AdActivity activity) {
            // With no stored value the fallback comes from defaultStartTime(), computed on each
            // call.
            long defaultValue = defaultStartTime();
            return getPrefs(context, kNaviKingPrefsName)
                    .getLong(adActivityKey("adActivityExpiredPrefix", activity), defaultValue);

        }

        public static void setAdActivityStart(Context context, AdActivity activity, long millis) {
            getPrefs(context, kNaviKingPrefsName)
                    .edit()
                    .putLong(adActivityKey("adActivityStartPrefix", activity), millis)
                    .apply();
        }

        /**
         * The caller supplies the fallback here, unlike getAdActivityExpired.
         */
        public static long getAdActivityStart(Context context, AdActivity activity, long defaultValue) {
            return getPrefs(context, kNaviKingPrefsName)
                    .getLong(adActivityKey("adActivityStartPrefix", activity), defaultValue);
        }

        /**
         * Builds a fixed calendar day through Calendar.set in the default time zone and then
         * shifts it forward by eight hours with add.
         */
        public static long defaultExpiryTime() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(2017, Calendar.JANUARY, 1);
            calendar.add(Calendar.HOUR, 8);

            return calendar.getTimeInMillis();
        }

        /**
         * Private; used only as the fallback in getAdActivityExpired.
         */
        private static long defaultStartTime() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(2017, Calendar.MARCH, 31);
            calendar.add(Calendar.HOUR, 8);

            return calendar.getTimeInMillis();
        }

        /**
         * true when unset for this activity.
         */
        public static boolean isAdActivityVoicePreFix(Context context, AdActivity activity){
            String key = adActivityKey("adActivityVoicePreFixWord", activity);
            return getPrefs(context, kNaviKingPrefsName).getBoolean(key, true);
        }

        public static void setAdActivityVoicePreFix(Context context, AdActivity activity, boolean switchValue){
            String key = adActivityKey("adActivityVoicePreFixWord", activity);
            getPrefs(context, kNaviKingPrefsName).edit().putBoolean(key, switchValue).apply();
        }

        /**
         * Validity here is just the voice-prefix switch for this activity, so it is true when
         * unset.
         */
        public static boolean isValid(Context context, AdActivity activity) {
            return isAdActivityVoicePreFix(context, activity);
        }
    }

    public static class RouteListSetting {
        /**
         * apply() writes in the background.
         */
        public static void setEnabled(Context context, boolean on){
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean("highway_facilities_toggle", on);
            editor.apply();
        }

        public static boolean isEnabled(Context context){
            // true when unset.
            return getPrefs(context, kNaviKingPrefsName).getBoolean("highway_facilities_toggle", true);
        }
    }


    public static class DownloadType {
        /**
         * The download type uses the multi-process handle while the sdcard choice uses the plain
         * one; both live in the main file.
         */
        private static final String KEY_DOWNLOAD_TYPE = "selected_download_type";
        private static final String KEY_DOWNLOAD_SDCARD = "selected_download_sdcard";

        public static int getSelectedDownloadType(Context context) {
            // Falls back to defaultType, a mutable field that starts at -1.
            return getMultiProcessPrefs(context, kNaviKingPrefsName).getInt(KEY_DOWNLOAD_TYPE, defaultType);
        }

        public static void setSelectedDownloadType(Context context, int type) {
            SharedPreferences.Editor editor = getMultiProcessPrefs(context, kNaviKingPrefsName).edit();
            editor.putInt(KEY_DOWNLOAD_TYPE, type);
            editor.commit();
        }

        public static int getSelectedDownloadSdcard(Context context) {
            // Falls back to defaultSdcard, which starts at -1.
            return getPrefs(context, kNaviKingPrefsName).getInt(KEY_DOWNLOAD_SDCARD, defaultSdcard);
        }

        public static void setSelectedDownloadSdcard(Context context, int type) {
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putInt(KEY_DOWNLOAD_SDCARD, type);
            editor.commit();
        }

        /**
         * Public mutable defaults; -1 equals MODE_DEFAULT and AUTO below.
         */
        public static int defaultType = -1;
        public static int zeroValue = 0;
        public static int oneValue = 1;

        public static int defaultSdcard = -1;
        public static int zeroSdcard = 0;
        public static int oneSdcard = 1;

        // Names the callers use for the values above: download modes, then storage choices
        // (the chooser lists internal storage first, external second).
        public static final int MODE_DEFAULT = -1;
        public static final int MODE_NORMAL = 0;
        public static final int MODE_HIGH_SPEED = 1;
        public static final int AUTO = -1;
        public static final int INTERNAL = 0;
        public static final int EXTERNAL = 1;
        public static final int SDCARD_INTERNAL = INTERNAL;
        public static final int SDCARD_EXTERNAL = EXTERNAL;


        // Is Downloading MapDb
        public static boolean isDownloadingMapDb(Context context) {
            // false when unset.
            return getPrefs(context, kNaviKingPrefsName)
                    .getBoolean("isDownloadingMapDB", false);
        }

        public static void setDownloadingMapDb(Context context, boolean value) {
            // commit() keeps the flag's write synchronous.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean("isDownloadingMapDB", value);
            editor.commit();
        }
    }

    public static class NaviGuideVolume {
        private final static String KEY_NAVI_GUIDE_VOLUME = "navi_guide_volume";

        public static void setNaviGuideVolume(Context context, int volume) {
            // apply() writes in the background; the getter sees the new value at once in this
            // process.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putInt(KEY_NAVI_GUIDE_VOLUME, volume);
            editor.apply();
        }

        public static int getNaviGuideVolume(Context context) {
            // 10 when no volume has been stored.
            return getPrefs(context, kNaviKingPrefsName).getInt(KEY_NAVI_GUIDE_VOLUME, 10);
        }
    }

    /**
     * Used to get preference by given context
     * @param context to get preference
     * @param name of preference
     * @return preference
     */
    public static SharedPreferences getPrefs(Context context, String name) {
        // MODE_PRIVATE limits the file to this app; the platform keeps one instance per file name,
        // so repeated calls return the same cached object.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getMultiProcessPrefs(Context context, String name) {
        // MODE_MULTI_PROCESS makes the platform re-check the file on disk when
        // getSharedPreferences is called, so values written by another process are seen on the
        // next lookup rather than through an instance already held.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static void setEngineHasBind(Context context, boolean hasBind) {
        // Written through the multi-process handle so another process that looks the file up again
        // sees the new flag.
        SharedPreferences.Editor editor = NaviSettings.getMultiProcessPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean("EngineHasBind", hasBind);
        editor.commit();
    }

    public static void setEnginePid(Context context, int pid) {
        // Stored via the multi-process handle for the same reason as the bind flag.
        SharedPreferences.Editor editor = NaviSettings.getMultiProcessPrefs(context, kNaviKingPrefsName).edit();
        editor.putInt("EnginePid", pid);
        editor.commit();
    }

    public static void resetEnginePid(Context context) {
        // -1 is also the getter's default, so a reset pid reads the same as one never stored.
        setEnginePid(context, -1);
    }

    public static int getEnginePid(Context context) {
        // -1 when no pid is stored or after resetEnginePid.
        return NaviSettings.getMultiProcessPrefs(context, kNaviKingPrefsName)
                .getInt("EnginePid", -1);
    }

    public static void setBluetoothReceiver(Context context, boolean set) {
        // Main settings file; false when unset.
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean("setBluetoothReceiver", set);
        editor.commit();
    }

    public static boolean isBluetoothReceiver(Context context) {
        return NaviSettings.getPrefs(context, kNaviKingPrefsName)
                .getBoolean("setBluetoothReceiver", false);
    }

    public static void setFirstUseVrHelp(Context context, Boolean isFirstUseVrHelp) {
        // The Boolean is unboxed by putBoolean.
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean("firstusevrhelp", isFirstUseVrHelp);
        editor.commit();
    }

    public static boolean isFirstUseVrHelp(Context context) {
        // false when unset.
        return NaviSettings.getPrefs(context, kNaviKingPrefsName)
                .getBoolean("firstusevrhelp", false);
    }

    public static void setVrIntroduceShown(Context context, Boolean show) {
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean("showvrintroduce", show);
        editor.commit();
    }

    public static boolean isVrIntroduceShown(Context context) {
        // true when unset.
        return NaviSettings.getPrefs(context, kNaviKingPrefsName)
                .getBoolean("showvrintroduce", true);
    }

    public static void setFirstUseFav(Context context, int num) {
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, kNaviKingPrefsName).edit();
        editor.putInt("FirstUseFav", num);
        editor.commit();
    }

    /**
     * 0 when unset.
     */
    public static int getFirstUseFav(Context context) {
        return NaviSettings.getPrefs(context, kNaviKingPrefsName)
                .getInt("FirstUseFav", 0);
    }

    public static void setFavSortType(Context context, int type) {
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, kNaviKingPrefsName).edit();
        editor.putInt("FavSortType", type);
        editor.commit();
    }

    public static int getFavSortType(Context context) {
        // 0 when no sort type has been stored.
        return NaviSettings.getPrefs(context, kNaviKingPrefsName)
                .getInt("FavSortType", 0);
    }

    /**
     * isPoi picks one of two keys, so the POI and address flags are kept apart; both start out as
     * useDefaultFirstTime when unset.
     */
    public static void setFirstTimeUseSearch(Context context, boolean isPoi, boolean toggle) {
        final SharedPreferences.Editor editor = NaviSettings.getPrefs(context, kNaviKingPrefsName).edit();
        if (isPoi) {
            editor.putBoolean("FirstTimeUsePoilSearch", toggle);
        } else {
            editor.putBoolean("FirstTimeUseAddressSearch", toggle);
        }
        editor.commit();
    }

    public static boolean isFirstTimeUseSearch(Context context, boolean isPoi) {
        final SharedPreferences prefs = NaviSettings.getPrefs(context, kNaviKingPrefsName);
        // Reads the key matching isPoi, with useDefaultFirstTime as fallback.
        if (isPoi) {
            return prefs.getBoolean("FirstTimeUsePoilSearch", useDefaultFirstTime);
        } else {
            return prefs.getBoolean("FirstTimeUseAddressSearch", useDefaultFirstTime);
        }
    }

    /**
     * Default-preference handle for the no-Context getters below; null until initDefaultPrefs
     * runs, directly or through a Context overload, and those getters throw NullPointerException
     * if called earlier.
     */
    public static SharedPreferences settingsPrefs;
    /**
     * Fallback for both first-time search flags; public and mutable, so it can be changed before
     * the first read.
     */
    public static boolean useDefaultFirstTime = true;
    /**
     * Fallback for isSearchInputIsSystem; false unless assigned before the read.
     */
    public static boolean searchInputSystemDefault;
    /**
     * One editor created in initDefaultPrefs and reused by every no-Context setter; each commit
     * writes what has been put since the previous commit.
     */
    private static SharedPreferences.Editor settingsEditor;


    public static void setMapUpdateCheck(Context context, Boolean check) {
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean("MapUpdateCheck", check);
        editor.commit();
    }

    public static Boolean getMapUpdateCheck(Context context) {
        // Returns a boxed Boolean; true when unset.
        return NaviSettings.getPrefs(context, kNaviKingPrefsName)
                .getBoolean("MapUpdateCheck", true);
    }

    public static void setVersionUpdateSearch(Context context, String date) {
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, kNaviKingPrefsName).edit();
        editor.putString("VersionUpdateSearch", date);
        editor.commit();
    }

    public static String getVersionUpdateSearch(Context context) {
        // null when no value has been stored.
        return NaviSettings.getPrefs(context, kNaviKingPrefsName)
                .getString("VersionUpdateSearch", null);
    }

    public static void setFirstUsePoleId(Context context, boolean isFirst) {
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean("FirstUsePoleIDv2", isFirst);
        editor.commit();
    }

    public static boolean isFirstUsePoleId(Context context) {
        // true until setFirstUsePoleId stores a value.
        return NaviSettings.getPrefs(context, kNaviKingPrefsName)
                .getBoolean("FirstUsePoleIDv2", true);
    }

    public static void setLocationSearchSelTag(Context context, String tag) {
        SharedPreferences.Editor editor = NaviSettings.getPrefs(context, kNaviKingPrefsName).edit();
        editor.putString("LocationSearchSelTag", tag);
        editor.commit();
    }

    public static String getLocationSearchSelTag(Context context) {
        // Falls back to the "tab_wgs84deg" tag when unset.
        return NaviSettings.getPrefs(context, kNaviKingPrefsName)
                .getString("LocationSearchSelTag", "tab_wgs84deg");
    }

    public static void setHomeLocation(Context context, int type, String address, String name, String region, int longitude, int latitude, int roadId) {
        // All seven values go in one commit, so a reader never sees part of a new location mixed
        // with the old one.
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putInt("SetHomeLocationType", type);
        editor.putString("SetHomeLocationAddr", address);
        editor.putString("SetHomeLocationRegion", region);
        editor.putString("SetHomeLocationName", name);
        editor.putInt("SetHomeLocationLon", longitude);
        editor.putInt("SetHomeLocationlat", latitude);
        editor.putInt("SetHomeRoadId", roadId);
        editor.commit();
    }

    public static HomeShortcutInfo getHomeLocation(Context context) {

        HomeShortcutInfo info = new HomeShortcutInfo();

        SharedPreferences prefs = getPrefs(context, kNaviKingPrefsName);
        // Unset fields come back as type -1, empty strings and zeros.
        info.type = prefs.getInt("SetHomeLocationType", -1);
        info.address = prefs.getString("SetHomeLocationAddr", "");
        info.region = prefs.getString("SetHomeLocationRegion", "");
        info.name = prefs.getString("SetHomeLocationName", "");
        info.longitude = prefs.getInt("SetHomeLocationLon", 0);
        info.latitude = prefs.getInt("SetHomeLocationlat", 0);
        info.roadId = prefs.getInt("SetHomeRoadId", 0);

        return info;
    }

    public static void setOfficeLocation(Context context, int type, String address, String name, String region, int longitude, int latitude, int roadId) {
        // Same scheme as the home location but under the "SetOffice" keys, so the two never
        // overwrite each other.
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putInt("SetOfficeLocationType", type);
        editor.putString("SetOfficeLocationAddr", address);
        editor.putString("SetOfficeLocationRegion", region);
        editor.putString("SetOfficeLocationName", name);
        editor.putInt("SetOfficeLocationLon", longitude);
        editor.putInt("SetOfficeLocationlat", latitude);
        editor.putInt("SetOfficeRoadId", roadId);
        editor.commit();
    }

    public static HomeShortcutInfo getOfficeLocation(Context context) {
        HomeShortcutInfo info = new HomeShortcutInfo();

        SharedPreferences prefs = getPrefs(context, kNaviKingPrefsName);
        // type -1 and zero coordinates when no office location has been stored.
        info.type = prefs.getInt("SetOfficeLocationType", -1);
        info.address = prefs.getString("SetOfficeLocationAddr", "");
        info.region = prefs.getString("SetOfficeLocationRegion", "");
        info.name = prefs.getString("SetOfficeLocationName", "");
        info.longitude = prefs.getInt("SetOfficeLocationLon", 0);
        info.latitude = prefs.getInt("SetOfficeLocationlat", 0);
        info.roadId = prefs.getInt("SetOfficeRoadId", 0);

        return info;
    }

    public static String getUploadHomeOfficeRawData(Context context) {
        // "" when no raw data has been stored.
        return getPrefs(context, kNaviKingPrefsName).getString("upload_home_and_office_raw_data", "");
    }

    public static void setUploadHomeOfficeRawData(Context context, String rawData) {
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putString("upload_home_and_office_raw_data", rawData);
        editor.commit();
    }

    public static String getUploadSettingsValuesRawData(Context context) {
        // Own key, so it is independent of the home-and-office raw data.
        return getPrefs(context, kNaviKingPrefsName).getString("upload_settings_values_raw_data", "");
    }

    public static void setUploadSettingsValuesRawData(Context context, String rawData) {
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putString("upload_settings_values_raw_data", rawData);
        editor.commit();
    }

    public static void setPhoneSearchKey(Context context, String key) {
        // commit() writes synchronously.
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putString("SetPhoneSearchKey", key);
        editor.commit();
    }

    public static String getPhoneSearchKey(Context context) {
        return getPrefs(context, kNaviKingPrefsName).getString("SetPhoneSearchKey", "");
    }

    public static boolean isDeclareScreenShown(Context context){
        // false when unset; the key constant is defined near the end of the class.
        return getPrefs(context, kNaviKingPrefsName).getBoolean(declareScreenKey, false);
    }

    public static void setDeclareScreenShown(Context context, boolean isShown){
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean(declareScreenKey, isShown);
        editor.commit();
    }

    public static boolean isDatabaseCheckScreenShown(Context context){
        return getPrefs(context, kNaviKingPrefsName).getBoolean(databaseCheckScreenKey, false);
    }

    public static void setDatabaseCheckScreenShown(Context context, boolean isShown){
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean(databaseCheckScreenKey, isShown);
        editor.commit();
    }

    public static boolean isShowRegisterFirstUse(Context context){
        // true when unset.
        return getPrefs(context, kNaviKingPrefsName).getBoolean(showRegisterFirstUseKey, true);
    }

    public static void setShowRegisterFirstUse(Context context, boolean showRegister){
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean(showRegisterFirstUseKey, showRegister);
        editor.commit();
    }

    public static boolean isShowRegisterEveryStart(Context context){
        // true when unset, like the first-use flag.
        return getPrefs(context, kNaviKingPrefsName).getBoolean(showRegisterEveryStartKey, true);
    }

    public static void setShowRegisterEveryStart(Context context, boolean showRegister) {
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean(showRegisterEveryStartKey, showRegister);
        editor.commit();
    }

    public static boolean isSelectedCheckboxRegister(Context context){
        // The key ends in the app's version code, so the flag is per version: if getVersionCode
        // returns 57 the key is the prefix plus "57", and after a version change the flag reads
        // false again until set.
        String key = selectedCheckboxKeyPrefix + AppUtils.getVersionCode(context);
        return getPrefs(context, kNaviKingPrefsName).getBoolean(key, false);
    }

    public static void setSelectedCheckboxRegister(Context context, boolean selected) {
        // Builds the key the same way as the getter, so a value written here is read only under
        // the same version code.
        String key = selectedCheckboxKeyPrefix + AppUtils.getVersionCode(context);
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean(key, selected);
        editor.commit();
    }

    public static int getRemainMode(Context context){
        // 0 when no mode has been stored.
        return getPrefs(context, kNaviKingPrefsName).getInt("NaviTripInfoPanelMode", 0);
    }

    public static void setRemainMode(Context context, int mode) {
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putInt("NaviTripInfoPanelMode", mode);
        editor.commit();
    }

    public static boolean isNaviTripAttractionsTeachingPage(Context context){
        // false when unset.
        return getPrefs(context, kNaviKingPrefsName).getBoolean("NaviTripAttractionsTeachingPage", false);
    }

    public static void setNaviTripAttractionsTeachingPage(Context context, boolean isOpen) {
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean("NaviTripAttractionsTeachingPage", isOpen);
        editor.commit();
    }

    public static boolean isRecoverySettingsSuccess(Context context){
        // Reads the same key with the same true default as isRecoverySettingsSuccessFlag; the two
        // are interchangeable.
        return getPrefs(context, kNaviKingPrefsName).getBoolean(recoverySettingsSuccessKey, true);
    }

    public static void setRecoverySettingsSuccess(Context context, boolean success){
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean(recoverySettingsSuccessKey, success);
        editor.commit();
    }

    public static boolean isRecoverySettingsSuccessFlag(Context context){
        return getPrefs(context, kNaviKingPrefsName).getBoolean(recoverySettingsSuccessKey, true);
    }

    public static void setRecoveryHomeOfficeSuccess(Context context, boolean success){
        // Own key, separate from the settings-recovery flag.
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.putBoolean(recoveryHomeOfficeSuccessKey, success);
        editor.commit();
    }

    public static void setRecordGpsLog(Context context, boolean record){
        // Chained edit and commit on the main settings file.
        context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("recordGpsLog", record)
                .commit();
    }

    public static boolean isRecordGpsLog(Context context){
        // true when unset.
        return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE)
                .getBoolean("recordGpsLog", true);
    }

    public static void setBackgroundReceiveGpsSignal(Context context, boolean receive){
        context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("androidBackgroundReceiveGpsSignal", receive)
                .commit();
    }

    public static boolean isBackgroundReceiveGpsSignal(Context context){
        // true when unset.
        return context.getSharedPreferences(kNaviKingPrefsName, Context.MODE_PRIVATE)
                .getBoolean("androidBackgroundReceiveGpsSignal", true);
    }

    public static void clearSettings(Context context){
        // Wipes only the main settings file; the register, registration-data, DB-update, auth and
        // default preferences keep their values.
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
        editor.clear();
        editor.commit();
    }

    public static void setCheckCouponTime(Context context,String date){
        // Stores the text as given; the getter falls back to a fixed date string when unset.
        SharedPreferences prefs = NaviSettings.getPrefs(context, kNaviKingPrefsName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CHECK_COUPON_TIME,date);
        editor.commit();
    }

    public static String getCheckCouponTime(Context context){
        SharedPreferences prefs = NaviSettings.getPrefs(context, kNaviKingPrefsName);
        // Returns the fixed fallback string when nothing has been stored.
        return prefs.getString(CHECK_COUPON_TIME, "2014-06-01");
    }

    public static String getDownloadApkPath(Context context) {
        // null when no path has been stored.
        return getPrefs(context, kNaviKingPrefsName).getString(PREF_DOWNLOAD_APK_PATH, null);
    }

    private static final String PREF_DOWNLOAD_APK_PATH = "PREF_DOWNLOAD_APK_PATH";

    public static void setPurchaseVrHaveBuy(Context context, Boolean haveBuy) {
        // Purchase records live in the registration-data file, so clearSettings does not remove
        // them.
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegistrationDataPrefName).edit();
        editor.putBoolean("purchasevrhavebuy", haveBuy);
        editor.commit();
    }

    public static boolean isPurchaseVrHaveBuy(Context context) {
        // false when unset.
        return getPrefs(context, kNaviKingRegistrationDataPrefName).getBoolean("purchasevrhavebuy", false);
    }

    public static void setPurchaseVrTransactionId(Context context, String transactionId) {
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegistrationDataPrefName).edit();
        editor.putString("purchasevrtransactionid", transactionId);
        editor.commit();
    }

    public static String getPurchaseVrTransactionId(Context context) {
        // "" when no transaction id has been stored.
        return getPrefs(context, kNaviKingRegistrationDataPrefName).getString("purchasevrtransactionid", "");
    }

    public static void setPurchaseVrTransactionReceipt(Context context, String receipt) {
        SharedPreferences.Editor editor = getPrefs(context, kNaviKingRegistrationDataPrefName).edit();
        editor.putString("purchasevrtransactionreceipt", receipt);
        editor.commit();
    }

    public static String getPurchaseVrTransactionReceipt(Context context) {
        // "" when no receipt has been stored.
        return getPrefs(context, kNaviKingRegistrationDataPrefName).getString("purchasevrtransactionreceipt", "");
    }

    // The methods below work on the default shared preferences set here.
    public static void initDefaultPrefs(SharedPreferences prefs) {
        // Keeps the handle and creates the single shared editor that every no-Context setter uses;
        // calling it again replaces both.
        NaviSettings.settingsPrefs = prefs;
        settingsEditor = prefs.edit();
    }

    public static void setMediaPlayerTypeSwitch(Context context, boolean on) {
        // Lazy setup keyed on the editor; the one-argument overload below has no such check and
        // needs setup to have happened already.
        if (settingsEditor == null) {
            initDefaultPrefs(PreferenceManager.getDefaultSharedPreferences(context));
        }
        settingsEditor.putBoolean("androidMediaPlayerTypeSwitch", on).commit();
    }

    public static void setMediaPlayerTypeSwitch(boolean on) {
        // Needs initDefaultPrefs or the Context overload to have run first, since settingsEditor
        // is null before that.
        settingsEditor.putBoolean("androidMediaPlayerTypeSwitch", on).commit();
    }

    public static boolean isMediaPlayerTypeSwitch(Context context) {
        // Checks settingsPrefs rather than the editor; initDefaultPrefs sets both together, so
        // either check covers both.
        if (settingsPrefs == null) {
            initDefaultPrefs(PreferenceManager.getDefaultSharedPreferences(context));
        }
        return settingsPrefs.getBoolean("androidMediaPlayerTypeSwitch", true);
    }

    public static void setOtherMediaVolumeLow(boolean low) {
        // Uses the shared editor; throws if default preferences were never set up.
        settingsEditor.putBoolean("setOtherMediaVolumeLow", low).commit();
    }

    public static boolean isOtherMediaVolumeLow() {
        // true when unset.
        return settingsPrefs.getBoolean("setOtherMediaVolumeLow", true);
    }

    public static boolean isShowTmcView() {
        // The display getters in this run all read settingsPrefs; each defaults to true except
        // where noted.
        return settingsPrefs.getBoolean("showTMCView", true);
    }

    public static boolean isShowCctvView() {
        return settingsPrefs.getBoolean("showCCTVView", true);
    }

    public static boolean isShowRouteTraffic() {
        return settingsPrefs.getBoolean("showRouteTraffic", true);
    }

    public static boolean isShowComplexSimView() {
        return settingsPrefs.getBoolean("showComplexSimView", true);
    }

    public static boolean isShowComplexRoadView() {
        return settingsPrefs.getBoolean("showComplexRoadView", true);
    }

    public static boolean isShowCameraFixedView() {
        // Key carries a "2" suffix; setShowCameraFixedView writes the same key.
        return settingsPrefs.getBoolean("showCameraFixedView2", true);
    }

    public static boolean isShowCameraMobileView() {
        // Unlike the other camera views, this one defaults to false.
        return settingsPrefs.getBoolean("showCameraMobileView", false);
    }

    public static boolean isShowCameraDistanceView() {
        return settingsPrefs.getBoolean("showCameraDistanceView", true);
    }

    public static boolean isShowCameraRedLightFailingView() {
        return settingsPrefs.getBoolean("showCameraRedLightfailingView", true);
    }

    public static boolean isShowCameraSectionView() {
        return settingsPrefs.getBoolean("showCameraSectionView", true);
    }

    public static int getShowRoadLimitRingType() {
        // Reads "showRoadLimitRingType", a different key from the showRoadLimitRuleRingType pair
        // below; both default to 2.
        return settingsPrefs.getInt("showRoadLimitRingType", 2);
    }

    public static boolean isShowNationalBuildingView() {
        return settingsPrefs.getBoolean("showNationalBuildingView", true);
    }

    public static boolean isDestinationLineView() {
        return settingsPrefs.getBoolean("destinationLineView", true);
    }

    public static void putSettingBoolean(String key, boolean value) {
        // Generic writer for any boolean key in the default preferences through the shared editor.
        settingsEditor.putBoolean(key, value).commit();
    }

    public static void setShowCameraFixedView(boolean show) {
        // Writes the "2"-suffixed key read by isShowCameraFixedView.
        settingsEditor.putBoolean("showCameraFixedView2", show).commit();
    }

    public static void setShowCameraMobileView(boolean show) {
        settingsEditor.putBoolean("showCameraMobileView", show).commit();
    }

    public static void setShowCameraDistanceView(boolean show) {
        settingsEditor.putBoolean("showCameraDistanceView", show).commit();
    }

    public static void setShowCameraRedLightFailingView(boolean show) {
        // Key spelling "showCameraRedLightfailingView" must match the getter's exactly.
        settingsEditor.putBoolean("showCameraRedLightfailingView", show).commit();
    }

    public static void setShowCameraSectionView(boolean show) {
        settingsEditor.putBoolean("showCameraSectionView", show).commit();
    }

    public static void setShowRoadLimitRuleRingType(int type) {
        // Paired with getShowRoadLimitRuleRingType, not with getShowRoadLimitRingType.
        settingsEditor.putInt("showRoadLimitRuleRingType", type).commit();
    }

    public static int getShowRoadLimitRuleRingType() {
        // 2 when unset.
        return settingsPrefs.getInt("showRoadLimitRuleRingType", 2);
    }

    public static void setShowCityModel(boolean show) {
        // Key "showCitymodel" is shared with isShowCityModel.
        settingsEditor.putBoolean("showCitymodel", show).commit();
    }

    public static boolean isShowCityModel() {
        return settingsPrefs.getBoolean("showCitymodel", true);
    }

    public static void setShowLandMark(boolean show) {
        settingsEditor.putBoolean("showLandMark", show).commit();
    }

    public static boolean isShowLandMark() {
        return settingsPrefs.getBoolean("showLandMark", true);
    }

    public static void setDisplayGovernment(boolean display) {
        // The display-category flags below each have their own key and default to true.
        settingsEditor.putBoolean("displayGovernment", display).commit();
    }

    public static boolean isDisplayGovernment() {
        return settingsPrefs.getBoolean("displayGovernment", true);
    }

    public static void setDisplayFinance(boolean display) {
        settingsEditor.putBoolean("displayFinance", display).commit();
    }

    public static boolean isDisplayFinance() {
        return settingsPrefs.getBoolean("displayFinance", true);
    }

    public static void setDisplayEducation(boolean display) {
        settingsEditor.putBoolean("displayEducation", display).commit();
    }

    public static boolean isDisplayEducation() {
        return settingsPrefs.getBoolean("displayEducation", true);
    }

    public static void setDisplayFood(boolean display) {
        settingsEditor.putBoolean("displayFood", display).commit();
    }

    public static boolean isDisplayFood() {
        return settingsPrefs.getBoolean("displayFood", true);
    }

    public static void setDisplayTransit(boolean display) {
        settingsEditor.putBoolean("displayTransit", display).commit();
    }

    public static boolean isDisplayTransit() {
        return settingsPrefs.getBoolean("displayTransit", true);
    }

    public static void setDisplayGasStation(boolean display) {
        settingsEditor.putBoolean("displayGasStation", display).commit();
    }

    public static boolean isDisplayGasStation() {
        return settingsPrefs.getBoolean("displayGasStation", true);
    }

    public static void setDisplayParking(boolean display) {
        settingsEditor.putBoolean("displayParking", display).commit();
    }

    public static boolean isDisplayParking() {
        return settingsPrefs.getBoolean("displayParking", true);
    }

    public static void setDisplayOtherCarService(boolean display) {
        settingsEditor.putBoolean("displayOtherCarService", display).commit();
    }

    public static boolean isDisplayOtherCarService() {
        return settingsPrefs.getBoolean("displayOtherCarService", true);
    }

    public static void setDisplayShopping(boolean display) {
        settingsEditor.putBoolean("displayShopping", display).commit();
    }

    public static boolean isDisplayShopping() {
        return settingsPrefs.getBoolean("displayShopping", true);
    }

    public static void setDisplayMedicalService(boolean display) {
        settingsEditor.putBoolean("displayMedicalService", display).commit();
    }

    public static boolean isDisplayMedicalService() {
        return settingsPrefs.getBoolean("displayMedicalService", true);
    }

    public static void setDisplayTravel(boolean display) {
        settingsEditor.putBoolean("displayTravel", display).commit();
    }

    public static boolean isDisplayTravel() {
        return settingsPrefs.getBoolean("displayTravel", true);
    }

    public static void setDisplayOthers(boolean display) {
        settingsEditor.putBoolean("displayOthers", display).commit();
    }

    public static boolean isDisplayOthers() {
        return settingsPrefs.getBoolean("displayOthers", true);
    }

    public static void setNaviColorType(int type) {
        // Shared editor; commit() writes synchronously.
        settingsEditor.putInt("naviColorType", type).commit();
    }

    public static int getNaviColorType() {
        // 2 when unset.
        return settingsPrefs.getInt("naviColorType", 2);
    }

    public static void putSettingInt(String key, int value) {
        // Generic int writer into the default preferences.
        settingsEditor.putInt(key, value).commit();
    }

    public static int getSettingInt(String key) {
        // 0 for any key without a stored int.
        return settingsPrefs.getInt(key, 0);
    }

    public static void putSettingString(String key, String value) {
        // Generic string writer into the default preferences.
        settingsEditor.putString(key, value).commit();
    }

    public static String getSettingString(Context context, String key) {
        // For any key without a stored value, returns the routing-mode vehicle-type default string
        // from resources; the Context is needed only for that lookup.
        return settingsPrefs.getString(key, context.getString(R.string.default_setting_value_routing_mode_vehicle_type));
    }

    public static void setSettingBoolean(String key, boolean value) {
        settingsEditor.putBoolean(key, value).commit();
    }

    public static boolean getSettingBoolean(String key) {
        // false for any key without a stored boolean.
        return settingsPrefs.getBoolean(key, false);
    }

    public static double getLastLocationLat(Context context) {
        // Stored as text in the registration-data file; when unset the fixed default string is
        // parsed, and a stored value that does not parse, such as "abc", yields 0.0.
        String string = getPrefs(context, kNaviKingRegistrationDataPrefName).getString("preflastlocationlat", "25.02696");
        double doubleValue;
        try {
            doubleValue = Double.valueOf(string);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            doubleValue = 0.0;
        }
        return doubleValue;
    }

    public static double getLastLocationLon(Context context) {
        // Same parsing and 0.0 fallback as getLastLocationLat, with its own default string.
        String string = getPrefs(context, kNaviKingRegistrationDataPrefName).getString("preflastlocationlon", "121.52252");
        double doubleValue;
        try {
            doubleValue = Double.valueOf(string);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            doubleValue = 0.0;
        }
        return doubleValue;
    }

    /**
     * Stored key names: changing any of these strings orphans the values saved under the old name.
     */
    static String remainDayKey = "StdRemianDay";
    /**
     * Prefix for the WebCachePoi keys; each cached entry's key starts with it.
     */
    static String webCachePoiPrefix = "WebCachePOI_";
    static String declareScreenKey = "DeclareScreen";
    static String databaseCheckScreenKey = "n3DatabaseCheckScreen";
    static String showRegisterFirstUseKey = "ShowRegisterMemeberWhenFirstTimeUse";
    static String showRegisterEveryStartKey = "ShowRegisterMemberWhenStratAppEverytime";
    /**
     * Prefix for the per-version register checkbox key; the version code is appended at each use.
     */
    static String selectedCheckboxKeyPrefix = "SelectedCheckbokInRegisterMemberEveryteimV";
    static String recoverySettingsSuccessKey = "recovery_settings_valuse_success";
    static String recoveryHomeOfficeSuccessKey = "recovery_home_and_office_success";

    public static class SystemLocation {
        public static int getSystemLocationIndex(Context context) {
            SharedPreferences prefs = getPrefs(context, kNaviKingPrefsName);
            // Stores an enum ordinal, so reordering the LocationSource.SystemLocationType
            // constants changes which type a stored number means; unset returns SYSTEM's ordinal.
            return prefs.getInt("systemLocationIndex", LocationSource.SystemLocationType.SYSTEM.ordinal());
        }

        public static void setSystemLocationIndex(Context context, LocationSource.SystemLocationType sys) {
            SharedPreferences prefs = getPrefs(context, kNaviKingPrefsName);
            SharedPreferences.Editor editor = prefs.edit();
            // Writes the ordinal, the same form the getter reads back.
            editor.putInt("systemLocationIndex", sys.ordinal());
            editor.commit();
        }
    }

    public static class EqualizerSupport {
        public static void setEqualizerSupport(Context context, int supportFlag){
            // Stored as an int flag; the getter returns -1 when unset.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putInt("support_equalizer", supportFlag);
            editor.commit();
        }

        public static int getEqualizerSupport(Context context){
            // -1 when no support flag has been stored.
            return getPrefs(context, kNaviKingPrefsName).getInt("support_equalizer", -1);
        }
    }

    public static class VrBeepSound {
        public static void setVrBeepSoundType(Context ctx, int soundType){
            // commit() keeps the write synchronous.
            SharedPreferences.Editor editor = getPrefs(ctx, kNaviKingPrefsName).edit();
            editor.putInt("vr_beep_sound_type", soundType);
            editor.commit();
        }

        public static int getVrBeepSoundType(Context ctx){
            // 0 when no sound type has been stored.
            return getPrefs(ctx, kNaviKingPrefsName).getInt("vr_beep_sound_type", 0);
        }
    }

    public static class CrackCheck {
        public static void setNeedCheckCrackOnce(Context context, boolean needCheck, String abc) {
            // abc is put in front of the fixed suffix, so each distinct abc has its own flag; abc
            // "x" uses "xneed_check_crack_once".
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean(abc + "need_check_crack_once", needCheck);
            editor.commit();
        }

        public static boolean needCheckCrackOnce(Context context, String abc){
            // true when unset for this abc.
            return getPrefs(context, kNaviKingPrefsName).getBoolean(abc + "need_check_crack_once", true);
        }
    }

    public static class AirwaveTheme {
        public static void setAirwaveThemeOpen(Context context, boolean open) {
            // apply() writes in the background; the getter in this process sees the value at once.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean("airwaves20171127_theme_open", open);
            editor.apply();
        }

        public static boolean isAirwaveThemeOpen(Context context) {
            // true when unset.
            return getPrefs(context, kNaviKingPrefsName).getBoolean("airwaves20171127_theme_open", true);
        }

        /// If we set new theme, we should recreate home screen to change.
        public static void setAirwaveThemeHomeRecreate(Context context, boolean setRecreate) {
            // apply() writes the flag in the background.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean("airwaves20171127_theme_home_need_recreate_to_change", setRecreate);
            editor.apply();
        }

        public static void setNewFeatureDialogShown(Context context, boolean shown) {
            // Key and getter use the same literal; apply() is used for the write.
            SharedPreferences.Editor editor = getPrefs(context, kNaviKingPrefsName).edit();
            editor.putBoolean("ad_show_new_feature_dialog_201711127", shown);
            editor.apply();
        }

        public static boolean isNewFeatureDialogShown(Context context) {
            // true when unset.
            return getPrefs(context, kNaviKingPrefsName).getBoolean("ad_show_new_feature_dialog_201711127", true);
        }
    }

    /** The default preferences the settings screens listen to; set by initPrefs. */
    public static SharedPreferences prefs;

    /**
     * Only stores the reference in prefs; it does not touch settingsPrefs or settingsEditor, which
     * initDefaultPrefs sets.
     */
    public static void initPrefs(SharedPreferences sharedPreferences) {
        prefs = sharedPreferences;
    }

    /** The home screen's status badge while navigating offline or in demo; on unless turned off. */
    public static boolean isBadgeIconEnabled(Context context) {
        // Read from the main settings file, not from the prefs field above.
        return getPrefs(context, kNaviKingPrefsName).getBoolean("BadgeIconEnabled", true);
    }

    public static void setBadgeIconEnabled(Context context, boolean enabled) {
        // apply() updates memory at once and writes to disk in the background.
        getPrefs(context, kNaviKingPrefsName).edit().putBoolean("BadgeIconEnabled", enabled).apply();
    }
}
