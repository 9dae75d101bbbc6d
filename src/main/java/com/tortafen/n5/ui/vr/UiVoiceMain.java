/*
 * Builds a speech grammar, sets up the CNP recognizer and the voice SDK off the UI thread, plays a
 * spoken prompt, and turns recognition results into navigation actions. onResume creates both
 * handlers and then calls startVoice, which runs createVrSdk, initCnpRecog, createRecognizer and
 * createPlay in that order and plays the prompt only if all of them succeed. Recognizer events
 * reach cnpHandler, and a recognition end goes through onRecognitionMessage to onRecognitionOk.
 * There, mapReturnType writes the cmdType field and returns a result type. Commands 53, 52 and 70
 * first play a hint and are run later from onMessageHandled through voiceStatus; every other
 * result goes to executeAction on a worker thread.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.prilaren.utility.CNPMessage;
import com.prilaren.utility.CNPRecog;
import com.tortafen.voice.VoiceCommandExecutor;
import com.tortafen.voice.VoiceFilePaths;
import com.tortafen.voice.VoiceGrammarBuilder;
import com.tortafen.voice.VoiceResources;
import com.tortafen.voice.VrPrompts;
import com.tortafen.n5.exception.AddressNotFoundException;
import com.tortafen.n5.exception.PoiNotFoundException;
import com.tortafen.n5.vr.VoiceHelper;
import com.tortafen.n5.vr.VoiceResultUtil;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;

/**
 * 語音辨識主頁。
 * <p/>using Prilaren CNP recognizer.
 */
public class UiVoiceMain extends BaseVoiceControlActivity {
    private static final boolean DEBUG = DebugLog.isDebugEnabled();

    /**
     * Receives recognizer events; it is handed to the recognizer by SetParam both at grammar setup
     * and on every later init.
     */
    public UiVoiceMain.CnpHandler cnpHandler;
    /**
     * Grammar builder, created on first use in initRecognizer and reused on later inits.
     */
    private VoiceGrammarBuilder vrInitializer;
    /**
     * Written by mapReturnType, which resets it to -1 and sets it only when the first result kind
     * is 0. onRecognitionOk reads it right after that call.
     */
    int cmdType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing vrSdk makes the first startVoice run the full asynchronous init.
        vrSdk = null;
        VoiceHelper.setVoiceEnabled(true);
        markStopped();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handlers must exist before startVoice(), because runInit passes handler to createVrSdk
        // and initCnpRecog binds cnpHandler to the recognizer.
        initSdkObjects();
        startVoice();
    }

    /**
     * Runs the full init on a fresh cached thread pool only while vrSdk is null. Once init has
     * succeeded, each later call just replays the prompt.
     */
    void startVoice() {
        if (vrSdk == null) {
            new AsyncTask() {

                // Shown from onPreExecute and dismissed in onPostExecuteResult. It is cancelable,
                // and cancelling it goes through cancelListener.
                private ProgressDialog progressDialog;
                // Codes returned by runInit and compared in onPostExecuteResult.
                final int resultOk = 0;
                final int resultFailed = 1;

                Runnable showProgress = new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(UiVoiceMain.this, null,
                                getString(R.string.loading), true, true, cancelListener);
                    }
                };

                Runnable dismissProgress = new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Playback mode 301 makes onMessageHandled run the command stored in
                        // voiceStatus.
                        playMode = 301;
                    }
                };

                @SuppressWarnings("unchecked")
                @Override
                protected Object doInBackground(Object... params) {
                    return runInit(params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    // runInit always returns one of the two Integer codes, so this cast holds.
                    Integer resultCode = (Integer) o;
                    onPostExecuteResult(resultCode);
                }

                @Override
                protected void onPreExecute() {
                    DebugLog.logDebug("VRUtils", "onPreExecute()");
                    super.onPreExecute();
                    // These steps run on the UI thread before the background work starts, so the
                    // dialog is visible for the whole init.
                    VoiceCommandExecutor.clear();
                    setVoiceState(VoiceState.SW_GROUP_VR_PLAYING);
                    showProgress.run();
                }

                // Stops at the first nonzero return. The recognizer and TTS are created on vrSdk,
                // so they depend on createVrSdk(handler) having run first.
                protected Integer runInit(Object... params) {
                    DebugLog.logDebug("VRUtils", "doInBackground()");

                    createVrSdk(handler);
                    int result2 = initCnpRecog();
                    Log.d("VRUtils", "init VrSdk done!");
                    if (result2 != 0) {
                        Log.d("UIVoiceMain", "init CnpRecongSdk failed!");
                        return resultFailed;
                    } else {
                        Log.d("UIVoiceMain", "init CnpRecongSdk done!");
                    }

                    // create Recognizer
                    result2 = vrSdk.createRecognizer();
                    if (result2 != 0) {
                        Log.v("UIVoiceMain", "create recognizer fail!");
                        return resultFailed;
                    }

                    // create TTS
                    result2 = vrSdk.createPlay();
                    if (result2 != 0) {
                        DebugLog.logDebug("UIVoiceMain", "create TTS fail!");
                        return resultFailed;
                    }

                    return resultOk;
                }

                // The grammar is built only while cnpRecog is null. Later runs only rebind
                // cnpHandler with the same 10000 parameter.
                private int initCnpRecog() {
                    // If initRecognizer fails it sets cnpRecog back to null, so the next init
                    // builds the grammar again.
                    if (cnpRecog == null) {
                        if (!initRecognizer(cnpHandler)) {
                            return resultFailed;
                        }
                    }
                    cnpRecog.SetParam(cnpHandler, 10000);
                    return resultOk;
                }

                protected void onPostExecuteResult(Integer resultCode) {
                    super.onPostExecute(resultCode);
                    dismissProgress.run();
                    // On failure vrSdk is set to null and no prompt plays, so the next onResume
                    // retries the whole init.
                    if (resultCode == resultFailed) {
                        DebugLog.logDebug("UIVoiceMain", "onPostExecute,resultCode == FAILED");
                        vrSdk = null;
                        return;
                    }
                    playPrompt();
                    DebugLog.logDebug("VRUtils", "onPostExecute(),leave");
                }

            }.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            playPrompt();
        }
    }

    void playPrompt() {
        // Beep sound type 1 gets the alternate prompt and an empty hint, and never the retry
        // prompt.
        boolean isR54OrCloseApp = VoiceResources.getBeepSoundType(this) == 1;
        String prompt = getPrompt(isR54OrCloseApp);
        String hint = getHint(isR54OrCloseApp);
        // Reset only after the prompt and hint are chosen, because both of them read cancelled.
        cancelled = false;
        playPromptFull(true, hint, prompt, true, isR54OrCloseApp);
    }

    /**
     * Example: with beep type not 1, cancelled true and forceDefaultPrompt false, the retry prompt
     * is used. Otherwise the default prompt is used and forceDefaultPrompt is cleared, so a forced
     * default applies once.
     */
    String getPrompt(boolean isR54OrCloseApp) {
        String prompt;
        if (!isR54OrCloseApp) {
            if (cancelled && !VoiceResources.forceDefaultPrompt) {
                prompt = getRetryPrompt();
            } else {
                prompt = VrPrompts.getPrompt(this, VrPrompts.defaultPrompt);
                VoiceResources.forceDefaultPrompt = false;
            }
        } else {
            prompt = VrPrompts.getPrompt(this, VrPrompts.alternatePrompt);
        }
        return prompt;
    }

    String getHint(boolean isR54OrCloseApp) {
        // If not cancelled, the hint is vr_please_reinput; if cancelled, it is vr_speak_command;
        // with beep sound type 1 it is empty.
        return !isR54OrCloseApp ? !cancelled ? getString(R.string.vr_please_reinput) : getString(R.string.vr_speak_command) : "";
    }

    String getRetryPrompt() {
        return VrPrompts.getPrompt(UiVoiceMain.this, VrPrompts.retryPrompt);
    }

    /**
     * Initial Recognize Grammar.
     *
     * @return false if init failed.
     */
    private boolean initRecognizer(final android.os.Handler handler) {
        if (vrInitializer == null) vrInitializer = new VoiceGrammarBuilder();

        // Groups are appended in this fixed order, followed by POI names. Contact names are
        // appended after finish(). build() then returns the grammar path that Init receives
        // together with the token count and codes.
        VoiceResources.loadResources(getResources());
        vrInitializer.appendGroup52();
        vrInitializer.appendGroup51();
        vrInitializer.appendGroup53();
        vrInitializer.appendGroup70();
        vrInitializer.appendGroup54();
        vrInitializer.appendGroup55();
        vrInitializer.appendPoiNames(this);
        vrInitializer.finish();
        vrInitializer.appendContactNames(this);

        String path = vrInitializer.build();
        int size = vrInitializer.getTokenCount();
        int[] buf = vrInitializer.getTokenCodes();

        // A single-element out parameter for Init. Setup counts as failed if either ErrCode[0] or
        // Ret is nonzero.
        int[] ErrCode = new int[1];
        int Ret;
        try {
            cnpRecog = new CNPRecog(getApplicationContext());
            String libDir = VoiceFilePaths.getLibDir(this);
            String dataDir = VoiceFilePaths.getVrDataDir(this);
            cnpRecog.SetCnpPath(libDir, dataDir);
            cnpRecog.SetParam(handler, 10000);
            Ret = cnpRecog.Init("POIAddr_Android.ein", path, buf, size, ErrCode);
            if (ErrCode[0] != 0 || Ret != 0) {
                if (DebugLog.isDebugEnabled()) vrInitializer.onWord(path);
                // Clearing the reference makes initCnpRecog rebuild the grammar on the next init
                // instead of reusing a recognizer that failed.
                cnpRecog = null;
                return false;
            }
            cnpRecog.setTimeout(5000, 2000);
        } catch (NullPointerException e1) {
            e1.printStackTrace();
            cnpRecog = null;
            return false;
        }
        Log.d("UIVoiceMain", "Init CNPRecog success!");
        return true;
    }

    @Override
    public void bindListeners() {
        ((Button) findViewById(R.id.btnQuestion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceHelp();
            }
        });
    }

    @Override
    public void readIntentExtras(Bundle bundle) {
        // A null bundle leaves the stored entry page unchanged.
        if (bundle == null) return;
        // The entry page is kept in VoiceResources and sent again by showGotoExpandMenu.
        VoiceResources.ValueHolder.setValue(bundle.getInt("BUNDLE_VOICE_ENTRY_PAGE"));
    }

    @Override
    public void onMessageHandled(Message msg) {
        if (isCancelled()) return;
        // Modes 303 and 302 do nothing. Mode 304 restarts recognition after a delay. Mode 301 runs
        // voiceStatus as a built-in command. Example: voiceStatus 53 leads to executeAction(0, 53,
        // {""}), then to dispatchCommand(53) and checkHomeAndNavigate.
        if (playMode == 303) ;
        else if (playMode == 304) {
            startRecognitionDelayed();
        } else if (playMode == 302) ;
        else if (playMode == 301) {
            if (voiceStatus == -1) return;
            executeAction(0, voiceStatus, new String[]{""});
        }
    }

    /**
     * 延後 500 毫秒再啟動辨識。
     */
    private void startRecognitionDelayed() {
        // new Handler() posts to the looper of the thread calling this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // pendingAction is reset to 0 and passed straight to Start.
                pendingAction = 0;
                cnpRecog.Start(pendingAction, 150, false);
            }
        }, 500);
    }

    /**
     * Command 70 is checked first. 51 to 55 go through the switch, and any other code does
     * nothing.
     */
    private void dispatchCommand(int cmdType) {
        if (isCancelled()) return;
        if (cmdType == 70) {
            DebugLog.logDebug("UIVoiceMain", "VR_CMD_TYPE_NAVI2OFFICE");
            checkOfficeAndNavigate();
        } else {
            switch (cmdType) {
                case 51:
                    DebugLog.logDebug("UIVoiceMain", "VR_CMD_TYPE_HOME");
                    goHome();
                    break;
                case 52:
                    DebugLog.logDebug("UIVoiceMain", "VR_CMD_TYPE_CLOSE");
                    restartActivity();
                    break;
                case 53:
                    DebugLog.logDebug("UIVoiceMain", "VR_CMD_TYPE_NAVI2HOME");
                    checkHomeAndNavigate();
                    break;
                case 54:
                    DebugLog.logDebug("UIVoiceMain", "VR_CMD_TYPE_HELP");
                    showVoiceHelp();
                    break;
                case 55:
                    DebugLog.logDebug("UIVoiceMain", "VR_CMD_TYPE_BACK2NAVI");
                    startMapView();
                    break;
            }
        }
    }

    private void executeAction(final int returnType,
                               final int returnCmdType, final String[] result) {
        if (isCancelled()) return;
        DebugLog.logDebug("UIVoiceMain", "executeAction(),returnType=" + returnType
                + ",returnCmdType=" + returnCmdType);
        // Return type 0 means a built-in command code; any other value is a result category
        // handled by runAction.
        if (returnType == 0) dispatchCommand(returnCmdType);
        else runAction(returnType, result);
    }

    private void runAction(final int returnType, final String[] result) {
        if (isCancelled()) return;

        // Each case clears failed when it succeeds. A caught not-found exception leaves it true,
        // so the list page is not opened. Any other type, including -1, counts as success and
        // still opens the list.
        boolean failed = true;
        ArrayList<String> resultList = new ArrayList<String>();
        // Only the POI case uses the list copy; the other cases take the raw array.
        Collections.addAll(resultList, result);

        final int address = 1;
        final int poi = 2;
        final int favorite = 3;
        final int contact = 4;
        final int nbest = 5;
        final int location = 6;
        final int road = 7;

        switch (returnType) {
            case favorite:
                VoiceCommandExecutor.executeFavorites(this, result);
                failed = false;
                break;
            case contact:
                VoiceCommandExecutor.executeContacts(this, result);
                failed = false;
                break;
            case poi:
                try {
                    VoiceCommandExecutor.executePoi(this, resultList);
                    failed = false;
                } catch (PoiNotFoundException e) {
                    e.printStackTrace();
                    showHintIdle();
                }
                break;
            case nbest:
                VoiceCommandExecutor.onNBest(result);
                failed = false;
                break;
            case location:
            case address:
                try {
                    VoiceCommandExecutor.filterValidNames(result);
                    failed = false;
                } catch (AddressNotFoundException e) {
                    showNotFoundHint();
                    e.printStackTrace();
                    break;
                }
                break;
            case road:
                try {
                    VoiceCommandExecutor.executeRoad(this, result);
                    failed = false;
                } catch (AddressNotFoundException e) {
                    showNotFoundHint();
                    e.printStackTrace();
                }
                break;
            default:
                failed = false;
                break;
        }

        if (failed) return;

        // runAction runs on the VRProcessResult thread, so the activity is started through the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = UIVoiceList.createIntent(UiVoiceMain.this, returnType);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onRecognitionMessage(Message msg) {
        if (isCancelled()) return;
        // arg1 of a recognition-end message holds the outcome. An abort is only logged.
        switch (msg.arg1) {

            case CNPMessage.MSG_RECOGNITION_FAIL:
                DebugLog.logDebug("UIVoiceMain", "CNPMessage.MSG_RECOGNITION_FAIL");
                showHintIdle();
                break;
            case CNPMessage.MSG_RECOGNITION_OK:
                DebugLog.logDebug("UIVoiceMain", "CNPMessage.MSG_RECOGNITION_OK");
                onRecognitionOk(msg);
                break;
            case CNPMessage.MSG_RECOGNITION_ABORT:
                DebugLog.logDebug("UIVoiceMain", "CNPMessage.MSG_RECOGNITION_ABORT");
                break;
            case CNPMessage.MSG_RECOGNITION_TIMEOUT:
                DebugLog.logDebug("UIVoiceMain", "CNPMessage.MSG_RECOGNITION_TIMEOUT");
                showHintTimeout();
                break;
        }
    }

    /**
     * 辨識成功時處理辨識結果。
     */
    private void onRecognitionOk(Message msg) {
        DebugLog.logDebug("UIVoiceMain", "onRecognitionOk...");
        if (isCancelled()) return;

        // Holds a capacity of 20 on entry. The check after GetNBest reads it as the number of
        // results returned, and the two kind arrays are sized to that same capacity.
        final int[] nBestCount = {20};
        final Integer[] cmdKinds = new Integer[nBestCount[0]];
        final Integer[] resultKinds = new Integer[nBestCount[0]];
        final LinkedHashMap<Integer, CNPRecog.ResData> dataArray = new LinkedHashMap<Integer, CNPRecog.ResData>();

        int rtn = cnpRecog.GetNBest(nBestCount, dataArray, cmdKinds, resultKinds);
        // A nonpositive return or zero results counts as no match and shows the idle hint.
        if (rtn <= 0 || nBestCount[0] == 0) {
            showHintIdle();
            return;
        }

        String[] result = VoiceResultUtil.collectRecognitionResults(dataArray, cmdKinds);
        // mapReturnType must run before the next line, because it writes the cmdType field that is
        // read there.
        final int returnType = mapReturnType(resultKinds, cmdKinds);
        final int returnCmdType = cmdType;

        if (result != null && result.length > 0) showResult(result);
        // Stored so that onMessageHandled can run the command after its hint finishes in mode 301.
        voiceStatus = cmdType;
        // Going home (53), closing (52) and going to the office (70) first play a confirmation
        // hint. Every other result is processed right away on a worker thread.
        switch (cmdType) {
            case 53:
                playGoHomeHint();
                break;
            case 52:
                playCloseHint();
                break;
            case 70:
                playGoOfficeHint();
                break;
            default:
                processResultAsync(returnType, returnCmdType, result);
                break;
        }
    }

    void showResult(String[] result) {
        // Only the first result is shown, and only in debug mode or when the VR log flag is set.
        if (DebugLog.isDebugEnabled() || DebugLog.hasVrLog(this))
            AppUtils.showMessage(this, "Recognizer Result:" + result[0]);
    }

    void processResultAsync(final int returnType, final int returnCmdType, final String[] result) {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                executeAction(returnType, returnCmdType, result);
            }
        };
        // A new thread per result keeps the executor calls off the calling thread.
        new Thread(runner, "VRProcessResult").start();
    }

    /**
     * Only the first entry is examined. For example, kinds 0/4 give cmdType 4 and return 4
     * (contact), and kinds 0/53 give cmdType 53 and return 0. Kind 3 gives 2 (POI), kind 2 gives 1
     * (address), and an unknown or null kind gives -1.
     */
    int mapReturnType(Integer[] resultKinds, Integer[] cmdKinds) {
        int returnType = -1;
        cmdType = -1;
        final int poi = 2;
        final int favorite = 3;
        final int contact = 4;
        final int nbest = 5;
        final int location = 6;
        final int road = 7;

        int fType = resultKinds[0] != null ? Integer.parseInt(resultKinds[0].toString()) : -1;
        switch (fType) {
            case 0:
                cmdType = (cmdKinds[0].toString() != null) ? cmdKinds[0] : -1;
                returnType = (cmdType == favorite || cmdType == contact || cmdType == nbest)
                        ? cmdType : 0;
                break;
            case 1:
            case 3:
                returnType = poi;
                break;
            case 2:
                returnType = 1;
                break;
            case 4:
                returnType = location;
                break;
            case 5:
                returnType = road;
                break;
        }
        return returnType;
    }

    /**
     * CLEAR_TOP removes any activities above an existing instance. The entry page extra is read
     * back by readIntentExtras.
     */
    public static Intent createIntent(Activity context, int vrPageType) {
        Intent intent = new Intent(context, UiVoiceMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", vrPageType);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again replaces every view, so views and listeners are bound again
        // and the current voice state is reapplied.
        setContentView(R.layout.vr_main);
        bindViews();
        bindListeners();
        setVoiceState(currentState);
    }

    public void initSdkObjects() {
        // Handlers are created once and kept for later resumes, so the recognizer stays bound to
        // the same cnpHandler.
        if (handler == null) {
            handler = new VrSdkHandler();
        }
        if (cnpHandler == null) {
            cnpHandler = new CnpHandler();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button turns voice off and resets the retry counter. Every item is reported as
        // handled.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            VoiceHelper.setVoiceEnabled(false);
            VoiceResources.RetryCounter.reset();
        }
        return true;
    }

    @Override
    protected void showGotoExpandMenu() {
        Intent intent = UiVoiceSelect.createIntent(this, getRouteItem());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE", VoiceResources.ValueHolder.getValue());
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_main;
    }

    @Override
    public int getPlayingStringRes() {
        return R.string.vr_main_title;
    }

    @Override
    public int getRecordingStringRes() {
        return R.string.vr_main_speak_target;
    }

    /**
     * Ignores events once cancelled or while no recognizer exists. Message codes 5 and 6 both
     * switch playback mode to 301.
     */
    public final class CnpHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.logDebug("UIVoiceMain", "CNPHandler:handleMessage,what:" + msg.what);
            if (isCancelled()) return;
            if (cnpRecog == null) return;
            logRecognitionMessage(msg);

            switch (msg.what) {
                // The recognition end carries the result in arg1, the recording message carries
                // amplitude levels in arg1 and arg2, and the recognition start marks the start of
                // recording.
                case CNPMessage.MSG_RECOGNITION_END:
                    hideAmplitude();
                    onRecognitionMessage(msg);
                    break;
                case CNPMessage.MSG_RECORD_ING:
                    updateAmplitude(msg.arg1, msg.arg2);
                    break;
                case 5:
                    playMode = 301;
                    break;
                case CNPMessage.MSG_RECOGNITION_START:
                    showAmplitude();
                    onRecordingStarted();
                    break;
                case 6:
                    playMode = 301;
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
