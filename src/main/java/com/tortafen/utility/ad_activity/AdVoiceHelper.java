/*
 * Runs a spoken ad exchange driven by messages on one Handler. init creates the TTS helper. When
 * the helper reports it is ready, a response from set 47 is spoken. Each time speech finishes,
 * speech recognition starts if the repository still has data, and the recognized text is matched
 * against response sets to choose the next reply. After a recognized phrase contains a keyword,
 * the next finished utterance calls stop, which releases recognition, TTS and the repository, and
 * the listener gets onFinished. init must run before any message arrives, because the handler uses
 * adRepository and ttsHelper.
 */
package com.tortafen.utility.ad_activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tortafen.utility.DebugLog;
import com.tortafen.utility.ad_activity.a.AdResponse;
import com.tortafen.utility.ad_activity.a.AdResponseSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class AdVoiceHelper {
    /**
     * Static flag: every constructor sets it true and stop sets it false, so it reflects the most
     * recent helper of this class.
     */
    public static boolean isActive;
    private boolean keywordMatched = false;

    private AsrHelper asrHelper;
    private TtsHelper ttsHelper;
    private WeakReference<Context> contextRef;
    private AdVoiceListener listener;
    private AdRepository adRepository;
    private AdLogWriter logWriter;

    /**
     * Dispatches on msg.what: -1 handles TTS ready, 0 handles speech done, 1 carries recognized
     * text in msg.obj, and 2 speaks a response from set 48. The no-argument Handler binds to the
     * looper of the thread that constructs this object.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    onTtsInitOk();
                    break;
                case 1:
                    String result = (String) msg.obj;
                    onVrResult(result);
                    onSemanticAnalysis(result);
                    break;
                case 0:
                    onTtsSpeakDone();
                    break;
                case 2:
                    AdResponseSet responseSet = adRepository.getResponseSet(48);
                    speakAd(responseSet.pickResponse());
                    break;
            }
        }
    };

    public AdVoiceHelper() {
        isActive = true;
    }

    public void init(Context context, AdVoiceListener listener) {
        this.listener = listener;
        contextRef = new WeakReference<>(context);
        adRepository = AdRepository.getInstance(context);
        ttsHelper = new TtsHelper(context, handler);

        // The field is used only to reach the static getInstance. The returned writer is not
        // assigned, so logWriter stays null.
        logWriter.getInstance(context);
    }

    private void onVrResult(String voiceResult) {
        log("Handler:OnVr_Result:" + voiceResult);
    }

    private void onSemanticAnalysis(String voiceResult) {
        log("onStartSemanticAnalysis");

        // The context is held weakly. If it has been collected, analysis returns without speaking,
        // so no further speech-done message comes from this step.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        SemanticMatcher matcher = SemanticMatcher.getInstance(contextRef.get());
        if (matcher == null) {
            return;
        }
        ArrayList<AdResponseSet> responseSets = matcher.match(voiceResult);

        if(listener != null){
            listener.onAnalyzed();
        }

        // Once keywordMatched is set, nothing here clears it, so the next onTtsSpeakDone ends the
        // exchange.
        if (matcher.containsKeyword(voiceResult)) {
            keywordMatched = true;
        }

        // With no matching set, a fallback response from set 49 is spoken. Otherwise the
        // repository is refreshed and one matched set is chosen uniformly; for example, with 3
        // matches nextInt(3) yields 0, 1 or 2.
        if (responseSets.size() == 0) {
            AdResponseSet responseSet = adRepository.getResponseSet(49);
            AdResponse response = responseSet.pickResponse();
            speakAd(response);
        } else {
            adRepository.refresh();
            int random = new Random().nextInt(responseSets.size());
            AdResponse response = responseSets.get(random).pickResponse();
            speakAd(response);
        }
    }

    private void onTtsInitOk() {
        log("Handler:OnTts_InitOk");

        if (ttsHelper == null) {
            return;
        }
        AdResponseSet mResponseSet = adRepository.getResponseSet(47);
        AdResponse mResponse = mResponseSet.pickResponse();
        speakAd(mResponse);
    }

    private void onTtsSpeakDone() {
        log("Handler:OnTts_SpeakDone");
        if (contextRef == null || contextRef.get() == null) {
            log("Handler:OnTts_SpeakDone_Context_is_null");
            return;
        }
        Context context = contextRef.get();

        if (keywordMatched) {
            stop();
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }

        // A new AsrHelper is created for each listening round. An empty repository ends the
        // exchange with onFinished but does not call stop.
        if (!adRepository.isEmpty()) {
            asrHelper = new AsrHelper(context, handler);
            asrHelper.start(context);
            if (listener != null) {
                listener.onPrepared();
            }
        }else{
            if(listener != null){
                listener.onFinished();
            }
        }
    }

    /**
     * onReady fires as soon as speak is issued. Completion arrives separately as message 0.
     */
    private void speakAd(AdResponse response) {
        ttsHelper.speak(response);
        if(listener != null){
            listener.onReady();
        }
    }

    public void stop() {
        isActive = false;
        if (asrHelper != null) {
            asrHelper.stop();
        }
        // ttsHelper is used unconditionally, so stop requires init to have run first.
        ttsHelper.stop();
        adRepository.clear();
    }

    public static void log(String message) {
        if (DebugLog.isDebug) {
            Log.i("AdVoiceHelper", message);
        }
    }

    public interface AdVoiceListener{
        void onReady();
        void onPrepared();
        void onAnalyzed();
        void onFinished();
    }
}
