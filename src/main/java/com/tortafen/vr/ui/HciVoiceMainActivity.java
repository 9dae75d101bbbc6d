/*
 * Main voice screen, which listens for a spoken request and routes it. When the service becomes
 * ready, and on every resume while it is bound, the intro prompt plays. The finished-speech event
 * then drives the next step; for example, event 0 starts recording. Recognised text goes through
 * AsrResultAnalyzer, whose callback shows a timeout, maps a command code to a prompt or screen, or
 * opens HciVoiceListActivity with the NDB results. On destroy while bound, it resets the shared
 * retry counter and restarts recognition before the base cleanup.
 */
package com.tortafen.vr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.orhanobut.logger.Logger;
import com.tortafen.voice.VoiceResources;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugHelper;
import com.tortafen.vr.AsrResultAnalyzer;
import com.tortafen.vr.SearchCallback;
import com.tortafen.vr.VoiceCommandDispatcher;
import com.tortafen.vr.VoicePrompts;
import com.tortafen.vr.recog.RecordConstants;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class HciVoiceMainActivity extends HciVoiceBaseActivity {
    private Button questionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        questionButton = (Button) findViewById(R.id.btnQuestion);

        // The question button opens the help screen.
        questionButton.setOnClickListener(v -> openHelp());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.t("HCI_STOP").d("hci_onResume");
        DebugHelper.logDebug("HciVoiceMainActivity", "hci_onResume");
        // Replays the intro prompt only while bound. The first playback comes from onServiceReady,
        // so a resume before binding stays silent.
        if (serviceBound)
            VoicePrompts.showIntroPrompt(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugHelper.logDebug("HciVoiceMainActivity", "onPause");
    }

    @Override
    protected void onDestroy() {
        // Only when bound: the shared retry counter is cleared so the next session starts from
        // zero, and recognition is restarted. Both steps run before super.onDestroy.
        if (serviceBound) {
            VoiceResources.RetryCounter.reset();
            restartRecognition();
        }
        super.onDestroy();
        DebugHelper.logDebug("HciVoiceMainActivity", "onDestroy");
    }

    @Override
    void onServiceReady() {
        DebugHelper.logDebug("HciVoiceMainActivity", "onInitSuccess");
        VoicePrompts.showIntroPrompt(this, true);
    }

    @Override
    void handleTtsResult(int event, String result) {
        DebugHelper.logDebug("HciVoiceMainActivity","onPlayerFinish");
        handlePlayerEvent(event, result);
    }



    @Override
    void handleRecognitionResult(String result, boolean isLocalCmd) {

        Logger.d("onRecogFinish,result=%s,isLocalCmd=%s", result, isLocalCmd);
        // A local command is passed on as null, which processRecogText turns into the timeout
        // prompt.
        if (isLocalCmd) {
            processRecogText(null);
        } else {
            processRecogText(result);
        }
    }

    private void handlePlayerEvent(int event, String result) {

        switch (event) {
            case 0:
                if (hciService == null) {
                    closeVr();
                    break;
                }
                // The recogniser is registered before recording starts, so the result is delivered
                // to handleRecognitionResult.
                registerRecognizer();
                hciService.startRecord(0,
                        RecordConstants.STATE_RUNNING);
                break;

            case 3:
                closeVr();
                break;

            case 1:
                applyHomeAddress();
                break;
            case 2:
                applyWorkAddress();
                break;

            case 15:
                // Event 15 hands the speech result text to VoiceCommandDispatcher for further
                // handling.
                speakText(result);
                break;
            case 16:
                openMapView();
                break;
        }
    }

    private void processRecogText(String result) {
        if (result == null) {
            showTimeout();
            return;
        }
        // Kept final so the callback can pass it on to the list screen, which uses it for tracking
        // uploads.
        final AsrResult asrResult = new AsrResult(result);
        AsrResultAnalyzer resultAnalyzer = new AsrResultAnalyzer();
        resultAnalyzer.dispatchResult(this, asrResult, new SearchCallback() {

            @Override
            public void onSearchText(String text) {
                DebugHelper.logDebug("HciVoiceMainActivity", text);
                // Plain search text without a command code gets the timeout prompt.
                showTimeout();
            }

            @Override
            public void onSearchTextWithCode(String text, int command) {

                handleCommand(command, text);

            }

            @Override
            public void onSearchResults(
                    ArrayList<NDB_RESULT> arrResults, int resultType) {
                for (NDB_RESULT result : arrResults) {
                    DebugHelper.logDebug("HciVoiceMainActivity", result.name1 + result.name2);
                }

                // The list screen receives the results, the recognition result and the type. This
                // screen stays open underneath, so its destroy logic does not run yet.
                Intent intent = HciVoiceListActivity.createIntent(
                        HciVoiceMainActivity.this, arrResults,
                        asrResult, resultType);
                startActivity(intent);
            }
        });
    }

    private void handleCommand(int command, String text) {
        switch (command) {
            case 51:
                VoicePrompts.showList1Prompt(this, text);
                break;

            // Commands 51 and 91 show list prompts with the recognised text, while the other known
            // codes show fixed prompts or change screens.
            case 91:
                VoicePrompts.showList2Prompt(this, text);
                break;

            case 52:
                VoicePrompts.showOfficePrompt(this);
                break;
            case 53:
                VoicePrompts.showHomePrompt(this);
                break;
            case 70:

                VoicePrompts.showClose2Prompt(this);
                break;
            case 55:
                exitToMap();
                break;
            case 54:
                openHelp();
                break;

            // Any unrecognised command code gets the timeout prompt.
            default:
                showTimeout();
                break;
        }
    }

    private void speakText(String result) {
        VoiceCommandDispatcher dispatcher = new VoiceCommandDispatcher();
        dispatcher.dispatchCommand(this,result);
    }

    @Override
    public int getTitleResId() {
        return R.string.vr_main_title;
    }

    @Override
    public int getSummaryResId() {
        return R.string.vr_main_speak_target;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_main;
    }

}
