/*
 * Holds the voice-recognition module's shared static state and helpers: word and prompt arrays
 * loaded from Android resources, counters and flags, checks on recognized text, licence and
 * enablement checks, and a status report of installed recognition data files. The status builders
 * walk VoiceFileLists.allFileGroups in order, take a version for each group from files on disk,
 * and join the results into one string, with an extra entry for the native libraries placed after
 * the talk-wave group. loadResources must run before the word arrays are read, since they stay
 * null until then; it fills both this class's arrays and the VrPrompts arrays.
 */
package com.tortafen.voice;

import android.content.Context;
import android.content.res.Resources;

import com.tortafen.naviking.std.R;
import com.tortafen.n5.vr.FileHelper;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.auther.LicenseChecker2;
import com.tortafen.utility.auther.OfficialN5Checker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class VoiceResources {

    public VoiceResources() {
    }

    /**
     * Builds the user data folder path plus "temp/" plus fileName, creating the temp directory
     * first if needed. mkdir creates only the last level and its result is ignored, so the path is
     * returned even when the directory could not be made.
     */
    public static String getTempFilePath(Context context, String fileName) {
        String path = DataDirectoryHelper.getUserDataFolderPath(context) + "temp/";
        File file = null;
        try {
            file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        path += fileName;
        return path;
    }

    public static class ValueHolder {

        /**
         * Static, so every ValueHolder instance, including entryPage, reads and writes this one
         * shared value.
         */
        protected static int value;

        public static int getValue() {
            return value;
        }

        public static void setValue(int value) {
            ValueHolder.value = value;
        }
    }

    public static class RetryCounter {

        /**
         * Static and shared by all instances; retryCounter below only reaches this single count.
         */
        public static int count = 0;

        public static void reset() {
            count = 0;
        }

        public static void increment() {
            count++;
        }

        public static int getCount() {
            return count;
        }

        /**
         * True when count is 2 or more, for example after two increments from reset or after
         * setCountToTwo.
         */
        public static boolean isAtLeastTwo() {
            return (count >= 2);
        }

        public static void setCountToTwo() {
            count = 2;
        }
    }

    public static class VoiceFileLists {

        static String[] poiAddrFiles = {
                "POIAddr_Android.ein"
        };

        /**
         * Not added to allFileGroups, so the code 3 branch in the status builders is never reached
         * through this array.
         */
        static String[] ttsFiles = {
                "TTS.0404.bin",
                "TTS.0409.bin"
        };

        static String[] modelFiles = {
                "bin/Model/FAM1.bin",
                "bin/Model/FDAM.bin",
                "bin/Model/MTB.bin"
        };

        static String[] vrmtoFiles = {
                "VRMTO.bin"
        };

        static String[] poiAddrDataFiles = {
                "bin/POIAddr/H_Data_Addr.bin",
                "bin/POIAddr/H_lm2_POIAddr.bin",
                "bin/POIAddr/H_TreeLex_POIAddr.bin",
                "bin/POIAddr/H_WordPool_POIAddr.bin"
        };

        public static String[] talkWavFiles = {
                "TalkWavFile.bin"
        };

        /**
         * Not part of allFileGroups; the status builders only check that each of these names
         * exists in the library directory before reading the library version file.
         */
        static String[] libraryFiles = {
                "libCBLexMgr.0404.so",
                "libCBSDKToolPro.so",
                "libCBVSRPro16k.so",
                "libCBVSRPro8k.so",
                "libCNaviPro.so",
                "libNBestNLP_Addr.so"
        };

        static String[] vsrModelFiles = {
                "VSRPro_Bilingual_8k.0404.bin",
                "VSRPro_Bilingual_16k.0404.bin"
        };

        static String[] roadJuncFiles = {
                "VRRoadJunc.bin"
        };

        static String[] roadUniqFiles = {
                "VRRoadUniq.bin"
        };

        static String[] turnWavFiles = {
                "TurnWavFile.bin"
        };

        /**
         * Order here is the order of entries in the status string; the trailing "code" comments
         * give the number each group is mapped to in the builders.
         */
        static ArrayList<String[]> allFileGroups = new ArrayList<String[]>();
        static ArrayList<String[]> subsetFileGroups;

        static {
            // 讀取版本時使用，用來區別那個功能開頭的版本
            allFileGroups.clear();
            // Code 8 has no group: it is emitted separately for the libraries right after code 7.
            allFileGroups.add(poiAddrFiles); //code 1
            allFileGroups.add(modelFiles); //code 4
            allFileGroups.add(vrmtoFiles); //code 5
            allFileGroups.add(poiAddrDataFiles); //code 6
            allFileGroups.add(talkWavFiles); //code 7
            allFileGroups.add(vsrModelFiles); //code 9
            allFileGroups.add(roadJuncFiles); //code 10
            allFileGroups.add(roadUniqFiles); //code 11
            allFileGroups.add(turnWavFiles); //code 12

            subsetFileGroups = new ArrayList<String[]>();
            subsetFileGroups.clear();
            subsetFileGroups.add(vrmtoFiles);
            subsetFileGroups.add(talkWavFiles);
            subsetFileGroups.add(roadJuncFiles);
            subsetFileGroups.add(turnWavFiles);
        }
    }

    /**
     * Sets the private ready flag; nothing in this class clears it again.
     */
    public static void markReady() {
        ready = true;
    }

    public static String getFileStatus(Context context) {
        // Comma-separated report with delimiter 0 passed to the version readers; see
        // buildFileStatus.
        return buildFileStatus(context, 0);
    }

    /**
     * Same report as buildFileStatus, but paths come from DataDirectoryHelper.VrPaths and entries
     * are separated by newlines instead of commas.
     */
    public static String buildFileStatusLines(Context context, int delimiter) {
        StringBuilder statusBuilder = new StringBuilder();

        String fileVersion;
        int curr = 0;
        for (String[] fileGroup : VoiceFileLists.allFileGroups) {
            // equals on arrays compares identity, so each group is recognized because it is the
            // same static array object that was put into allFileGroups.
            if (fileGroup.equals(VoiceFileLists.poiAddrFiles)) {
                curr = 1;
            } else if (fileGroup.equals(VoiceFileLists.ttsFiles)) {
                curr = 3;
            } else if (fileGroup.equals(VoiceFileLists.modelFiles)) {
                curr = 4;
            } else if (fileGroup.equals(VoiceFileLists.vrmtoFiles)) {
                curr = 5;
            } else if (fileGroup.equals(VoiceFileLists.poiAddrDataFiles)) {
                curr = 6;
            } else if (fileGroup.equals(VoiceFileLists.talkWavFiles)) {
                curr = 7;
            } else if (fileGroup.equals(VoiceFileLists.vsrModelFiles)) {
                curr = 9;
            } else if (fileGroup.equals(VoiceFileLists.roadJuncFiles)) {
                curr = 10;
            } else if (fileGroup.equals(VoiceFileLists.roadUniqFiles)) {
                curr = 11;
            } else if (fileGroup.equals(VoiceFileLists.turnWavFiles)) {
                curr = 12;
            }

            // Overwritten by each file that is read, so a fully present group reports the version
            // read from its last file.
            fileVersion = "0";

            for (String fileName : fileGroup) {
                String path = DataDirectoryHelper.VrPaths.getVrPath(context)
                        + "/" + fileName;

                File file = new File(path);
                if (!file.exists()) {
                    // A missing file reports the group code times one million and skips the rest
                    // of the group, e.g. a missing MTB.bin gives "4000000".
                    fileVersion = String.valueOf(1000000 * curr);
                    break;
                } else {
                    try {
                        fileVersion = FileHelper.readVersionFromFile(path, delimiter);
                    } catch (IOException e) {
                        e.printStackTrace();
                        fileVersion = String.valueOf(1000000 * curr);
                        break;
                    }
                }
            }

            statusBuilder.append(fileVersion);

            // Code 12 is the last group, so no separator follows it and the string does not end
            // with one.
            if (curr != 12) {
                statusBuilder.append("\n");
            }

            // If talkWavFile version is got
            if (curr == 7) {
                // Read from libaries' version
                boolean isLibFileExists = false;
                // The library entry needs both this version file and every name in libraryFiles;
                // the loop stops at the first missing library with the flag false.
                String path = DataDirectoryHelper.VrPaths.getLibPath(context) + "/version";

                for (String fileName : VoiceFileLists.libraryFiles) {
                    String fileFullPath = DataDirectoryHelper.VrPaths.getLibPath(context) + "/" + fileName;
                    File file = new File(fileFullPath);
                    if (!file.exists()) {
                        isLibFileExists = false;
                        break;
                    } else {
                        isLibFileExists = true;
                    }
                }

                File file = new File(path);
                if (file.exists() && isLibFileExists) {
                    fileVersion = FileHelper.readVersionText(path, delimiter);
                } else {
                    // curr is 8 only for this entry; the next group sets it again, so the library
                    // entry sits between codes 7 and 9.
                    curr = 8;
                    fileVersion = String.valueOf(1000000 * curr);
                }
                statusBuilder.append(fileVersion + "\n");
            }
        }

        return statusBuilder.toString();
    }

    /**
     * Reads files under VoiceFilePaths.getVrDataDir and getVrLibDir and joins entries with commas.
     * With every file missing the result is
     * "1000000,4000000,5000000,6000000,7000000,8000000,9000000,10000000,11000000,12000000": ten
     * entries, the library entry 8000000 right after code 7, and no trailing comma.
     */
    public static String buildFileStatus(Context context, int delimiter) {
        StringBuilder statusBuilder = new StringBuilder();

        String fileVersion;
        int curr = 0;
        for (String[] fileGroup : VoiceFileLists.allFileGroups) {
            if (fileGroup.equals(VoiceFileLists.poiAddrFiles)) {
                curr = 1;
            } else if (fileGroup.equals(VoiceFileLists.ttsFiles)) {
                curr = 3;
            } else if (fileGroup.equals(VoiceFileLists.modelFiles)) {
                curr = 4;
            } else if (fileGroup.equals(VoiceFileLists.vrmtoFiles)) {
                curr = 5;
            } else if (fileGroup.equals(VoiceFileLists.poiAddrDataFiles)) {
                curr = 6;
            } else if (fileGroup.equals(VoiceFileLists.talkWavFiles)) {
                curr = 7;
            } else if (fileGroup.equals(VoiceFileLists.vsrModelFiles)) {
                curr = 9;
            } else if (fileGroup.equals(VoiceFileLists.roadJuncFiles)) {
                curr = 10;
            } else if (fileGroup.equals(VoiceFileLists.roadUniqFiles)) {
                curr = 11;
            } else if (fileGroup.equals(VoiceFileLists.turnWavFiles)) {
                curr = 12;
            }

            fileVersion = "0";

            for (String fileName : fileGroup) {
                String path = VoiceFilePaths.getVrDataDir(context)
                        + "/" + fileName;

                File file = new File(path);
                if (!file.exists()) {
                    fileVersion = String.valueOf(1000000 * curr);
                    break;
                } else {
                    try {
                        // The delimiter is handed to FileHelper unchanged; how it shapes the
                        // version text is decided there.
                        fileVersion = FileHelper.readVersionFromFile(path, delimiter);
                    } catch (IOException e) {
                        e.printStackTrace();
                        fileVersion = String.valueOf(1000000 * curr);
                        break;
                    }
                }
            }

            // Each group contributes exactly one entry, whether read or reported as code times one
            // million.
            statusBuilder.append(fileVersion);

            if (curr != 12) {
                statusBuilder.append(",");
            }

            // If talkWavFile version is got
            if (curr == 7) {
                // Read from libaries' version
                boolean isLibFileExists = false;
                String path = VoiceFilePaths.getVrLibDir(context) + "/version";

                for (String fileName : VoiceFileLists.libraryFiles) {
                    String fileFullPath = VoiceFilePaths.getVrLibDir(context) + "/" + fileName;
                    File file = new File(fileFullPath);
                    if (!file.exists()) {
                        isLibFileExists = false;
                        break;
                    } else {
                        isLibFileExists = true;
                    }
                }

                File file = new File(path);
                if (file.exists() && isLibFileExists) {
                    fileVersion = FileHelper.readVersionText(path, delimiter);
                } else {
                    curr = 8;
                    fileVersion = String.valueOf(1000000 * curr);
                }
                // Unlike group entries, the library entry always gets a comma, since groups 9 to
                // 12 still follow it.
                statusBuilder.append(fileVersion + ",");
            }
        }

        return statusBuilder.toString();
    }

    public static boolean checkAuthorized(Context context) {
        // One of the alternatives accepted by isVoiceEnabled.
        return LicenseChecker2.isVoiceLicensed(context);
    }

    public static boolean isVoiceEnabled(Context context) {
        // Voice is enabled when any one holds: navi type 1000 with official registration, navi
        // type 1003, navi type 1006, or a voice licence. All five values are computed before the
        // return, so the registration and licence checks run even when an earlier value already
        // decides the result.
        boolean isNaviking = NaviTypeHelper.getNaviType(context) == 1000;
        boolean isNakingNPurchased = OfficialN5Checker.RegistrationChecker.isOfficialRegistered(context);
        boolean isHami = NaviTypeHelper.getNaviType(context) == 1003;
        boolean isCommercePurchased = NaviTypeHelper.getNaviType(context) == 1006;
        boolean isAuth = checkAuthorized(context);

        return (isNaviking && isNakingNPurchased) || isHami || isCommercePurchased || isAuth;
    }

    /**
     * True when strValue has at least one character in the range ㄅ to ㄩ or one of the tone marks ˇ
     * ˋ ˙ ˊ, e.g. "ㄊㄞˊ" gives true and "台北" gives false. The pattern is compiled again on every
     * call.
     */
    public static boolean containsZhuyin(String strValue) {
        Boolean b = false;
        try {
            b = Pattern.compile("[ㄅ-ㄩˇˋ˙ˊ]+", Pattern.UNICODE_CASE).matcher(
                    strValue).find();
        } catch (PatternSyntaxException ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Accepts only CJK ideographs U+4E00 to U+9FBB, ASCII digits and letters, space, hyphen,
     * period and parentheses. Null gives false; an empty string gives true because the loop never
     * runs. "台北101 (A)" gives true, "A_B" gives false at the underscore.
     */
    public static boolean isSafeText(String strPattern) {
        if (strPattern == null) {
            return false;
        }

        char ch;
        for (int i = 0, length = strPattern.length(); i < length; i++) {
            ch = strPattern.charAt(i);
            if (((ch >= 0x4e00) && (ch <= 0x9fbb))
                    || ((ch >= 48) && (ch <= 57)) // 數字 0~9
                    || ((ch >= 65) && (ch <= 90)) // A~Z
                    || ((ch >= 97) && (ch <= 122)) // a~z
                    || (ch == (char) 32) // 空格
                    || (ch == (char) 45) // -
                    || (ch == (char) 46) // .
                    || (ch == (char) 40) || (ch == (char) 41)) // ( )
            {
                continue;

            } else {
                return false; // 如果發現任何不在上面定義的字元, 則跳出, 不繼續執行
            }
        }
        return true;
    }

    /**
     * Replaces each digit with the character at that index in digitChinese and copies every other
     * character, e.g. "A12" becomes "A一二". Null in gives null out; empty in gives empty out.
     */
    public static String digitsToChinese(String str) {
        String result = "";
        String digitChinese = "零一二三四五六七八九";
        if (str != null) {
            int digit = 0, number = 0;
            for (int i = 0; i < str.length(); i++) {
                // number holds the char code, not a parsed value; it is cast back to char for each
                // test.
                number = str.charAt(i);
                if (Character.isDigit((char) number)) {
                    // also maps non-ASCII digits such as fullwidth ones to 0~9
                    digit = Character.digit((char) number, 10);
                    result += digitChinese.charAt(digit);
                } else {
                    result += (char) number;
                }
            }
        } else {// if null string
            return null;
        }
        return result;
    }

    public static int getBeepSoundType(Context context) {
        return NaviSettings.VrBeepSound.getVrBeepSoundType(context);
    }

    public static int limit = 8;
    public static final boolean debug = false;
    /**
     * Read once when the class is initialized, so later changes to the debug setting are not seen
     * through this field or supportedCopy.
     */
    public static final boolean supported = DebugLog.isDebugEnabled();
    public static final boolean supportedCopy = supported;

    public static boolean flagD = false;
    public static boolean usePromptFiles = true;
    public static boolean forceReinputPrompt = false;
    /**
     * Set only through markReady.
     */
    private static boolean ready = false;
    public static boolean forceDefaultPrompt = false;
    public static boolean purchaseEnabled = true;
    /**
     * Both instances reach only static members, so they hold no per-object state.
     */
    public static RetryCounter retryCounter = new RetryCounter();
    public static ValueHolder entryPage = new ValueHolder();

    /**
     * Null until loadResources runs; loadResources also treats a non-null homeWords as its loaded
     * marker.
     */
    public static String[] homeWords;
    public static String[] closeWords;
    public static String[] naviHomeWords;
    public static String[] helpWords;
    public static String[] backToNaviWords;
    public static String[] confirmWords;
    public static String[] denyWords;
    public static String[] jokeWords;
    public static String[] list1Words;
    public static String[] list2Words;
    public static String[] list3Words;
    public static String[] goNextWords;
    public static String[] reinputWords;
    public static String[] naviCompanyWords;
    public static String[] naviExtendWords;
    public static String[] naviReplaceWords;
    public static String[] naviReplaceOnlyWords;
    public static String[] naviMidPointWords;
    public static String[] naviCommonWords;

    /**
     * Loads the voice command and prompt word arrays from resources, only once.
     *
     * @param resources
     */
    public static void loadResources(Resources resources) {
        // Only homeWords is tested, so every array below is taken as loaded together with it;
        // later calls, even with a different Resources object, change nothing.
        if (homeWords != null) {
            return;
        }
        homeWords = resources.getStringArray(R.array.vr_home);
        closeWords = resources.getStringArray(R.array.vr_close);
        naviHomeWords = resources.getStringArray(R.array.vr_navi_home);
        helpWords = resources.getStringArray(R.array.vr_help);
        backToNaviWords = resources.getStringArray(R.array.vr_back_to_navi);
        confirmWords = resources.getStringArray(R.array.vr_confirm);
        denyWords = resources.getStringArray(R.array.vr_deny);
        jokeWords = resources.getStringArray(R.array.vr_joke);
        list1Words = resources.getStringArray(R.array.vr_list1);
        list2Words = resources.getStringArray(R.array.vr_list2);
        list3Words = resources.getStringArray(R.array.vr_list3);
        goNextWords = resources.getStringArray(R.array.vr_go_next);
        reinputWords = resources.getStringArray(R.array.vr_reinput);
        naviCompanyWords = resources.getStringArray(R.array.vr_navi_company);
        naviExtendWords = resources.getStringArray(R.array.vr_navi_extend);
        naviReplaceWords = resources.getStringArray(R.array.vr_navi_replace);
        naviReplaceOnlyWords = resources.getStringArray(R.array.vr_navi_replace_only);
        naviMidPointWords = resources.getStringArray(R.array.vr_navi_mid_point);
        naviCommonWords = resources.getStringArray(R.array.vr_navi_common);

        // The VrPrompts arrays are filled in the same pass, so they are loaded or skipped together
        // with this class's arrays.
        VrPrompts.wave01 = resources.getStringArray(R.array.vr_wave_01);
        VrPrompts.wave02Again = resources.getStringArray(R.array.vr_wave_02_again);
        VrPrompts.wave02Where = resources.getStringArray(R.array.vr_wave_02_where);
        VrPrompts.wave02WhereA1 = resources.getStringArray(R.array.vr_wave_02_where_a1);
        VrPrompts.wave03Repeat = resources.getStringArray(R.array.vr_wave_03_repeat);
        VrPrompts.wave03RepeatLast = resources.getStringArray(R.array.vr_wave_03_repeat_last);
        VrPrompts.wave04 = resources.getStringArray(R.array.vr_wave_04);
        VrPrompts.wave05 = resources.getStringArray(R.array.vr_wave_05);
        VrPrompts.wave06Result = resources.getStringArray(R.array.vr_wave_06_result);
        VrPrompts.wave06Home = resources.getStringArray(R.array.vr_wave_06_home);
        VrPrompts.wave06NotResultOffice = resources.getStringArray(R.array.vr_wave_06_not_result_office);
        VrPrompts.wave06Addr = resources.getStringArray(R.array.vr_wave_06_addr);
        VrPrompts.wave07 = resources.getStringArray(R.array.vr_wave_07);
        VrPrompts.wave08 = resources.getStringArray(R.array.vr_wave_08);
        VrPrompts.wave09 = resources.getStringArray(R.array.vr_wave_09);
        VrPrompts.wave10 = resources.getStringArray(R.array.vr_wave_10);
        VrPrompts.wave11 = resources.getStringArray(R.array.vr_wave_11);
        VrPrompts.wave12 = resources.getStringArray(R.array.vr_wave_12);
        VrPrompts.wave13 = resources.getStringArray(R.array.vr_wave_13);
        VrPrompts.wave14To16 = resources.getStringArray(R.array.vr_wave_14_15_16);
        VrPrompts.wave18 = resources.getStringArray(R.array.vr_wave_18);
        VrPrompts.wave19 = resources.getStringArray(R.array.vr_wave_19);
        VrPrompts.wave21 = resources.getStringArray(R.array.vr_wave_21);
        VrPrompts.wave22 = resources.getStringArray(R.array.vr_wave_22);
        VrPrompts.wave23 = resources.getStringArray(R.array.vr_wave_23);
        VrPrompts.wave24 = resources.getStringArray(R.array.vr_wave_24);
        VrPrompts.wave24Office = resources.getStringArray(R.array.vr_wave_24_office);
        VrPrompts.wave25 = resources.getStringArray(R.array.vr_wave_25);
        VrPrompts.wave26 = resources.getStringArray(R.array.vr_wave_26);
        VrPrompts.waveGame = resources.getStringArray(R.array.vr_wave_game);
        // Called last, after every VrPrompts array above has been assigned.
        VrPrompts.bind();
    }
}
