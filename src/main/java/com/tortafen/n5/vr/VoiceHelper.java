/*
 * Chooses which voice screen to open from the license and purchase state, the premium check and
 * whether the voice data files are present. It applies voice settings in the background when the
 * screen is opened. It also checks map data version thresholds, keeps a global voice-enabled flag
 * and offers a 3D map download dialog. createVoiceIntent relies on isVoiceRestoreNeeded and
 * hasVoiceFiles, and hasVoiceFiles reads the file lists in VoiceFileLists.
 */
package com.tortafen.n5.vr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.tortafen.jni.AuthData;
import com.tortafen.jni.HashKey;
import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.n5.ui.vr.UIVoiceIntro;
import com.tortafen.n5.ui.vr.UiVoiceMain;
import com.tortafen.n5.ui.vr.UiVoiceRestore;
import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.MapState;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.auther.LicenseChecker2;
import com.tortafen.vr.ui.HciVoiceBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

public class VoiceHelper {

    public static boolean voiceEnabled = false;
    private static String logTag = "VRHelper";

    /**
     * The settings task is started and the intent returned at once, so the caller may open the
     * screen before the voice settings have been applied.
     */
    public static Intent openVoiceActivity(Context context, int entryPage) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... voids) {

                com.tortafen.utility.AnalyticsHelper.logAnalyticsEvent(context,
                        context.getString(R.string.ga_category_voice_setting),
                        context.getString(R.string.ga108_action_voice_setting),
                        context.getString(R.string.ga108_label_voice_setting_mandarin_knight_rider_maike));

                // The language is switched first, and the TTS tone is applied after a 200 ms
                // pause, so the two setting calls run at least 200 ms apart.
                SettingEngine.VoiceLanguage.changeVoiceLanguage(context, 4);

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                SettingEngine.TtsTonic.applyTtsTonic(context, 2);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        };

        // Each call creates a new cached thread pool for this single task.
        task.executeOnExecutor(Executors.newCachedThreadPool());

        return createVoiceIntent(context, entryPage);
    }

    public static Intent createVoiceIntent(Context context, int entryPage) {

        VoiceFilePaths.getBasePath(context);

        Intent intent = new Intent();

        // The selection below runs when voice is already authorized, when flagD is set, or when
        // the app is not premium. A premium app with no authorization and flagD off goes to the
        // restore screen in the else branch.
        if (isVoiceRestoreNeeded(context) || DebugLog.flagD || !NaviTypeHelper.PremiumCheck.isPremium(context)) {

            // The context must be an Activity here, or the cast throws ClassCastException.
            Activity activity = (Activity) context;

            if (hasVoiceFiles(activity)) {

                if (isVoiceInstalled(context)) {

                    // When isNotPremium is false, neither inner branch runs and the method returns
                    // an empty Intent with no target class.
                    if (NaviTypeHelper.PremiumCheck.isNotPremium(context)){

                        // NO_HISTORY keeps the intro screen off the back stack once the user
                        // leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setClass(context, UIVoiceIntro.class);
                        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", entryPage);

                    }

                } else { // No Installation

                    if (NaviTypeHelper.PremiumCheck.isNotPremium(context)){
                        intent = UiVoiceMain.createIntent(activity, entryPage);
                    }

                }

            } else { // No file exists

                DebugLog.toastDebugText(context, DebugLog.isDebugEnabled(),
                        context.getString(R.string.start_downloading_flow));

                // Without a network, only a toast is shown and the returned Intent has no target.
                if (AppUtils.checkNetwork(context)) {

                    intent = UIDBDownloadActivity.createIntent(activity, 3,
                            entryPage);

                } else {

                    com.tortafen.api.device.DeviceUtils.showToastRes(context, R.string.ui_download_connect_fail);

                }

            }

        } else {
            intent.setClass(context, UiVoiceRestore.class);
            // The restore screen receives the current navi type under "getRestoreVersion".
            intent.putExtra("getRestoreVersion", NaviTypeHelper.getNaviType(context));
        }

        return intent;
    }

    /**
     * True when the map data version, read as a whole number, is at least the V1 threshold. A null
     * version gives false, but a non-numeric one throws NumberFormatException to the caller.
     */
    public static boolean hasVoiceDataV1(Context context) {
        String apiVersion = MapState.readMapVersion(context);

        if (apiVersion == null) {
            return false;
        }

        int apiVersionInt = Integer.valueOf(apiVersion);
        if (apiVersionInt >= 20151120) {
            return true;
        }
        return false;
    }

    /**
     * Same test with a higher threshold, so a version between the two thresholds passes V1 but
     * fails V2.
     */
    public static boolean hasVoiceDataV2(Context context) {
        String apiVersion = MapState.readMapVersion(context);

        if (apiVersion == null) {
            return false;
        }

        int apiVersionInt = Integer.valueOf(apiVersion);
        if (apiVersionInt >= 20160721) {
            return true;
        }
        return false;
    }

    public static void showVoice3dMapDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.vr_3d_map_dialog_title));
        builder.setMessage(context.getResources().getString(R.string.vr_3d_map_dialog_msg));
        builder.setPositiveButton(context.getResources().getString(R.string.vr_3d_map_dialog_positive),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The context must be an Activity for this cast, and the download screen
                        // is opened with 2 for both arguments.
                        intent = UIDBDownloadActivity.createIntent(
                                (Activity) context,
                                2,
                                2);
                        context.startActivity(intent);

                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.vr_3d_map_dialog_negative),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    public static void setVoiceEnabled(boolean enabled) {
        voiceEnabled = enabled;
    }

    public static void setVoiceEnabledForUi(HciVoiceBaseActivity context, boolean enabled) {
        setVoiceEnabled(enabled);
    }

    public static boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    /**
     * True when voice is authorized by any route: the activation codes, either debug flag, the
     * license checker or the stored purchase flag. All three lookups run before the ORs, so
     * checkVoiceAuthentication and its AuthData setup happen on every call.
     */
    public static boolean isVoiceRestoreNeeded(Context context) {

        boolean result = checkVoiceAuthentication(context);
        boolean purchased = NaviSettings.isPurchaseVrHaveBuy(context);
        boolean licensed = LicenseChecker2.isVoiceLicensed(context);

        result = result || DebugLog.flagC;
        result = result || DebugLog.flagF;
        result = result || licensed;
        result = result || purchased;

        return result;

    }

    public static boolean checkVoiceAuthentication(Context context) {

        String act = NaviSettings.RegistrationCredentials.getStrVrActiveCode(context);
        String atc = NaviSettings.RegistrationCredentials.getStrVrAuthCode(context);

        // AuthData is initialised from the context just before the hash check, on each call.
        AuthData.initValue(context);
        return HashKey.AuthenticationVR(act, atc);
    }

    /**
     * Whether the voice intro page has already been shown.
     */
    public static boolean isVoiceInstalled(Context context) {
        // Returns true once the intro page has been shown.
        return NaviSettings.isVrIntroduceShown(context);
    }

    /**
     * Returns false at the first missing file, and true only if every listed file exists. Premium
     * apps check all nine groups in allFileGroups plus the .so libraries. Other apps check only
     * the four sdcardFileGroups and skip the libraries.
     */
    public static boolean hasVoiceFiles(Context context) {

        Iterator<String[]> fileGroup;

        if (NaviTypeHelper.PremiumCheck.isPremium(context)) {
            fileGroup = VoiceFileLists.allFileGroups.iterator();
        } else {
            fileGroup = VoiceFileLists.sdcardFileGroups.iterator();
        }

        String[] stageFiles;

        // 第一階段延伸檔名 Step.1 【！！-----VR資料Files檢查-----！！】
        while (fileGroup.hasNext()) {

            stageFiles = fileGroup.next();

            for (String targetFile : stageFiles) {

                // The name is appended to the data directory string with no separator added,
                // unlike the library paths below, which insert "/".
                String file_path = VoiceFilePaths.getVrDataDir(context) + targetFile;
                File file = new File(file_path);
                boolean fileChecker = file.exists();

                if (!fileChecker) {
                    Log.v(logTag, "VR File Checkd! Step.1 VRData : " + file.toString() + ", is not found!");
                    return false;
                } else {
                    Log.v(logTag, "VR File Checkd! Step.1 VRData : " + file.toString() + ", is found!");
                }

            }

        }

        // 第四階段延伸檔名 Step.4 【！！----- SDcard VR .so Files檢查 -----！！】
        Log.v(logTag, "extFilePath : " + VoiceFilePaths.getVrLibDir(context));

        // Non-premium apps return here, without the library check.
        if (!NaviTypeHelper.PremiumCheck.isPremium(context)) {
            return true;
        }

        for (String targetFile : VoiceFileLists.sdcardSoFiles) {

            String extFilePath = VoiceFilePaths.getVrLibDir(context) + "/" + targetFile;

            File file = new File(extFilePath);

            boolean fileChecker = file.exists();
            if (!fileChecker) {
                Log.v(logTag, "VR File Checkd! Step.4 SDCARD SO FILE : " + file.toString() + ", is not found!");
                return false;
            } else {
                Log.v(logTag, "VR File Checkd! Step.4 SDCARD SO FILE : " + file.toString() + ", is found!");
            }
        }

        return true;

    }

    /**
     * Relative file names of the voice data, grouped by kind. The order of groups in each list is
     * the order in which hasVoiceFiles checks them.
     */
    public static class VoiceFileLists {
        static String[] poiAddrFiles = {
                "POIAddr_Android.ein"};

        static String[] ttsFiles = {
                "TTS.0404.bin",
                "TTS.0409.bin"};

        static String[] modelFiles = {
                "bin/Model/FAM1.bin",
                "bin/Model/FDAM.bin",
                "bin/Model/MTB.bin"};

        static String[] mtoFiles = {
                "VRMTO.bin"};

        static String[] poiAddrDataFiles = {
                "bin/POIAddr/H_Data_Addr.bin",
                "bin/POIAddr/H_lm2_POIAddr.bin",
                "bin/POIAddr/H_TreeLex_POIAddr.bin",
                "bin/POIAddr/H_WordPool_POIAddr.bin"};

        public static String[] talkWavFiles = {
                "TalkWavFile.bin"};

        static String[] sdcardSoFiles = new String[]{
                "libCBLexMgr.0404.so",
                "libCBSDKToolPro.so",
                "libCBVSRPro16k.so",
                "libCBVSRPro8k.so",
                "libCNaviPro.so",
                "libNBestNLP_Addr.so",
        };

        static String[] bilingualFiles = new String[]{
                "VSRPro_Bilingual_8k.0404.bin",
                "VSRPro_Bilingual_16k.0404.bin"};

        static String[] roadJuncFiles = new String[]{
                "VRRoadJunc.bin"};

        static String[] roadUniqFiles = new String[]{
                "VRRoadUniq.bin"};

        static String[] turnWavFiles = new String[]{
                "TurnWavFile.bin"};

        /**
         * Static initializers run in textual order, so the arrays above must stay declared before
         * these blocks; otherwise null entries would be added.
         */
        static ArrayList<String[]> allFileGroups = new ArrayList<String[]>();

        static {
            allFileGroups.clear();
            allFileGroups.add(poiAddrFiles);
            allFileGroups.add(modelFiles);
            allFileGroups.add(mtoFiles);
            allFileGroups.add(poiAddrDataFiles);
            allFileGroups.add(talkWavFiles);
            allFileGroups.add(bilingualFiles);
            allFileGroups.add(roadJuncFiles);
            allFileGroups.add(roadUniqFiles);
            allFileGroups.add(turnWavFiles);
        }

        /**
         * The subset checked for non-premium apps: the MTO, talk wave, road junction and turn wave
         * files.
         */
        static ArrayList<String[]> sdcardFileGroups = new ArrayList<String[]>();

        static {
            sdcardFileGroups.clear();
            sdcardFileGroups.add(mtoFiles);
            sdcardFileGroups.add(talkWavFiles);
            sdcardFileGroups.add(roadJuncFiles);
            sdcardFileGroups.add(turnWavFiles);
        }
    }
}
