/*
 * Connects an app to a native command recognizer and to an audio player. It owns a lexicon handle
 * and a recognizer handle that are created together, a Recognizer that runs capture for a chosen
 * action, and a PlayStreamAudio queue for speech and wave output. createRecognizer must run before
 * startRecog, addCommand or the result readers, and destroyRecognizer frees both native handles in
 * reverse order. Each result path comes back in up to three parts (pre, central and post):
 * getNBest joins them into strings, and getResult reads the single best result. createPlay must
 * run before any play method, and ReleasePlay ends that phase.
 */
package com.prilaren.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.prilaren.debug.Debug;
import com.prilaren.engine.CBSDKTool;
import com.prilaren.engine.Lexicon;
import com.prilaren.engine.Vsr;
import com.tortafen.voice.StartUseView;
import com.velvalia.asr.BaseVoiceSdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class VrSdk extends BaseVoiceSdk {

    private static final String TAG = "VrSdk";

    /**
     * Action codes passed to startRecog; getNBest and getResult read results only when the last
     * action was one of the two VSR codes.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_8K_VSR = 1;
    public static final int ACTION_16K_VSR = 2;

    /**
     * Category indexes of command parts; CATEGORY_COUNT sizes the outer dimension of mCommandSet.
     */
    public static final int CATEGORY_SINGLE = 0;
    public static final int CATEGORY_PRE = 1;
    public static final int CATEGORY_CENTRAL = 2;
    public static final int CATEGORY_POST = 3;
    public static final int CATEGORY_COUNT = 4;

    /**
     * Codes compared with the value from CBSDKTool.getEngineSupported in setEngine; only
     * ALL_8K_16K_ENGINE takes the separate branch there.
     */
    public static final int NO_ENGINE = 201;
    public static final int ONLY_16K_ENGINE = 202;
    public static final int ONLY_8K_ENGINE = 203;
    public static final int ALL_8K_16K_ENGINE = 204;

    /**
     * Base command IDs one thousand apart, one per category, in the same order as the CATEGORY
     * constants.
     */
    private static final int SINGLE_CMD_ID_MIN = 1000;
    private static final int PRE_CMD_ID_MIN = 2000;
    private static final int CENTRAL_CMD_ID_MIN = 3000;
    private static final int POST_CMD_ID_MIN = 4000;

    /**
     * Language codes for specifyLanguage. Croatian and Serbian both have the value 26, so the two
     * cannot be told apart by value.
     */
    public static final byte LANG_NEUTRAL = 0;
    public static final byte LANG_ARABIC = 1;
    public static final byte LANG_BULGARIAN = 2;
    public static final byte LANG_CATALAN = 3;
    public static final byte LANG_CHINESE = 4;
    public static final byte LANG_CZECH = 5;
    public static final byte LANG_DANISH = 6;
    public static final byte LANG_GERMAN = 7;
    public static final byte LANG_GREEK = 8;
    public static final byte LANG_ENGLISH = 9;
    public static final byte LANG_SPANISH = 10;
    public static final byte LANG_FINNISH = 11;
    public static final byte LANG_FRENCH = 12;
    public static final byte LANG_HEBREW = 13;
    public static final byte LANG_HUNGARIAN = 14;
    public static final byte LANG_ICELANDIC = 15;
    public static final byte LANG_ITALIAN = 16;
    public static final byte LANG_JAPANESE = 17;
    public static final byte LANG_KOREAN = 18;
    public static final byte LANG_DUTCH = 19;
    public static final byte LANG_NORWEGIAN = 20;
    public static final byte LANG_POLISH = 21;
    public static final byte LANG_PORTUGUESE = 22;
    public static final byte LANG_ROMANIAN = 24;
    public static final byte LANG_RUSSIAN = 25;
    public static final byte LANG_CROATIAN = 26;
    public static final byte LANG_SERBIAN = 26;
    public static final byte LANG_SLOVAK = 27;
    public static final byte LANG_ALBANIAN = 28;
    public static final byte LANG_SWEDISH = 29;
    public static final byte LANG_THAI = 30;
    public static final byte LANG_TURKISH = 31;
    public static final byte LANG_URDU = 32;
    public static final byte LANG_INDONESIAN = 33;
    public static final byte LANG_UKRAINIAN = 34;
    public static final byte LANG_BELARUSIAN = 35;
    public static final byte LANG_SLOVENIAN = 36;
    public static final byte LANG_ESTONIAN = 37;
    public static final byte LANG_LATVIAN = 38;
    public static final byte LANG_LITHUANIAN = 39;
    public static final byte LANG_FARSI = 41;
    public static final byte LANG_VIETNAMESE = 42;
    public static final byte LANG_ARMENIAN = 43;
    public static final byte LANG_AZERI = 44;
    public static final byte LANG_BASQUE = 45;
    public static final byte LANG_MACEDONIAN = 47;
    public static final byte LANG_AFRIKAANS = 54;
    public static final byte LANG_GEORGIAN = 55;
    public static final byte LANG_FAEROESE = 56;
    public static final byte LANG_HINDI = 57;
    public static final byte LANG_MALAY = 62;
    public static final byte LANG_KAZAK = 63;
    public static final byte LANG_SWAHILI = 65;
    public static final byte LANG_UZBEK = 67;
    public static final byte LANG_TATAR = 68;
    public static final byte LANG_BENGALI = 69;
    public static final byte LANG_PUNJABI = 70;
    public static final byte LANG_GUJARATI = 71;
    public static final byte LANG_ORIYA = 72;
    public static final byte LANG_TAMIL = 73;
    public static final byte LANG_TELUGU = 74;
    public static final byte LANG_KANNADA = 75;
    public static final byte LANG_MALAYALAM = 76;
    public static final byte LANG_ASSAMESE = 77;
    public static final byte LANG_MARATHI = 78;
    public static final byte LANG_SANSKRIT = 79;
    public static final byte LANG_KONKANI = 87;
    public static final byte LANG_MANIPURI = 88;
    public static final byte LANG_SINDHI = 89;
    public static final byte LANG_KASHMIRI = 96;
    public static final byte LANG_NEPALI = 97;

    /**
     * Sublanguage codes only have meaning together with a language code: the same number, such as
     * 2, stands for a different region under each language, and SUBLANG_DEFAULT shares the value 1
     * with many of them.
     */
    public static final byte SUBLANG_NEUTRAL = 0;
    public static final byte SUBLANG_DEFAULT = 1;
    public static final byte SUBLANG_ARABIC_SAUDI_ARABIA = 1;
    public static final byte SUBLANG_ARABIC_IRAQ = 2;
    public static final byte SUBLANG_ARABIC_EGYPT = 3;
    public static final byte SUBLANG_ARABIC_LIBYA = 4;
    public static final byte SUBLANG_ARABIC_ALGERIA = 5;
    public static final byte SUBLANG_ARABIC_MOROCCO = 6;
    public static final byte SUBLANG_ARABIC_TUNISIA = 7;
    public static final byte SUBLANG_ARABIC_OMAN = 8;
    public static final byte SUBLANG_ARABIC_YEMEN = 9;
    public static final byte SUBLANG_ARABIC_SYRIA = 10;
    public static final byte SUBLANG_ARABIC_JORDAN = 11;
    public static final byte SUBLANG_ARABIC_LEBANON = 12;
    public static final byte SUBLANG_ARABIC_KUWAIT = 13;
    public static final byte SUBLANG_ARABIC_UAE = 14;
    public static final byte SUBLANG_ARABIC_BAHRAIN = 15;
    public static final byte SUBLANG_ARABIC_QATAR = 16;
    public static final byte SUBLANG_AZERI_LATIN = 1;
    public static final byte SUBLANG_AZERI_CYRILLIC = 2;
    public static final byte SUBLANG_CHINESE_TRADITIONAL = 1;
    public static final byte SUBLANG_CHINESE_SIMPLIFIED = 2;
    public static final byte SUBLANG_CHINESE_HONGKONG = 3;
    public static final byte SUBLANG_CHINESE_SINGAPORE = 4;
    public static final byte SUBLANG_CHINESE_MACAU = 5;
    public static final byte SUBLANG_DUTCH = 1;
    public static final byte SUBLANG_DUTCH_BELGIAN = 2;
    public static final byte SUBLANG_ENGLISH_US = 1;
    public static final byte SUBLANG_ENGLISH_UK = 2;
    public static final byte SUBLANG_ENGLISH_AUS = 3;
    public static final byte SUBLANG_ENGLISH_CAN = 4;
    public static final byte SUBLANG_ENGLISH_NZ = 5;
    public static final byte SUBLANG_ENGLISH_EIRE = 6;
    public static final byte SUBLANG_ENGLISH_SOUTH_AFRICA = 7;
    public static final byte SUBLANG_ENGLISH_JAMAICA = 8;
    public static final byte SUBLANG_ENGLISH_CARIBBEAN = 9;
    public static final byte SUBLANG_ENGLISH_BELIZE = 10;
    public static final byte SUBLANG_ENGLISH_TRINIDAD = 11;
    public static final byte SUBLANG_ENGLISH_ZIMBABWE = 12;
    public static final byte SUBLANG_ENGLISH_PHILIPPINES = 13;
    public static final byte SUBLANG_FRENCH = 1;
    public static final byte SUBLANG_FRENCH_BELGIAN = 2;
    public static final byte SUBLANG_FRENCH_CANADIAN = 3;
    public static final byte SUBLANG_FRENCH_SWISS = 4;
    public static final byte SUBLANG_FRENCH_LUXEMBOURG = 5;
    public static final byte SUBLANG_FRENCH_MONACO = 6;
    public static final byte SUBLANG_GERMAN = 1;
    public static final byte SUBLANG_GERMAN_SWISS = 2;
    public static final byte SUBLANG_GERMAN_AUSTRIAN = 3;
    public static final byte SUBLANG_GERMAN_LUXEMBOURG = 4;
    public static final byte SUBLANG_GERMAN_LIECHTENSTEIN = 5;
    public static final byte SUBLANG_ITALIAN = 1;
    public static final byte SUBLANG_ITALIAN_SWISS = 2;
    public static final byte SUBLANG_KASHMIRI_INDIA = 2;
    public static final byte SUBLANG_KOREAN = 1;
    public static final byte SUBLANG_LITHUANIAN = 1;
    public static final byte SUBLANG_LITHUANIAN_CLASSIC = 2;
    public static final byte SUBLANG_MALAY_MALAYSIA = 1;
    public static final byte SUBLANG_MALAY_BRUNEI_DARUSSALAM = 2;
    public static final byte SUBLANG_NEPALI_INDIA = 2;
    public static final byte SUBLANG_NORWEGIAN_BOKMAL = 1;
    public static final byte SUBLANG_NORWEGIAN_NYNORSK = 2;
    public static final byte SUBLANG_PORTUGUESE_BRAZILIAN = 1;
    public static final byte SUBLANG_PORTUGUESE = 2;
    public static final byte SUBLANG_SERBIAN_LATIN = 2;
    public static final byte SUBLANG_SERBIAN_CYRILLIC = 3;
    public static final byte SUBLANG_SPANISH = 1;
    public static final byte SUBLANG_SPANISH_MEXICAN = 2;
    public static final byte SUBLANG_SPANISH_MODERN = 3;
    public static final byte SUBLANG_SPANISH_GUATEMALA = 4;
    public static final byte SUBLANG_SPANISH_COSTA_RICA = 5;
    public static final byte SUBLANG_SPANISH_PANAMA = 6;
    public static final byte SUBLANG_SPANISH_DOMINICAN_REPUBLIC = 7;
    public static final byte SUBLANG_SPANISH_VENEZUELA = 8;
    public static final byte SUBLANG_SPANISH_COLOMBIA = 9;
    public static final byte SUBLANG_SPANISH_PERU = 10;
    public static final byte SUBLANG_SPANISH_ARGENTINA = 11;
    public static final byte SUBLANG_SPANISH_ECUADOR = 12;
    public static final byte SUBLANG_SPANISH_CHILE = 13;
    public static final byte SUBLANG_SPANISH_URUGUAY = 14;
    public static final byte SUBLANG_SPANISH_PARAGUAY = 15;
    public static final byte SUBLANG_SPANISH_BOLIVIA = 16;
    public static final byte SUBLANG_SPANISH_EL_SALVADOR = 17;
    public static final byte SUBLANG_SPANISH_HONDURAS = 18;
    public static final byte SUBLANG_SPANISH_NICARAGUA = 19;
    public static final byte SUBLANG_SPANISH_PUERTO_RICO = 20;
    public static final byte SUBLANG_SWEDISH = 1;
    public static final byte SUBLANG_SWEDISH_FINLAND = 2;
    public static final byte SUBLANG_URDU_PAKISTAN = 1;
    public static final byte SUBLANG_URDU_INDIA = 2;
    public static final byte SUBLANG_UZBEK_LATIN = 1;
    public static final byte SUBLANG_UZBEK_CYRILLIC = 2;

    /**
     * Type codes for AddTTSToPlay, forwarded unchanged to the player.
     */
    public static final int TTS_TYPE_NORMAL = 0;
    public static final int TTS_TYPE_NAME = 1;
    public static final int TTS_TYPE_TIME = 2;
    public static final int TTS_TYPE_DATE = 3;
    public static final int TTS_TYPE_WEEKDAY = 4;
    public static final int TTS_TYPE_ORDINAL = 5;
    public static final int TTS_TYPE_WORD = 6;
    public static final int TTS_TYPE_PROMPT = 7;
    public static final int TTS_TYPE_NUMBER = 8;
    public static final int TTS_TYPE_DIGIT = 9;
    public static final int TTS_TYPE_DIGIT2 = 10;

    public static volatile int mLoop = 0;

    private CommandIni mCommandIni = null;

    private int mCurrentListItemIndex = -1;
    private int mCurrentCategoryIndex = -1;
    private Context mContext = null;
    private Handler mHandler = null;
    private Recognizer mRecog = null;
    private PlayStreamAudio mPlay = null;
    /**
     * Native handles are stored as ints, and 0 means not created; the guards in addCommand,
     * RemoveAllCommand and destroyRecognizer rely on that.
     */
    private int mLexMgr = 0;
    private int mVSR = 0;
    private int mTTS = 0;
    private int mAction = ACTION_NONE;
    /**
     * Holds one row per category; the rows start out null.
     */
    private CommandItem[][] mCommandSet = new CommandItem[CATEGORY_COUNT][];

    /**
     * Only stores the context and handler; no native resource is created until createPlay or
     * createRecognizer is called.
     */
    public VrSdk(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        return;
    }

    /**
     * Decodes the stream as "Unicode" text and parses it into mCommandIni. An IOException, which
     * also covers an unsupported charset name, is logged and leaves mCommandIni as it was. The
     * stream is not closed here, so the caller keeps ownership of it.
     */
    public void readFromFile(InputStream stream) {
        try {
            mCommandIni = new CommandIni(new InputStreamReader(stream, "Unicode"));
        } catch (IOException e) {
            Debug.e(TAG, e.toString());
        }
    }

    /**
     * Returns whatever status CBSDKTool reports for the language pair.
     */
    public int specifyLanguage(byte language, byte subLanguage) {
        return CBSDKTool.specifyLanguage(language, subLanguage);
    }

    public void setLibResDir(String libDir, String resDir) {
        CBSDKTool.setLibResDir(libDir, resDir);
    }

    /**
     * Reads the supported engine code and writes the same code back. The else branch runs only
     * when the value already equals ALL_8K_16K_ENGINE, so both branches store the queried value
     * and differ only in what they log.
     */
    public void setEngine() {
        int mSupportEngine = CBSDKTool.getEngineSupported();

        if (mSupportEngine != ALL_8K_16K_ENGINE) {
            Debug.d(TAG, "Engine sample rate error");
            CBSDKTool.setEngineSupported(mSupportEngine);
        } else {
            Debug.d(TAG, "setEngineSupported = ALL_8K_16K_ENGINE");
            CBSDKTool.setEngineSupported(ALL_8K_16K_ENGINE);
        }

        Debug.d(TAG, "mSupportEngine = " + mSupportEngine);
        return;
    }

    public int getEngineSupported() {
        return CBSDKTool.getEngineSupported();
    }

    /**
     * Builds the player and initializes it at once. Every play method below dereferences mPlay, so
     * this must come first and ReleasePlay must come last.
     */
    public int createPlay() {
        mPlay = new PlayStreamAudio(mContext, mHandler, true);
        if (mPlay != null) {
            mPlay.init();
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Plays the queued items; a call before createPlay or after ReleasePlay finds mPlay null.
     */
    public void StartPlay() {
        mPlay.play();
    }

    @Override
    public void StartPlay(boolean waitFinish) {
        mPlay.play(waitFinish);
    }

    /**
     * Queues text to be spoken; type is one of the TTS_TYPE codes.
     */
    public void AddTTSToPlay(String text, int type) {
        mPlay.addTTSAudioItem(text, type);
        return;
    }

    public void AddWaveFileToPlay(String file) {
        mPlay.addWaveFileAudioItem(file);
        return;
    }

    @Override
    public void AddWaveBufferToPlay(short[] buff) {
        mPlay.addWaveBufferAudioItem(buff, true);
    }

    /**
     * Both values are passed unchanged to the player and affect speech queued through
     * AddTTSToPlay.
     */
    public void SetSpeedOfTTS(int speed, int delta) {
        mPlay.setSpeedofTTS(speed, delta);
        return;
    }

    @Override
    public void ClearPlay() {
        mPlay.clearItems();
        return;
    }

    /**
     * Stops playback with a zero argument and then empties the queue, so a later StartPlay does
     * not replay the items that were interrupted.
     */
    @Override
    public void stopPlay() {
        mPlay.stop(0L);
        mPlay.clearItems();
        return;
    }

    /**
     * The null check lets this run more than once; clearing mPlay afterwards marks the player as
     * released.
     */
    @Override
    public void ReleasePlay() {
        if (mPlay != null) {
            mPlay.release();
        }

        mPlay = null;
        return;
    }

    /**
     * The lexicon is created first because the recognizer is built on it. If recognizer creation
     * fails, mLexMgr stays set, and destroyRecognizer still frees it. The rejection level is read
     * from StartUseView.limit only here, so a later change to that value takes effect only on a
     * new recognizer.
     */
    public int createRecognizer() {
        mLexMgr = Lexicon.Create();
        if (mLexMgr == 0) {
            return -1;
        }

        mVSR = Vsr.CreateRecognizer(mLexMgr, null, 0, null, 0, null, 0, 0);
        if (mVSR == 0) {
            Debug.d(TAG, "fail to create recognizer.");
            return -1;
        }

        // Rejection Level
        Vsr.SetRejectionLevel(mVSR, StartUseView.limit);

        // Built only after both native handles exist, so an early failure above leaves mRecog
        // unset.
        mRecog = new Recognizer(mContext, mHandler);
        if (mRecog == null) {
            return -1;
        }
        return 0;
    }

    /**
     * The action is remembered because the result readers check it; with ACTION_NONE they read
     * nothing.
     */
    public void startRecog(int action) {
        mAction = action;
        mRecog.start(mVSR, action);
    }

    @Override
    public void stopRecog() {
        mRecog.stop();
    }

    /**
     * The recognizer is destroyed before the lexicon it was created with. Zeroing each handle
     * makes a second call do nothing, and makes addCommand and RemoveAllCommand return -1
     * afterwards.
     */
    public void destroyRecognizer() {
        if (mVSR != 0) {
            Vsr.DestroyRecognizer(mVSR);
            mVSR = 0;
        }

        if (mLexMgr != 0) {
            Lexicon.Destroy(mLexMgr);
            mLexMgr = 0;
        }
    }

    /**
     * Turns a recognition message into command strings. what is the message code: 1 is success,
     * and 2, 3, 4 and 5 only log. For any code other than 1 the result is null; for 1 with an
     * action other than the two VSR codes it is an empty list. arg1 is the number of N-best paths
     * to read. When categoryIndexArrayStr is given, it must hold at least three elements, and it
     * receives the category index of each non-empty part.
     */
    public ArrayList<String> getNBest(int what, int arg1, Integer[] categoryIndexArrayStr) {
        char[] sbuf1 = new char[128];
        char[] sbuf2 = new char[128];
        char[] sbuf3 = new char[128];
        short[] sScore = new short[1];
        // Holds the buffer capacities going in and the actual part lengths coming out of
        // GetNBestPath.
        int[] max_len = new int[3];
        int[] categoryIndex = new int[3]; // index of the
                                          // category
        String[] command = new String[3];

        ArrayList<String> commandArrayStr = null;

        switch (what) {
            case 1:
                commandArrayStr = new ArrayList<String>();
                Debug.d(TAG, "MSG_RECOGNITION_OK");

                if ((mAction == ACTION_8K_VSR) || (mAction == ACTION_16K_VSR)) {
                    int i = 0;
                    // Stops at the first path for which GetNBestPath returns nonzero, so the list
                    // may hold fewer than arg1 entries.
                    for (i = 0; i < arg1; i++) {
                        // Reset for every path because the previous call replaced these capacities
                        // with part lengths.
                        max_len[0] = sbuf1.length;
                        max_len[1] = sbuf2.length;
                        max_len[2] = sbuf3.length;

                        if (Vsr.GetNBestPath(mVSR, i, sScore, sbuf1, sbuf2, sbuf3, max_len,
                                categoryIndex) != 0) {
                            break;
                        } else {
                            if (max_len[0] != 0) {
                                int la = 0;
                                for (la = 0; la < max_len[0]; la++) {
                                    Debug.d(
                                            TAG,
                                            String.format("preCommand[%d] = %c", la,
                                                    sbuf1[la]));
                                }
                                // Only the reported length is copied, so characters left in the
                                // buffer from a longer earlier path are ignored.
                                command[0] = new String(sbuf1, 0, max_len[0]);
                                Debug.d(TAG, "cmdLength[0] = " + max_len[0] + ", "
                                        + command[0] + ", " + categoryIndex[0]);
                                // Only non-empty parts write their slot, so a slot keeps the index
                                // from the last path that had that part.
                                if (categoryIndexArrayStr != null) {
                                    categoryIndexArrayStr[0] = new Integer(
                                            categoryIndex[0]);
                                }
                            } else {
                                // cmdLength[0] equal to zero
                                Debug.d(TAG, "cmdLength[0] == 0");
                                command[0] = null;
                            }

                            if (max_len[1] != 0) {
                                Debug.d(TAG, "cmdLength[1] == " + max_len[1]);
                                int la = 0;
                                for (la = 0; la < max_len[1]; la++) {
                                    Debug.d(
                                            TAG,
                                            String.format("centralCommand[%d] = %c", la,
                                                    sbuf2[la]));
                                }
                                command[1] = new String(sbuf2, 0, max_len[1]);
                                Debug.d(TAG, "cmdLength[1] = " + max_len[1] + ", "
                                        + command[1] + ", " + categoryIndex[1]);
                                if (categoryIndexArrayStr != null) {
                                    categoryIndexArrayStr[1] = new Integer(
                                            categoryIndex[1]);
                                }
                            } else {
                                // cmdLength[1] equal to zero
                                Debug.d(TAG, "cmdLength[1] == 0");
                                command[1] = null;
                            }

                            if (max_len[2] != 0) {
                                int la = 0;
                                for (la = 0; la < max_len[2]; la++) {
                                    Debug.d(
                                            TAG,
                                            String.format(
                                                    "postCommand[%d] = %c",
                                                    la, sbuf3[la]));
                                }
                                command[2] = new String(sbuf3, 0, max_len[2]);
                                Debug.d(TAG, "cmdLength[2] = " + max_len[2] + ", "
                                        + command[2] + ", " + categoryIndex[2]);
                                if (categoryIndexArrayStr != null) {
                                    categoryIndexArrayStr[2] = new Integer(
                                            categoryIndex[2]);
                                }
                            } else {
                                // cmdLength[2] equal to zero
                                Debug.d(TAG, "cmdLength[2] == 0");
                                command[2] = null;
                            }
                            // Only three shapes produce an entry: all three parts, pre and
                            // central, or central alone. For example, pre "turn" and central "on"
                            // with no post give "turn on", while a path with central and post but
                            // no pre adds nothing.
                            if ((command[0] != null)
                                    && (command[1] != null)
                                    && (command[2] != null)) {
                                commandArrayStr.add(
                                        String.format("%s %s %s",
                                                command[0],
                                                command[1], command[2]));
                            } else if ((command[0] != null)
                                    && (command[1] != null)
                                    && (command[2] == null)) {
                                commandArrayStr.add(String.format("%s %s",
                                        command[0], command[1]));
                            } else if ((command[0] == null)
                                    && (command[1] != null)
                                    && (command[2] == null)) {
                                commandArrayStr.add(String.format("%s",
                                        command[1]));
                            }
                            Debug.d(TAG, i + ", " + commandArrayStr);
                        }
                    } // for
                }
            break;
            case 2:
                Debug.d(TAG, "Recognition aborted !!");
                break;
            case 5:
                Debug.d(TAG, "Recognition failed !!");
                break;
            case 3:
                Debug.d(TAG, "No result !!");
                break;
            case 4:
                Debug.d(TAG, "Fail to open wave file !!");
                break;
            default:
                break;
        }
        return commandArrayStr;
    }

    /**
     * Same as the three-argument form, but without category index output.
     */
    public ArrayList<String> getNBest(int what, int arg1) {
        return getNBest(what, arg1, null);
    }

    /**
     * Reads the single best result and passes its parts to showResult; only message code 1 with a
     * VSR action does any work.
     */
    public void getResult(int what) {
        char[] preStr = new char[128];
        char[] centralStr = new char[128];
        char[] postStr = new char[128];
        int[] max_len = new int[3];
        int[] CategoryIndex = new int[3];

        switch (what) {
        case 1:
            Debug.d(TAG, "MSG_RECOGNITION_OK");
            if ((mAction == ACTION_8K_VSR) || (mAction == ACTION_16K_VSR)) {
                // Each length starts at the 128-char buffer size, and the call replaces it with
                // the part length.
                for (int i = 0; i < max_len.length; i++) {
                    max_len[i] = 128;
                }
                Vsr.GetResultEx(mVSR, preStr, centralStr, postStr, max_len, CategoryIndex);
                // A category index of Integer.MAX_VALUE marks an absent part and gives an empty
                // string. Otherwise the last reported char is dropped: a reported length of 5
                // yields 4 characters.
                String preString = CategoryIndex[0] == Integer.MAX_VALUE ? ""
                        : String.valueOf(preStr, 0, max_len[0] - 1);
                String centralString = CategoryIndex[1] == Integer.MAX_VALUE ? ""
                        : String.valueOf(centralStr, 0, max_len[1] - 1);
                String postString = CategoryIndex[2] == Integer.MAX_VALUE ? ""
                        : String.valueOf(postStr, 0, max_len[2] - 1);
                Debug.d(TAG, "preString" + preString + ",\n" +
                             "centralString =" + centralString + ",\n" +
                             "postString =" + postString);
                this.showResult(preString, centralString, postString);
            }
            break;
        default:
            break;
        }
        return;
    }

    /**
     * Shows a dialog with one OK button that closes it; mContext must be able to host a dialog.
     */
    public void showAlert(String message, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setTitle("VsrRecognizer");
        builder.setPositiveButton("OK", null);
        builder.setIcon(icon);
        builder.show();
        return;
    }

    /**
     * Formats the three parts on one line, followed by the N-best list from getNBest().
     */
    public void showResult(String pre, String central, String post) {
        String str = String.format(
                "Recognition Result :\n%s %s %s\n" +
                "\nN-Best :\n%s",
                pre, central, post, getNBest());
    }

    /**
     * Puts a comma after each homonym candidate, so {"a", "b"} becomes "a,b,", and then formats
     * them with the pre and post parts and the N-best list.
     */
    public void showResult(String pre, String[] central, String post) {
        String centralStr = "";
        for (int i = 0; i < central.length; i++) {
            centralStr += central[i] + ",";
        }
        String str = String.format(
                "Recognition Result (Homonym) :\n" +
                "Pre-Command : \n%s\n" +
                "Central Command : \n%s\n" +
                "Post Command : \n%s\n" +
                "\nN-Best : \n%s",
                pre, centralStr, post, getNBest());
    }

    /**
     * Reads up to five ranks with two calls each. The first call passes no buffer and only fills
     * nBestLen with the needed size; the second fills a buffer of exactly that size. A rank whose
     * first call returns -14 is skipped. Each entry drops its last reported char and ends with a
     * newline.
     */
    public String getNBest() {
        String nBest = "";
        int[] nBestLen = new int[1];
        int[] nRank = new int[1];
        for (int i = 0; i < 5; i++) {
            nBestLen[0] = 0;
            if (Vsr.GetNBest(mVSR, i, null, nBestLen, null, 8) != -14) {
                char[] tmpNBest = new char[nBestLen[0]];
                Vsr.GetNBest(mVSR, i, tmpNBest, nBestLen, nRank, 8);
                nBest += String.valueOf(tmpNBest, 0, nBestLen[0] - 1) + "\n";
            }
        }
        return nBest;
    }

    /**
     * Returns -1 when there is no recognizer; otherwise returns the native status for adding the
     * command in the given category.
     */
    @Override
    public int addCommand(String command, boolean homonymousWord, int commandID, int category) {
        if (mVSR == 0) {
            return -1;
        }
        return Vsr.AddCommandEx(mVSR, command, homonymousWord, commandID, category);
    }

    /**
     * Same guard as addCommand; type is passed unchanged to the native call.
     */
    public int RemoveAllCommand(int type) {
        if (mVSR == 0) {
            return -1;
        }
        return Vsr.RemoveAllCommandEx(mVSR, type);
    }

}
