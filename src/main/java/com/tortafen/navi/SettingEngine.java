/*
 * Stores navigation settings in the app's default SharedPreferences and pushes them into the
 * native map and sound engine. One static SharedPreferences instance is created lazily by
 * getPrefs, init or getEditor and is shared by every nested group. Many getters read that instance
 * directly, so one of those three must run before them. Most groups pair save methods, which only
 * commit a key, with apply or set methods that call EngineApi or EvvovoApi; a few methods do both.
 * applyAllSettings walks the groups and replays stored values, or defaults for missing keys, into
 * the engine, running voice language and TTS tonic on a background thread. restoreSettings clears
 * every stored value first and then runs it.
 */
package com.tortafen.navi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.navi.callbacks.VehicleTable;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.DisplayCategories;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.MapIconParser;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.geo.GpsLogRecorder;
import com.tortafen.utility.prefs.AirwavesAdManager;
import com.tortafen.utility.sound.SoundHelper;

import java.util.concurrent.Executors;

import kr.co.evvovo.engine.evvovo_api;

public class SettingEngine {
    /**
     * Cached default preferences. It stays null until getPrefs, init or getEditor first runs, and
     * the Context passed on that first call is the one used to obtain it.
     */
    protected static SharedPreferences prefs;
    public static final boolean debugLog = DebugLog.isDebugEnabled();
    /**
     * Copies the debug switch once when the class loads; log checks this copy.
     */
    private static final boolean logEnabled = debugLog;

    /**
     * Writes only when debug logging is on. Callers still build the message string in either case,
     * so any argument with side effects, such as an engine query, runs even with logging off.
     */
    public static void log(String message) {
        if (logEnabled) {
            DebugLog.logDebug(SettingEngine.class.getSimpleName(), message);
        }
    }


    /**
     * Small flags that never reach the engine; the save methods go through getEditor, which loads
     * the cache on demand.
     */
    public static class MiscSettings {

        public static String upgradeRTLKey = "upgradeRTL";
        public static String iOSMediaPlayerTypeKey = "iOSMediaPlayerType";

        /**
         * Loads the cache if needed, then reads the flag with default false.
         */
        public static boolean isUpgradeRTL(Context context) {
            init(context);
            boolean value = SettingEngine.prefs.getBoolean(upgradeRTLKey, false);
            return value;
        }


        public static void saveUpgradeRTL(Context context, boolean isUpgrade) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(upgradeRTLKey, isUpgrade);
            ed.commit();
        }


        /**
         * Reads the cache directly with default true, under a literal key, so the preferences must
         * already have been loaded by another call.
         */
        public static boolean isNaviInBackground() {
            return (SettingEngine.prefs.getBoolean("naviInBackground", true));
        }


        /**
         * Only persists the flag; nothing in this class reads iOSMediaPlayerTypeKey back.
         */
        public static void saveIosMediaPlayerType(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(iOSMediaPlayerTypeKey, value);
            ed.commit();
        }
    }


    public static class VehicleRouting {

        /**
         * Same as slot 0, which reads the plain vehicleType key.
         */
        public static int getVehicleTypeIndex(Context context) {
            return getVehicleTypeIndex(context, 0);
        }

        /**
         * Vehicles are stored by display name, not by position: index 1 to 3 selects vehicleType1
         * to vehicleType3 and any other index the plain key. The stored name is matched against
         * the current default name list and its position is returned. With nothing stored, the
         * default is vNames[0], which gives 0.
         */
        public static int getVehicleTypeIndex(Context context, int index) {
            getPrefs(context);
            int result = 0;
            try {
                String key = "vehicleType";
                switch (index) {
                    case 1: {
                        key = "vehicleType1";
                    }
                    break;
                    case 2: {
                        key = "vehicleType2";
                    }
                    break;
                    case 3: {
                        key = "vehicleType3";
                    }
                    break;
                }
                String[] vNames = VehicleTable.getDefaultVehicleNames(context);
                String value = SettingEngine.prefs.getString(key, vNames[0]);

                // There is no break, so if a name appears twice the last position wins. A stored
                // name missing from the list leaves result at 0.
                for (int i = 0; i < vNames.length; i++) {
                    if (vNames[i].toString().equals(value))
                        result = i;
                }

            } catch (Exception e) {
                // Any failure, such as an empty name list, is printed and falls back to position
                // 0.
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Inverse of getVehicleTypeIndex: stores the name at position value under the key chosen
         * by index. value must be a valid position in the default name list, since the array
         * access below is not guarded.
         */
        public static void setVehicleType(Context context, int index, int value) {
            String key = "vehicleType";
            switch (index) {
                case 1: {
                    key = "vehicleType1";
                }
                break;
                case 2: {
                    key = "vehicleType2";
                }
                break;
                case 3: {
                    key = "vehicleType3";
                }
                break;
            }

            String[] vNames = VehicleTable.getDefaultVehicleNames(context);

            SharedPreferences.Editor ed = getEditor(context);
            // commit writes synchronously, so a following getVehicleTypeIndex already sees the new
            // name.
            ed.putString(key, vNames[value]).commit();
        }

        /**
         * Only index 1 and 2 have their own keys; any other index reads routingMode. Returns the
         * stored mode code written by setRoutingMode, or 0 when unset.
         */
        public static int getRoutingMode(Context context, int index) {
            int result;
            try {
                SharedPreferences prefs = getPrefs(context);
                String key = "routingMode";
                switch (index) {
                    case 1: {
                        key = "routingMode1";
                    }
                    break;
                    case 2: {
                        key = "routingMode2";
                    }
                    break;
                }
                result = prefs.getInt(key, 0);
            } catch (NullPointerException e) {
                // A NullPointerException is printed and treated as mode 0.
                e.printStackTrace();
                result = 0;
            }
            return result;
        }

        /**
         * Paired with getRoutingMode. getRoutingModeName uses the flag only when the stored mode
         * is 0, where it selects a separate route mode name. Defaults to false.
         */
        public static boolean isAvoidCostRoad(Context context, int index) {
            boolean result;
            try {
                SharedPreferences prefs = getPrefs(context);
                String key = "avoidCostRoad";
                switch(index){
                    case 1: {
                        key = "avoidCostRoad1";
                    }
                    break;
                    case 2: {
                        key = "avoidCostRoad2";
                    }
                    break;
                }
                result = prefs.getBoolean(key, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        /**
         * Builds the key by appending value when it is nonzero (0 gives vehicleType, 2 gives
         * vehicleType2). It resolves the stored name to its position as getVehicleTypeIndex does,
         * then asks VehicleTable for that position's icon resource. It reads the default
         * preferences itself rather than the cache.
         */
        public static int getVehicleIconRes(Activity activity, int value) {
            int result = 0;
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                String key = "vehicleType" + (value == 0 ? "" : String.valueOf(value));


                String[] vNames = VehicleTable.getDefaultVehicleNames(activity);
                String vName = prefs.getString(key, vNames[0]);
                for (int i = 0; i < vNames.length; i++) {
                    if (vNames[i].toString().equals(vName))
                        result = i;
                }
                return VehicleTable.getSelectedIconRes(new VehicleKey(result));
            } catch (NullPointerException e) {
                // Only NullPointerException is caught; it yields resource id 0.
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Turns the stored name position for this slot into the engine's vehicle code through
         * VehicleTable.convertToEngineType.
         */
        public static int getVehicleTypeCode(Context context, int index) {
            int result = 0;
            int type = getVehicleTypeIndex(context, index);
            result = VehicleTable.convertToEngineType(new VehicleKey(type));
            return result;
        }

        /**
         * Reverse of getVehicleTypeCode. value is an engine-side code mapped to a name position:
         * 2→2, 3→1, 4→3, 5→4, and anything else, including 1, →0. The name is then stored under
         * the slot key picked by cmd.
         */
        public static void setVehicleTypeFromCode(Activity activity, int cmd, int value) {

            int nameIndex = value;
            switch (value) {
                case 2: {
                    nameIndex = 2;
                }
                break;
                case 3: {
                    nameIndex = 1;
                }
                break;
                case 4: {
                    nameIndex = 3;
                }
                break;
                case 5: {
                    nameIndex = 4;
                }
                break;
                default: {
                    nameIndex = 0;
                }
            }

            String[] vNames = VehicleTable.getDefaultVehicleNames(activity);

            String vName = vNames[0];
            // A position past the end of the name list keeps the first name; for example, code 5
            // with only four names stores vNames[0].
            if (nameIndex < vNames.length)
                vName = vNames[nameIndex];

            String key = "vehicleType";
            // Unlike setVehicleType, only cmd 1 and 2 get their own keys here; every other cmd
            // writes the plain vehicleType key.
            switch (cmd) {
                case 1:
                    key = "vehicleType1";
                    break;
                case 2:
                    key = "vehicleType2";
                    break;
            }

            SharedPreferences.Editor ed = getEditor(activity);
            ed.putString(key, vName);
            ed.commit();
        }

        /**
         * Maps the stored mode plus the avoid-cost flag to a name from VehicleTable.getRouteModes.
         * Mode 0 gives entry 0, or entry 5 when avoiding cost; 1→1, 2→4, 4→2, 5→3. Any other
         * stored mode falls back to entry 0. Any nonzero index is appended to both keys, not only
         * 1 and 2.
         */
        public static String getRoutingModeName(Context context, int index) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String strIndex = "";
            if (index != 0)
                strIndex = String.valueOf(index);
            String keyRouteMode = "routingMode" + strIndex;
            String keyAvoidCost = "avoidCostRoad" + strIndex;

            int routeMode = prefs.getInt(keyRouteMode, 0);
            boolean avoidCost = prefs.getBoolean(keyAvoidCost, false);

            String[] array = VehicleTable.getRouteModes(context);

            String result = array[0];
            switch (routeMode) {
                case 0:
                    if (avoidCost)
                        result = array[5];
                    else
                        result = array[0];
                    break;
                case 1:
                    result = array[1];
                    break;
                case 2:
                    result = array[4];
                    break;
                case 4:
                    result = array[2];
                    break;
                case 5:
                    result = array[3];
                    break;
            }

            return result;
        }

        /**
         * Looks the name up in R.array.route_mode, a different array from the one VehicleTable
         * returns. Returns the last matching position, or 0 when the name is absent.
         */
        public static int getRoutingModeIndex(Context context, int value) {
            int result = 0;

            String routingMode = getRoutingModeName(context, value);
            String[] routingModes = context.getResources().getStringArray(R.array.route_mode);

            for (int i = 0; i < routingModes.length; i++) {
                if (routingMode.equals(routingModes[i]))
                    result = i;
            }

            return result;
        }

        /**
         * value is a menu position, translated into the stored pair (mode, avoidCost):
         * 0→(0,false), 1→(1,false), 2→(4,false), 3→(5,false), 4→(2,false), 5→(0,true). Traced
         * through getRoutingModeName, position v reads back as entry v; for example, 3 stores mode
         * 5, which reads back as entry 3.
         */
        public static void setRoutingMode(Activity activity, int cmd, int value) {

            int temp = 0;
            boolean avoidCost = false;
            switch (value) {
                case 5: {
                    temp = 0;
                    avoidCost = true;
                }
                break;
                case 1: {
                    temp = 1;
                    avoidCost = false;
                }
                break;
                case 3: {
                    temp = 5;
                    avoidCost = false;
                }
                break;
                case 2: {
                    temp = 4;
                    avoidCost = false;
                }
                break;
                case 4: {
                    temp = 2;
                    avoidCost = false;
                }
                break;
                default: {
                    temp = 0;
                    avoidCost = false;
                }
            }

            SharedPreferences.Editor ed = getEditor(activity);
            String key = "routingMode";
            String avoidCostKey = "avoidCostRoad";
            // cmd 1 and 2 write their own key pair; any other cmd writes the plain pair.
            switch (cmd) {
                case 1:
                    key = "routingMode1";
                    avoidCostKey = "avoidCostRoad1";
                    break;
                case 2:
                    key = "routingMode2";
                    avoidCostKey = "avoidCostRoad2";
                    break;
            }

            // Both keys go into the same editor commit, so the mode and the avoid flag are written
            // together.
            ed.putInt(key, temp);
            ed.putBoolean(avoidCostKey, avoidCost);
            ed.commit();
        }

    }


    /**
     * Key names and flags for map overlays. Each getter reads the cache directly with default
     * true, so the preferences must already be loaded. Each save only commits and leaves the
     * engine alone.
     */
    public static class MapViewFlags {
        public static String complexSimViewKey = "showComplexSimView";
        public static String complexRoadViewKey = "showComplexRoadView";
        public static String roadDirectionViewKey = "showRoadDirectionView";
        public static String multiRoadDirectionViewKey = "showMultiRoadDirectionView";
        public static String nationalBuildingViewKey = "showNationalBuildingView";
        public static String destinationLineViewKey = "destinationLineView";

        /**
         * The same key is also read under its literal name by ComplexSimView.isComplexSimView.
         */
        public static boolean isComplexSimView() {
            return (SettingEngine.prefs.getBoolean(complexSimViewKey, true));
        }


        public static void saveComplexSimView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(complexSimViewKey, value);
            ed.commit();
        }

        /**
         * ComplexRoadView reads this key under its literal name when applyAllSettings replays it.
         */
        public static boolean isComplexRoadView() {
            return (SettingEngine.prefs.getBoolean(complexRoadViewKey, true));
        }


        public static void saveComplexRoadView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(complexRoadViewKey, value);
            ed.commit();
        }

        /**
         * applyRoadSign sends this flag to the engine as the road-sign setting.
         */
        public static boolean isRoadDirectionView() {
            return (SettingEngine.prefs.getBoolean(roadDirectionViewKey, true));
        }


        public static void saveRoadDirectionView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(roadDirectionViewKey, value);
            ed.commit();
        }

        /**
         * applyLaneInfo sends this flag to the engine as the lane-info setting.
         */
        public static boolean isMultiRoadDirectionView() {
            return (SettingEngine.prefs.getBoolean(multiRoadDirectionViewKey, true));
        }


        public static void saveMultiRoadDirectionView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(multiRoadDirectionViewKey, value);
            ed.commit();
        }

        /**
         * applyNationalBuilding reads this key through nationalBuildingViewKey and sends it as
         * highway mode.
         */
        public static boolean isNationalBuildingView() {
            return (SettingEngine.prefs.getBoolean(nationalBuildingViewKey, true));
        }


        public static void saveNationalBuildingView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(nationalBuildingViewKey, value);
            ed.commit();
        }

        /**
         * GuideLine.applyDestinationLine reads this key under its literal name, so renaming the
         * field here alone would split the two.
         */
        public static boolean isDestinationLineView() {
            return (SettingEngine.prefs.getBoolean(destinationLineViewKey, true));
        }


        public static void saveDestinationLineView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(destinationLineViewKey, value);
            ed.commit();
        }
    }


    /**
     * The player type lives as an on/off switch in NaviSettings, where 1 means on.
     */
    public static class MediaPlayerType {
        public static String playerTypeKey = "androidMediaPlayerType";
        public static String playerTypeSwitchKey = "androidMediaPlayerTypeSwitch";


        /**
         * Only 1 turns the switch on; every other value, including 2, turns it off.
         */
        public static void setMediaPlayerType(Context context, int value) {
            boolean on = false;
            if (value == 1)
                on = true;
            NaviSettings.setMediaPlayerTypeSwitch(context, on);
        }

        /**
         * Reads back 1 for on and 2 for off, so setting 0 and then reading returns 2, not 0.
         */
        public static int getMediaPlayerType(Context context) {
            if (NaviSettings.isMediaPlayerTypeSwitch(context)) {
                return 1;
            } else
                return 2;
        }

        /**
         * Uses the NaviSettings overload that takes no Context; the context parameter is not
         * passed on.
         */
        public static void applyMediaPlayerType(Context context, int value) {
            if (value == 1)
                NaviSettings.setMediaPlayerTypeSwitch(true);
            else
                NaviSettings.setMediaPlayerTypeSwitch(false);
        }
    }

    public static class VoiceLanguage {
        public static String key = "voiceLangType";

        /**
         * The default is 4 only when the build is not premium and VoiceHelper reports that a voice
         * restore is needed; otherwise it is 0. A stored value always wins over the default.
         */
        public static int getVoiceLanguage(Context context) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isN5 = NaviTypeHelper.PremiumCheck.isNotPremium(context);
            boolean voiceRestoreNeeded = VoiceHelper.isVoiceRestoreNeeded(context);

            int defaultValue = 0;

            if (isN5 && voiceRestoreNeeded)
                defaultValue = 4;

            return prefs.getInt(key, defaultValue);
        }


        /**
         * Writes through a fresh default-preferences handle rather than the cache; both point at
         * the same default preference file.
         */
        public static void setVoiceLanguage(Context context, int languageType) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(key, languageType);
            ed.commit();
        }


        /**
         * The requested type is first downgraded when version-2 voice data is missing: 1 and 3
         * become 0. After applying it to the engine, the value saved is what
         * SYS_GetVoiceLanguageType reports back, not the requested number.
         */
        public static void changeVoiceLanguage(Context context, int languageType) {
            if (!VoiceHelper.hasVoiceDataV2(context)) {
                if ((languageType == 3) || (languageType == 1)) {
                    log("not support english and taiyu, reset to chinese, original languageType:" + languageType);
                    languageType = 0;
                }
            }

            applyVoiceLanguageType(context, languageType);
            setVoiceLanguage(context, EngineApi.Setting.SYS_GetVoiceLanguageType());
        }


        /**
         * Replays the stored or default type through changeVoiceLanguage, which then rewrites the
         * stored value from the engine. applyAsyncSettings calls it on a background thread.
         */
        private static void restoreVoiceLanguage(Context context) {
            changeVoiceLanguage(context, getVoiceLanguage(context));
        }

        public static void applyVoiceLanguage(Context context, int languageType) {
            changeVoiceLanguage(context, languageType);
        }

        /**
         * 4, 3 and 1 pass straight through. 104 passes only when the Airwaves time window is open
         * and the launch date has passed. Everything else becomes 0, including 2 and a 104 that
         * fails those checks; for example, 2 is applied as 0.
         */
        private static void applyVoiceLanguageType(Context context, int languageType) {

            if (languageType == 4) {
                EngineApi.Setting.SYS_SetVoiceLanguageType(4);

            } else if (languageType == 3) {
                EngineApi.Setting.SYS_SetVoiceLanguageType(3);

            } else if (languageType == 1) {
                EngineApi.Setting.SYS_SetVoiceLanguageType(1);

            } else if (AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(context)
                    && languageType == 104
                    && AirwavesAdManager.isAfterLaunchDate(context)) {

                EngineApi.Setting.SYS_SetVoiceLanguageType(104);

            } else {
                EngineApi.Setting.SYS_SetVoiceLanguageType(0);
            }
            // Logs the requested type, which can differ from the value just set on the engine.
            log("Set VoiceLanguageType: " + languageType + "(0:國, 1:台, 2:客, 3:英, 4:聲控 , 101:Airwaves)");
        }

        /**
         * Checks only the time window and the type; unlike applyVoiceLanguageType, it does not
         * check the launch date.
         */
        public static boolean isAirwavesSupported(Context context, int languageType) {
            return (AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(context)
                    && (languageType == 104));
        }

        /**
         * 0 through 4 are built in; any other value, such as 104, counts as custom.
         */
        public static boolean isCustomLanguage(int languageType) {
            switch (languageType) {
                case 0:
                case 4:
                case 3:
                case 1:
                case 2:
                    return false;

                default:
                    return true;
            }
        }
    }


    public static class TtsTonic {
        public static String key = "ttsTonicType";


        /**
         * The default tonic is 2 for non-premium builds and 0 otherwise.
         */
        public static int getTtsTonic(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            int defaultId = NaviTypeHelper.PremiumCheck.isNotPremium(context) ? 2 : 0;

            return prefs.getInt(key, defaultId);
        }


        public static void setTtsTonic(Context context, int ttsTonicId) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(key, ttsTonicId);
            ed.commit();
        }


        /**
         * Goes through applyTtsTonic, so it both saves and applies.
         */
        public static void changeTtsTonic(Context context, int ttsTonicId) {
            applyTtsTonic(context, ttsTonicId);
        }

        /**
         * Saves first and applies second, so the stored value changes even when applying falls
         * back to the default sound. Branch order differs by build: the non-premium path checks
         * Airwaves before the tonic, while the other path checks tonic 1 and 2 before Airwaves.
         */
        public static void applyTtsTonic(Context context, int ttsTonicId) {
            setTtsTonic(context, ttsTonicId);
            boolean isN5 = NaviTypeHelper.PremiumCheck.isNotPremium(context);

            if (isN5) {
                applyN5TtsTonic(context, ttsTonicId);
            } else {
                applyNonN5TtsTonic(context, ttsTonicId);
            }

            log("Set tts tonic: " + ttsTonicId + "(0:依語系, 1:男, 2:女, isN5: " + isN5);
        }


        /**
         * The Airwaves voice wins when its window is open, it is selected and the launch date has
         * passed; it loads the Airwaves data path with the xiaokun_ prefix. Otherwise tonic 2
         * loads the turn sound files, but only when voice files exist and a restore is needed.
         * Every other case resets to the default sound and sets no prefix here.
         */
        static void applyN5TtsTonic(Context context, int ttsTonicId) {
            boolean hasVoiceData = VoiceHelper.hasVoiceFiles(context);
            boolean isVoiceRestoreNeeded = VoiceHelper.isVoiceRestoreNeeded(context);

            if (AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(context) && AirwavesAdManager.getInstance().isAirwavesVoiceSelected(context)
                    && AirwavesAdManager.isAfterLaunchDate(context)) {
                EvvovoApi.NaviSound.reloadSoundDataPath(AirwavesAdManager.getInstance().getAirwavesText(context));
                EngineApi.SND_SetResPrefix("xiaokun_");

            } else if ((ttsTonicId == 2) && hasVoiceData && isVoiceRestoreNeeded) {
                EvvovoApi.NaviSound.reloadSoundDataPath(VoiceFilePaths.getTurnWavPath(context));
            } else
                EvvovoApi.NaviSound.resetToDefault();
        }


        /**
         * Without version-1 voice data, every tonic resets to the default sound with the xiaokun_
         * prefix and returns early. With that data, tonics 1 and 2 load the turn sound files with
         * the baisong_ and xiaokun_ prefixes. Other tonics take the Airwaves data when it is
         * available, or else the default sound.
         */
        static void applyNonN5TtsTonic(Context context, int ttsTonicId) {
            if (!VoiceHelper.hasVoiceDataV1(context)) {
                EvvovoApi.NaviSound.resetToDefault();
                EngineApi.SND_SetResPrefix("xiaokun_");
                return;
            }

            if (ttsTonicId == 1) {
                EvvovoApi.NaviSound.reloadSoundDataPath(VoiceFilePaths.getTurnWavPath(context));
                // This branch and the last one call the evvovo_api class directly, while the
                // others go through EngineApi.
                evvovo_api.SND_SetResPrefix("baisong_");

            } else if (ttsTonicId == 2) {
                EvvovoApi.NaviSound.reloadSoundDataPath(VoiceFilePaths.getTurnWavPath(context));
                EngineApi.SND_SetResPrefix("xiaokun_");

            } else if (AirwavesAdManager.AirwavesTimeChecker.isTimeAvailable(context) && AirwavesAdManager.getInstance().isAirwavesVoiceSelected(context)
                    && AirwavesAdManager.isAfterLaunchDate(context)) {
                EvvovoApi.NaviSound.reloadSoundDataPath(AirwavesAdManager.getInstance().getAirwavesText(context));
                EngineApi.SND_SetResPrefix("xiaokun_");

            } else {
                EvvovoApi.NaviSound.resetToDefault();
                evvovo_api.SND_SetResPrefix("xiaokun_");
            }
        }


        /**
         * Replays the stored tonic, which also saves it again. applyAsyncSettings runs it after
         * restoreVoiceLanguage.
         */
        private static void restoreTtsTonic(Context context) {
            applyTtsTonic(context, getTtsTonic(context));
        }
    }


    public static class NavigationVoice {
        public static String key = "enableNavigationVoice";
        /**
         * Navigation voice counts as on when nothing is stored.
         */
        public static boolean defaultValue = true;


        /**
         * Only persists the flag; nothing in this group informs the engine.
         */
        public static void setNavigationVoice(Context context, boolean play) {
            saveNavigationVoice(context, play);
        }


        public static boolean isNavigationVoice(Context context) {
            return readNavigationVoice(context);
        }


        public static boolean readNavigationVoice(Context context) {
            // Loads the cache if needed, so this getter, unlike many others here, works before
            // applyAllSettings.
            init(context);
            return SettingEngine.prefs.getBoolean(key, defaultValue);
        }


        public static void saveNavigationVoice(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(key, value);
            ed.commit();
        }
    }


    /**
     * Stored as a boolean key but exposed as an int level: volumeNormal is 0 and volumeLow is 1.
     */
    public static class OtherMediaVolume {
        public static String key = "setOtherMediaVolumeLow";
        public static int volumeNormal;
        public static int volumeLow = 1;


        /**
         * Only volumeLow stores true; any other int, not just 0, stores false.
         */
        public static void setOtherMediaVolume(Context context, int value) {
            boolean isLow = (value == volumeLow);
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(key, isLow);
            ed.commit();
        }


        /**
         * With nothing stored, the key defaults to true, so this returns volumeLow (1).
         */
        public static int getOtherMediaVolume(Context context) {
            int value = volumeNormal;
            if (isOtherMediaVolumeLow(context))
                value = volumeLow;

            return value;
        }

        public static boolean isOtherMediaVolumeLow(Context context) {
            init(context);
            return SettingEngine.prefs.getBoolean(key, true);
        }


        public static void applyOtherMediaVolume() {
            onSettingsReset();
        }


        public static void onSettingsReset() {
        }
    }


    public static class TrafficView {

        /**
         * Sends the map TMC flag as extended info type 2, subtype 0; applyTmcRing uses subtype 1
         * of the same type.
         */
        public static void applyTmcView(boolean value) {
            setExtInfo(2, 0, value);
        }


        public static String tmcViewKey = "showTMCView";
        public static String cctvViewKey = "showCCTVView";
        public static String routeTrafficKey = "showRouteTraffic";


        /**
         * The literal key is the same string as tmcViewKey; the default is true.
         */
        public static boolean isTmcView(Context context) {
            init(context);
            return SettingEngine.prefs.getBoolean("showTMCView", true);
        }


        public static void saveTmcView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(tmcViewKey, value);
            ed.commit();
        }


        /**
         * The literal key is the same string as cctvViewKey; this group never sends the CCTV flag
         * to the engine.
         */
        public static boolean isCctvView(Context context) {
            init(context);
            return SettingEngine.prefs.getBoolean("showCCTVView", true);
        }


        public static void saveCctvView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(cctvViewKey, value);
            ed.commit();
        }


        public static boolean isRouteTraffic(Context context) {
            init(context);
            return SettingEngine.prefs.getBoolean(routeTrafficKey, true);
        }


        /**
         * The only save in this group that also reaches the engine, through
         * EvvovoApi.setTmcEnable. That lets applyTrafficView replay the stored flag by saving it
         * again.
         */
        public static void saveRouteTraffic(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(routeTrafficKey, value);
            ed.commit();
            EvvovoApi.setTmcEnable(value);
        }
    }


    /**
     * Camera display flags. The getters read the cache directly with default true, except the
     * mobile camera, which defaults to false. applyCameraViews feeds them into per-type camera
     * sound.
     */
    public static class CameraView {
        public static String cameraFixedViewKey = "showCameraFixedView2";
        public static String cameraMobileViewKey = "showCameraMobileView";
        public static String cameraDistanceViewKey = "showCameraDistanceView";
        public static String cameraRedLightViewKey = "showCameraRedLightfailingView";
        public static String cameraSectionViewKey = "showCameraSectionView";

        public static boolean isCameraFixedView() {
            return (SettingEngine.prefs.getBoolean(cameraFixedViewKey, true));
        }


        public static void saveCameraFixedView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(cameraFixedViewKey, value);
            ed.commit();
        }

        public static boolean isCameraMobileView() {
            return (SettingEngine.prefs.getBoolean(cameraMobileViewKey, false));
        }


        public static void saveCameraMobileView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(cameraMobileViewKey, value);
            ed.commit();
        }

        public static boolean isCameraDistanceView() {
            return (SettingEngine.prefs.getBoolean(cameraDistanceViewKey, true));
        }


        public static void saveCameraDistanceView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(cameraDistanceViewKey, value);
            ed.commit();
        }

        public static boolean isCameraRedLightView() {
            return (SettingEngine.prefs.getBoolean(cameraRedLightViewKey, true));
        }


        public static void saveCameraRedLightView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(cameraRedLightViewKey, value);
            ed.commit();
        }

        public static boolean isCameraSectionView() {
            return (SettingEngine.prefs.getBoolean(cameraSectionViewKey, true));
        }


        public static void saveCameraSectionView(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(cameraSectionViewKey, value);
            ed.commit();
        }
    }


    /**
     * Three input states: typeNone 0, typeOff 1 and typeOn 2, with typeNone as the default. The
     * state is stored as an int and mirrored into NaviSettings.SearchInputState.
     */
    public static class KeyboardType {
        public static String key = "keyboardType";
        public static int typeNone;
        public static int typeOff = 1;
        public static int typeOn = 2;

        public static int defaultType = KeyboardType.typeNone;


        /**
         * @return one of typeNone, typeOff, typeOn
         */
        public static int getKeyboardType() {
            // Needs the cache already loaded, since there is no Context to load it.
            return SettingEngine.prefs.getInt(key, defaultType);
        }


        /**
         * @param keyboardType one of typeNone, typeOff, typeOn
         */
        public static void setKeyboardType(Context context, int keyboardType) {
            // typeOn switches search input to the system keyboard. Any other value turns that off
            // and then sets quick pin on only for typeNone, so an out-of-range value behaves like
            // typeOff.
            if (keyboardType == typeOn) {
                NaviSettings.SearchInputState.setSearchInputIsSystem(context, true);

            } else {
                NaviSettings.SearchInputState.setSearchInputIsSystem(context, false);

                if (keyboardType == typeNone) {
                    NaviSettings.SearchInputState.setQuickPinInputMethod(context, true);

                } else {
                    NaviSettings.SearchInputState.setQuickPinInputMethod(context, false);
                }
            }

            // The raw value is stored after the NaviSettings flags are set, even when it is out of
            // range.
            SharedPreferences.Editor ed = getEditor(context);
            ed.putInt(key, keyboardType);
            ed.commit();
        }


        /**
         * Replays the stored type into NaviSettings without saving it again. Here any value other
         * than 0 or 1 takes the last branch, like typeOn, and that branch leaves the quick-pin
         * flag unchanged.
         */
        private static void restoreKeyboardType(Context context) {
            int keyboardType = getKeyboardType();

            if (keyboardType == typeNone) {
                NaviSettings.SearchInputState.setSearchInputIsSystem(context, false);
                NaviSettings.SearchInputState.setQuickPinInputMethod(context, true);

            } else if (keyboardType == typeOff) {
                NaviSettings.SearchInputState.setSearchInputIsSystem(context, false);
                NaviSettings.SearchInputState.setQuickPinInputMethod(context, false);

            } else //on
                NaviSettings.SearchInputState.setSearchInputIsSystem(context, true);
        }
    }


    public static class HighwayBuilding {

        /**
         * Applies straight to the engine and does not persist. The stored counterpart is the
         * national building key that applyNationalBuilding reads.
         */
        public static void setHighwayBuilding(boolean value) {
            EngineApi.Setting.SYS_SetHighwayMode(value);
            log("Set Show Highway Building  :" + value);
        }

    }

    public static class RoadLimit {

        public static String roadLimitRingKey = "showRoadLimitRingType";
        public static String roadLimitRuleRingKey = "showRoadLimitRuleRingType";


        /**
         * Default ring 2 when unset; needs the cache loaded.
         */
        public static int getRoadLimitRing() {
            return SettingEngine.prefs.getInt(roadLimitRingKey, 2);
        }


        /**
         * Saves and immediately sends the value as extended info type 4, subtype 1. Subtype 0 of
         * the same type carries the road-limit on/off flag in applyRoadLimitViews.
         */
        public static void setRoadLimitRing(Context context, int roadLimitRing) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putInt(roadLimitRingKey, roadLimitRing);
            ed.commit();

            setExtInfo(4, 1, roadLimitRing);
        }


        public static int getRoadLimitRuleRing() {
            return SettingEngine.prefs.getInt(roadLimitRuleRingKey, 2);
        }


        /**
         * Only saves; the engine receives the value when applyRoadLimitRule runs, for example from
         * applyAllSettings.
         */
        public static void setRoadLimitRuleRing(Context context, int roadLimitRuleRing) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putInt(roadLimitRuleRingKey, roadLimitRuleRing);
            ed.commit();
        }


        /**
         * Translates the stored level into the engine threshold: 1→5, 2→10, anything else→0. The
         * default stored level 2 therefore applies 10.
         */
        public static void applyRoadLimitRule(int level) {
            int type = 0;
            switch (level) {
                case 1: {
                    type = 5;
                }
                break;
                case 2: {
                    type = 10;
                }
                break;
            }

            EngineApi.Setting.SYS_SetShowRoadLimitRuleRingType(type);
            log("Set Show Road Limit Rule : " + level + "(0:default, 1: speed > 5, speed > 10 )");
            // The camera warning getter runs even with logging off, because the argument is built
            // before log checks its flag.
            log("SYS_GetRemindWarningWithCamera : " + getRemindWarningWithCamera());
        }

    }


    public static class ReroutingVoice {
        public static String key = "playReroutingVoice";


        public static boolean isPlayReroutingVoice() {
            // Rerouting voice is off when nothing is stored; needs the cache loaded.
            return SettingEngine.prefs.getBoolean(key, false);
        }


        /**
         * Logs, saves and pushes to the engine, so calling it with the stored value, as
         * restorePlayReroutingVoice does, replays the setting.
         */
        public static void setPlayReroutingVoice(Context context, boolean value) {
            log("set PlayReRoutingVoice: " + value);

            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(key, value);
            ed.commit();
            EngineApi.Setting.MM_SetPlayReRoutingVoice(value);
        }

        private static void restorePlayReroutingVoice(Context context) {
            setPlayReroutingVoice(context, isPlayReroutingVoice());
        }
    }


    /**
     * The save methods here only persist the per-category keys. The engine is updated per icon
     * level in applyDisplayCategories, which walks DisplayCategories.keys.
     */
    public static class PoiCategory {
        public static String governmentKey = "displayGovernment";
        public static String financeKey = "displayFinance";
        public static String educationKey = "displayEducation";
        public static String foodKey = "displayFood";
        public static String transitKey = "displayTransit";
        public static String gasStationKey = "displayGasStation";
        public static String parkingKey = "displayParking";
        public static String otherCarServiceKey = "displayOtherCarService";
        public static String shoppingKey = "displayShopping";
        public static String medicalServiceKey = "displayMedicalService";
        public static String travelKey = "displayTravel";
        public static String othersKey = "displayOthers";


        /**
         * Takes an icon level found by MapIconParser, not a position in this class's key list.
         */
        public static void setPoiCategory(int poiCategoryOrdinal, boolean value) {
            EngineApi.Setting.MV3D_ShowPoiCategory(poiCategoryOrdinal, value);
        }

        /**
         * Every category getter reads the cache directly and defaults to shown.
         */
        public static boolean isDisplayGovernment() {
            return SettingEngine.prefs.getBoolean(governmentKey, true);
        }


        public static void saveDisplayGovernment(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(governmentKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayFinance() {
            return SettingEngine.prefs.getBoolean(financeKey, true);
        }


        public static void saveDisplayFinance(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(financeKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayEducation() {
            return SettingEngine.prefs.getBoolean(educationKey, true);
        }


        public static void saveDisplayEducation(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(educationKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayFood() {
            return SettingEngine.prefs.getBoolean(foodKey, true);
        }


        public static void saveDisplayFood(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(foodKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayTransit() {
            return SettingEngine.prefs.getBoolean(transitKey, true);
        }


        public static void saveDisplayTransit(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(transitKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayGasStation() {
            return SettingEngine.prefs.getBoolean(gasStationKey, true);
        }


        public static void saveDisplayGasStation(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(gasStationKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayParking() {
            return SettingEngine.prefs.getBoolean(parkingKey, true);
        }


        public static void saveDisplayParking(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(parkingKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayOtherCarService() {
            return SettingEngine.prefs.getBoolean(otherCarServiceKey, true);
        }


        public static void saveDisplayOtherCarService(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(otherCarServiceKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayShopping() {
            return SettingEngine.prefs.getBoolean(shoppingKey, true);
        }


        public static void saveDisplayShopping(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(shoppingKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayMedicalService() {
            return SettingEngine.prefs.getBoolean(medicalServiceKey, true);
        }


        public static void saveDisplayMedicalService(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(medicalServiceKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayTravel() {
            return SettingEngine.prefs.getBoolean(travelKey, true);
        }


        public static void saveDisplayTravel(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(travelKey, isChecked);
            ed.commit();
        }

        public static boolean isDisplayOthers() {
            return SettingEngine.prefs.getBoolean(othersKey, true);
        }


        public static void saveDisplayOthers(Context context, boolean isChecked) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(othersKey, isChecked);
            ed.commit();
        }
    }


    public static class ComplexSimView {

        /**
         * Reads the same string as MapViewFlags.complexSimViewKey, with the same default true.
         */
        public static boolean isComplexSimView() {
            return (SettingEngine.prefs.getBoolean("showComplexSimView", true));
        }


        /**
         * Sent as extended info type 0, subtype 0.
         */
        public static void setComplexSimView(boolean enable) {
            setExtInfo(0, 0, enable);
        }

    }


    public static class ComplexRoadView {
        /**
         * Private; within SettingEngine it is used by applyAllSettings, and the flag goes out as
         * extended info type 1, subtype 0.
         */
        private static boolean isShowComplexRoadView() {
            return SettingEngine.prefs.getBoolean("showComplexRoadView", true);
        }

        private static void setComplexRoadView(boolean enable) {
            setExtInfo(1, 0, enable);
        }

    }

    public static class Volume2 {
        public static String key = "volume";
        /**
         * Volume 50 is assumed when unset. This group only persists; setTtsVolume sends a fixed
         * value instead.
         */
        public static int defaultVolume = 50;


        public static int getVolume() {
            return SettingEngine.prefs.getInt(key, defaultVolume);
        }


        public static void setVolume(Context context, int value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putInt(key, value);
            ed.commit();
        }
    }


    public static class ColorMode {
        public static String naviColorTypeKey = "naviColorType";
        /**
         * 2 (auto) is used when nothing is stored.
         */
        public static int defaultColorType = 2;


        /**
         * @return int value: 0:Day Viewed, 1:Night Viewed, 2:Auto
         * @see #setMapColorMode(int)
         */
        public static int getNaviColorType() {
            return SettingEngine.prefs.getInt(naviColorTypeKey, defaultColorType);
        }


        /**
         * @param value 0:Day Viewed, 1:Night Viewed, 2:Auto
         */
        public static void saveNaviColorType(Context context, int value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putInt(naviColorTypeKey, value);
            ed.commit();
        }


        /**
         * @param colorType 0:sun, 1:night, 2:auto
         */
        public static void setMapColorMode(int colorType) {
            // Out-of-range values are logged as an error and never reach the engine, but the info
            // log below still prints them.
            if (colorType >= 0 && colorType <= 2) { //Day: 0, Night: 1, Auto: 2
                EngineApi.Setting.SYS_SetMapColorMode(colorType);
            } else
                Log.e("SettingEngine", "value is out of range!");

            log("MAP_COLOR_MODE is " + colorType + "(0:sun, 1:night , 2:auto)");
        }


        /**
         * Reads the literal key that naviColorTypeKey names, with the same default 2.
         */
        private static void applyNaviColorType() {
            int value = SettingEngine.prefs.getInt("naviColorType", 2);
            ColorMode.setMapColorMode(value);
        }
    }


    /**
     * Save and apply are separate: saves only persist and applies only reach the engine. The
     * private restore methods join the two by reading the literal keys, default true, and applying
     * them.
     */
    public static class CityModel {
        public static String cityModelKey = "showCitymodel";
        public static String landMarkKey = "showLandMark";


        public static boolean isCityModel() {
            return SettingEngine.prefs.getBoolean(cityModelKey, true);
        }


        public static void saveCityModel(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(cityModelKey, value);
            ed.commit();
        }


        public static void applyCityModel(boolean value) {
            EngineApi.Setting.MV3D_ShowBuilding(value);
        }


        private static void restoreCityModel() {
            // prefs here is the outer class's shared cache, so init must have run first.
            applyCityModel(prefs.getBoolean("showCitymodel", true));
        }


        public static boolean isLandMark() {
            return SettingEngine.prefs.getBoolean(landMarkKey, true);
        }


        public static void saveLandMark(Context context, boolean value) {
            SharedPreferences.Editor ed = getEditor(context);
            ed.putBoolean(landMarkKey, value);
            ed.commit();
        }


        /**
         * Sends the flag to the engine without saving it.
         */
        public static void applyLandMark(boolean value) {
            EngineApi.Setting.MV3D_ShowLandmark(value);
            log("Set Show Landmark : " + value);
        }


        private static void restoreLandMark() {
            applyLandMark(prefs.getBoolean("showLandMark", true));
        }
    }


    public static class GuideLine {

        static void applyDrawGuideLine() {
            applyDestinationLine();
        }

        /**
         * true sends guide line type 2 and false sends 0; this method produces no other type.
         */
        public static void setDrawGuideLine(boolean value) {
            int guideLineType = 0;
            if (value)
                guideLineType = 2;

            EngineApi.Setting.SYS_SetDrawGuideLine(guideLineType);
            log("Set Show Draw Guide Line : " + value);
        }

        /**
         * Reads the destination line key with default true and turns it into a guide line type
         * through setDrawGuideLine.
         */
        private static void applyDestinationLine() {
            boolean value = SettingEngine.prefs.getBoolean("destinationLineView", true);
            log("DESTINATION_LINE:" + value);

            setDrawGuideLine(value);
        }

    }


    /**
     * Loads the cache once; later calls do nothing, even with a different Context.
     */
    static public void init(Context context) {
        if (SettingEngine.prefs == null)
            getPrefs(context);
    }


    /**
     * Loads the cache on demand, so the save methods work even when nothing else ran first.
     */
    static public SharedPreferences.Editor getEditor(Context context) {
        if (SettingEngine.prefs == null)
            getPrefs(context);

        return SettingEngine.prefs.edit();
    }


    /**
     * Clears every key of the default preferences in one synchronous commit. The cached instance
     * sees the empty state, so later getters fall back to their defaults. The debug dump after the
     * commit shows what remains.
     */
    static public void clearAll(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.clear();
        ed.commit();

        DebugLog.logDebug(SettingEngine.class.getSimpleName(), prefs.getAll().toString());
    }


    /**
     * The first call creates the cache from the given Context and dumps all entries to the debug
     * log; every later call returns that same instance.
     */
    static public SharedPreferences getPrefs(Context context) {
        if (SettingEngine.prefs == null) {
            SettingEngine.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            DebugLog.logDebug(SettingEngine.class.getSimpleName(), prefs.getAll().toString());
        }

        return SettingEngine.prefs;
    }


    /**
     * For each key in DisplayCategories.keys, reads its flag with default true and strips the
     * leading "display" to get the icon category name; for example, displayFood becomes Food.
     * Every icon level MapIconParser returns for that name is then set. The substring assumes each
     * key starts with "display".
     */
    private static void applyDisplayCategories(Context ctx) {
        for (int j = 0; j < DisplayCategories.keys.length; j++) {
            int optionIdx = j;
            boolean mapOption = prefs.getBoolean(DisplayCategories.keys[optionIdx], true);
            String iconName = DisplayCategories.keys[optionIdx].substring("display".length(), DisplayCategories.keys[optionIdx].length());

            int[] levelAry = MapIconParser.findIconLevels(ctx, iconName);
            // A category with no level list is logged and skipped, and the remaining categories
            // still apply.
            if (levelAry == null) {
                Log.e("SettingEngine", "Can not find " + iconName + " catgory list");
                continue;
            }

            for (int level : levelAry) {
                PoiCategory.setPoiCategory(level, mapOption);
            }
        }
    }


    /**
     * Saving again triggers saveRouteTraffic's engine call while leaving the stored value as it
     * was.
     */
    private static void applyTrafficView(Context ctx) {
        //re-applies the stored route traffic flag
        TrafficView.saveRouteTraffic(ctx, TrafficView.isRouteTraffic(ctx));
    }

    //region Speed Camera
    private static void applyCameraViews() {
        // The overall camera flag uses its own key, showCameraView, default true, which no getter
        // in CameraView reads; it goes out as extended info type 3, subtype 0.
        SettingEngine.setExtInfo(3,
                0,
                prefs.getBoolean("showCameraView", true)
        );

        // Each camera type then gets its sound switched on or off from its CameraView flag.
        SettingEngine.setCameraSound(EvvovoApi.SpeedCam.KWT_NET_CAMERA_TYPE_FIXED,
                SettingEngine.CameraView.isCameraFixedView()
        );

        SettingEngine.setCameraSound(EvvovoApi.SpeedCam.KWT_NET_CAMERA_TYPE_MOBILE,
                SettingEngine.CameraView.isCameraMobileView()
        );

        SettingEngine.setCameraSound(EvvovoApi.SpeedCam.KWT_NET_CAMERA_TYPE_DISTANCE,
                SettingEngine.CameraView.isCameraDistanceView()
        );

        SettingEngine.setCameraSound(EvvovoApi.SpeedCam.KWT_NET_CAMERA_TYPE_RED_LIGHT,
                SettingEngine.CameraView.isCameraRedLightView()
        );

        SettingEngine.setCameraSound(EvvovoApi.SpeedCam.KWT_NET_CAMERA_TYPE_SECTION,
                SettingEngine.CameraView.isCameraSectionView()
        );
    }


    /**
     * Maps the flag to the SpeedCam sound constants: true→SET_SOUND_ON, false→SET_SOUND_OFF.
     */
    public static void setCameraSound(int index, boolean b) {
        EvvovoApi.SpeedCam.CAMERA_SetSound(index,
                b == true ? EvvovoApi.SpeedCam.SET_SOUND_ON : EvvovoApi.SpeedCam.SET_SOUND_OFF);
    }
    //endregion


    private static void applyRoadLimitViews() {
        // Type 4 carries road limits: subtype 0 is the display flag, read from showRoadLimitView
        // with default true.
        setExtInfo(4,
                0,
                prefs.getBoolean("showRoadLimitView", true)
        );

        // Subtype 1 is the ring value, default 2, the same value setRoadLimitRing sends.
        setExtInfo(4,
                1,
                RoadLimit.getRoadLimitRing()
        );

        // Same key as RoadLimit.roadLimitRuleRingKey, read under its literal name and converted by
        // applyRoadLimitRule, so the default 2 applies 10.
        RoadLimit.applyRoadLimitRule(prefs.getInt("showRoadLimitRuleRingType", 2));
    }


    private static void applyRoadSign() {
        SettingEngine.setUsingRoadSign(MapViewFlags.isRoadDirectionView());
    }


    private static void applyLaneInfo() {
        setShowLaneInfo(MapViewFlags.isMultiRoadDirectionView());
    }


    private static void applyNationalBuilding() {
        // Reads through the cache with default true and applies through HighwayBuilding, which
        // does not save.
        HighwayBuilding.setHighwayBuilding(prefs.getBoolean(MapViewFlags.nationalBuildingViewKey, true));
    }


    /**
     * Subtype 1 of extended type 2, next to the map TMC flag on subtype 0.
     */
    private static void applyTmcRing(boolean value) {
        setExtInfo(2, 1, value);
    }


    /**
     * showTMCRing has no save method in this class and reads as true when unset.
     */
    private static boolean isTmcRingEnabled() {
        return prefs.getBoolean("showTMCRing", true);
    }


    /**
     * Factory reset. Favourites are downloaded before anything is cleared. Then both this store
     * and NaviSettings are wiped, the engine state is reset and the remaining-day warning flags
     * are set, so applyAllSettings replays defaults for every missing key. Member data is cleared
     * last.
     */
    public static void restoreSettings(Context context) {
        MemberHelper.downloadFavData(context);

        // Must come before applyAllSettings; otherwise the old values would be replayed instead of
        // the defaults.
        clearAll(context);
        NaviSettings.clearSettings(context);

        refreshEngineState();
        applyMediaPlayerFlags(context);

        applyAllSettings(context, true);
        MemberHelper.clearMemberData(context);
    }


    private static void refreshEngineState() {
        resetEngineState();
    }


    //applies all stored settings to the engine
    public static void applyAllSettings(Context context, boolean needRestore) {
        // Required first, because most helpers below read SettingEngine.prefs directly and would
        // fail on a null cache.
        init(context);

        // Both TMC flags are read before either is applied; they are sent as subtypes 0 and 1 of
        // extended type 2.
        boolean isTmcViewEnableByUser = TrafficView.isTmcView(context);
        boolean isTmcRingEnableByUser = isTmcRingEnabled();

        TrafficView.applyTmcView(isTmcViewEnableByUser);
        applyTmcRing(isTmcRingEnableByUser);

        applyTrafficView(context);
        ComplexSimView.setComplexSimView(ComplexSimView.isComplexSimView());
        ComplexRoadView.setComplexRoadView(ComplexRoadView.isShowComplexRoadView());

        applyCameraViews();
        applyRoadLimitViews();
        applyRoadSign();
        applyLaneInfo();
        applyNationalBuilding();
        // Replays the destination line flag as the engine guide line type.
        GuideLine.applyDrawGuideLine();

        // Saves and pushes the rerouting voice flag again, so the engine matches the store.
        ReroutingVoice.restorePlayReroutingVoice(context);

        // Pushes every POI category flag per icon level.
        applyDisplayCategories(context);
        ColorMode.applyNaviColorType();

        CityModel.restoreCityModel();
        CityModel.restoreLandMark();

        // Voice language and tonic run on a background thread, so they may finish after this
        // method returns and after the calls below.
        applyAsyncSettings(context);

        OtherMediaVolume.applyOtherMediaVolume();
        enableMapViewFlag();
        setTtsVolume();

        KeyboardType.restoreKeyboardType(context);
        // Sends the vehicle mark kept in NaviSettings, not a key of this store.
        applyVehicleMark(context);

        applyNavigationVoice(context);

        // Runs last, after every engine setting above has been sent.
        SoundHelper.checkEqualizerSupport(context);
    }


    /**
     * Each call builds a new cached thread pool to run the task. Language is restored before
     * tonic, with a 200 ms pause between them. An interruption is printed, and the tonic still
     * runs.
     */
    private static void applyAsyncSettings(Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                VoiceLanguage.restoreVoiceLanguage(context);

                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                TtsTonic.restoreTtsTonic(context);
                return null;
            }

        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }


    private static void applyVehicleMark(Context context) {
        // Looks up the vehicle mark pair for IndexHolder's current index, then its mark index, and
        // sends both to the engine.
        int id = NaviSettings.VehicleMark.getVehicleMarkPair(context, IndexHolder.getIndex());
        int type = NaviSettings.VehicleMark.getVehicleMarkIndex(context, new VehicleKey(id));
        EvvovoApi.VehicleApi.setVehicleMark(id, type);
    }

    private static void setTtsVolume() {
        // Always sets TTS volume 9, regardless of the stored Volume2 value.
        EngineApi.Setting.SND_TTS_SetVolumn(9);
    }


    /**
     * Sets the three remaining-day warning flags in NaviSettings to true; restoreSettings calls it
     * after NaviSettings has been cleared.
     */
    private static void applyMediaPlayerFlags(Context context) {
        NaviSettings.RegisterState.RemainDayWarning.setRemainDayLessThan10(context, true);
        NaviSettings.RegisterState.RemainDayWarning.setRemainDayLessThan20(context, true);
        NaviSettings.RegisterState.RemainDayWarning.setRemainDayLessThan30(context, true);
    }


    /**
     * Stops GPS log recording if it is running; it does not read the navigation voice key.
     */
    private static void applyNavigationVoice(Context context) {
        if (GpsLogRecorder.isRecording(context)) {
            GpsLogRecorder.stopRecording(context);
        }
    }


    //region Engine Methods
    public static void enableMapViewFlag() {
        // Sets a static flag on MapViewActivity so its view mode is restored.
        MapViewActivity.needRestoreViewMode = true;
    }


    /**
     * Returns 0 when the context or the cache is null, and also when no mode was saved.
     */
    public static int getNaviViewMode(Context context) {
        init(context);

        return (context != null && prefs != null) ?
                prefs.getInt("naviViewMode", 0) : 0;
    }


    /**
     * Modes 0, 1 and 4 pick the standard, drive and mix views, using the ForZoom variant when
     * isStandard is true. Modes 2 and 3 clear proxy float 8 and set heading-up or north-up. Any
     * other mode switches nothing but is still saved.
     */
    public static void setNaviViewMode(Context context, int mode, boolean isStandard) {
        //saved zoom level, restored after the view change
        int globalZoomFactor = MapZoomSetting.getZoomLevel(context);
        switch (mode) {
            case 0: { //standard
                if (isStandard) {
                    EngineApi.MV3D_SetStandardViewForZoom();
                } else {
                    EngineApi.MV3D_SetStandardView();
                }
                break;
            }
            case 1:{ //drive view
                if (isStandard) {
                    EngineApi.MV3D_SetDriveViewForZoom();
                }else
                    EngineApi.MV3D_SetDriveView();
                break;
            }

            case 2: { //HeadingUp
                EngineApi.ApiProxy_setFloat(8, 0.0F);
                EngineApi.MV3D_SetHeadingup();
                break;
            }

            case 3: { //NorthUp
                EngineApi.ApiProxy_setFloat(8, 0.0F);
                EngineApi.MV3D_SetNorthup();
                break;
            }

            case 4:{ //mix view
                if (isStandard) {
                    EngineApi.MV3D_SetMixViewForZoom();
                } else {
                    EngineApi.MV3D_SetMixView();
                }
                break;
            }
        }

        // After a switch that did not use a ForZoom variant, the saved zoom factor is reapplied.
        // The default -1, meaning never saved, fails the > 0 test and is skipped. Example: with 5
        // saved, mode 1 and isStandard false sets drive view and then zoom 5.
        if ((isStandard == false) && (globalZoomFactor > 0))
            EvvovoApi.Map.setZf(globalZoomFactor);

        // The mode is saved after the engine call, including unknown modes.
        SharedPreferences.Editor ed = SettingEngine.getEditor(context);
        ed.putInt("naviViewMode", mode);
        ed.commit();
    }


    /**
     * Runs proxy command 13 ten times, then command 14 once.
     */
    public static void resetEngineState() {
        final int CHECK_VISUAL_END_COUNT = 10;
        for (int i = 0; i < CHECK_VISUAL_END_COUNT; i++) {
            EngineApi.ApiProxy_execute(13);
        }

        EngineApi.ApiProxy_execute(14);
    }
    //endregion


    // --- The names the map, keyboard and search screens use ---

    public static class Keyboard extends KeyboardType {
    }

    /** The search keyboard: quick pin (KeyboardType.typeNone) or zhuyin (typeOff). */
    public static class SearchInputMethod extends KeyboardType {
        /**
         * QUICK_PIN and ZHU_IN equal typeNone (0) and typeOff (1), so save passes them straight to
         * setKeyboardType.
         */
        public static final int QUICK_PIN = 0;
        public static final int ZHU_IN = 1;

        public static void save(Context context, int method) {
            setKeyboardType(context, method);
        }
    }

    public static class ZoomSetting {
        /**
         * Only persists; setNaviViewMode reads the level on its next switch that does not use a
         * ForZoom variant.
         */
        public static void save(Context context, int zoomLevel) {
            MapZoomSetting.setZoomLevel(context, zoomLevel);
        }
    }

    public static class TmcSetting {
        /**
         * Read-only alias that loads the cache through TrafficView before reading.
         */
        public static boolean isMapEnabled(Context context) {
            return TrafficView.isTmcView(context);
        }

        public static boolean isRouteEnabled(Context context) {
            return TrafficView.isRouteTraffic(context);
        }
    }

    public static class HighwaySetting {
        public static boolean isEnabled() {
            // Asks the engine directly rather than reading the stored national building key.
            return EngineApi.Setting.SYS_IsHighwaySplit();
        }
    }

    /** View modes 2 (heading up) and 3 (north up) are flat; the others are 3D. */
    public static class ViewModeSetting {
        /**
         * An unset mode reads as 0, which counts as 3D.
         */
        public static boolean is3dMode(Context context) {
            int mode = getNaviViewMode(context);
            return mode != 2 && mode != 3;
        }
    }

    public static int getViewMode(Context context) {
        return getNaviViewMode(context);
    }

    public static void applyViewMode(Context context, int mode, boolean isStandard) {
        // Saves the mode as well, as setNaviViewMode always does.
        setNaviViewMode(context, mode, isStandard);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getPrefs(context);
    }

    /** Resets the engine's visual state after a demo drive. */
    public static void reset() {
        resetEngineState();
    }

    public static class MapZoomSetting {
        public static String key = "mapZoomLevel";
        public static int defaultZoom = -1;


        public static int getZoomLevel(Context context) {
            // Ignores the context and reads the cache directly, so the cache must be loaded; -1
            // means no zoom has been saved.
            return SettingEngine.prefs.getInt(key, defaultZoom);
        }


        public static void setZoomLevel(Context context, int value) {
            SharedPreferences.Editor ed = SettingEngine.getEditor(context);
            // Uses the same key as getZoomLevel, and getEditor loads the cache if needed.
            ed.putInt(SettingEngine.MapZoomSetting.key, value);
            ed.commit();
        }
    }


    //region Engine APIs
    public static String getEngineVersion() {
        return EngineApi.SYS_GetEngineVersion();
    }


    /**
     * Boolean overload; both overloads forward to SYS_SetExtInfo and log the main type, subtype
     * and value.
     */
    public static void setExtInfo(int mainType, int subType, boolean b) {
        EngineApi.Setting.SYS_SetExtInfo(mainType, subType, b);
        log("Set SYS SetExtInfo mainType : " + mainType + ", secondType :" + subType + ", status:" + b);
    }


    public static void setExtInfo(int mainType, int subType, int value) {
        EngineApi.Setting.SYS_SetExtInfo(mainType, subType, value);
        log("Set SYS SetExtInfo mainType : " + mainType + ", secondType :" + subType + ", status:" + value);
    }


    public static boolean getRemindWarningWithCamera() {
        // Queries the engine twice, once for the log line and once for the return value.
        log("Get Remind Warning With Camera :" + EngineApi.Setting.SYS_GetRemindWarningWithCamera());
        return EngineApi.Setting.SYS_GetRemindWarningWithCamera();
    }


    /**
     * Fed from the road direction flag by applyRoadSign; not persisted here.
     */
    public static void setUsingRoadSign(boolean b) {
        EngineApi.Setting.SYS_SetUsingRoadSign(b);
        log("Set Using Road Sign :" + b);
    }


    /**
     * Fed from the multi-road direction flag by applyLaneInfo; not persisted here.
     */
    public static void setShowLaneInfo(boolean b) {
        EngineApi.Setting.SYS_SetShowLaneInfo(b);
        log("Set Show Lane Info :" + b);
    }
    //endregion


}
