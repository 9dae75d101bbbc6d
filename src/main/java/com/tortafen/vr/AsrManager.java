package com.tortafen.vr;

import android.content.Context;

import com.tortafen.voice.VoiceResources;
import com.tortafen.vr.recog.pcm.source.DefaultAudioRecorder;
import com.tortafen.vr.speech.recognizer.AsrRecorder;
import com.tortafen.vr.speech.recognizer.RecorderListener;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudseed.util.Volume;
import com.velvalia.sys.AccountInfo;

/**
 * The cloud voice service's recogniser: one microphone recorder (AsrRecorder) that runs the local
 * command grammar and the cloud free-talk session, and reports to one RecognizeCallback.
 */
public class AsrManager {

    private static final String AUDIO_FORMAT = "audioFormat=pcm16k16bit";
    private static AsrManager instance;

    private AsrRecorder recorder;
    private final AsrGrammarId grammarId = new AsrGrammarId();
    private RecognizeCallback callback;
    private Context context;
    private boolean localOnly;

    public static synchronized AsrManager getInstance() {
        if (instance == null) {
            instance = new AsrManager();
        }
        return instance;
    }

    /**
     * Starts the recorder once and loads the command grammar built from the phrase arrays.
     * Returns ERROR_RESERVED when both are ready, ERROR_LOAD_GRAMMAR when only the cloud is, and
     * ERROR_INIT when the recorder did not start.
     */
    public int init(Context context, boolean localOnly) {
        this.context = context;
        this.localOnly = localOnly;
        if (recorder == null) {
            recorder = new DefaultAudioRecorder();
            recorder.init("initCapKeys=asr.local.grammar;" + getCloudCapKey(context), recorderListener);
        }
        if (recorder.getState() == 0) {
            recorder = null;
            return VrConstants.ResultCode.ERROR_INIT;
        }
        VoiceResources.loadResources(context.getResources());
        String grammar = new VoiceGrammarBuilder(context).getGrammar();
        if (AsrRecorder.loadGrammar(grammar, "grammarType=jsgf", grammarId) != 0) {
            return VrConstants.ResultCode.ERROR_LOAD_GRAMMAR;
        }
        return VrConstants.ResultCode.ERROR_RESERVED;
    }

    private static String getCloudCapKey(Context context) {
        AccountInfo account = AccountInfo.getInstance();
        if (account.getCapKey() == null) {
            account.loadAccountInfo(context);
        }
        return account.getCapKey();
    }

    public void setCallback(RecognizeCallback callback) {
        this.callback = callback;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * mode is RecordConstants.STATE_IDLE for the local grammar and the cloud together, or
     * STATE_RUNNING for the cloud alone.
     */
    public void startRecorder(int grammar, int mode) {
        if (recorder == null) {
            if (callback != null) callback.onError(VrConstants.ResultCode.ERROR_INIT);
            return;
        }
        String localConfig = "capkey=asr.local.grammar," + AUDIO_FORMAT + ",realtime=yes,grammarType=id,grammarId="
                + (grammar > 0 ? grammar : grammarId.getGrammarId());
        String cloudConfig = localOnly ? "" : "capkey=" + getCloudCapKey(context) + "," + AUDIO_FORMAT
                + ",realtime=yes,intention=qw_map";
        if (recorder.getState() != 1) {
            recorder.cancel();
        }
        recorder.start(localConfig, null, cloudConfig, null, mode);
    }

    /** Ends the current recording and recognises what was heard. */
    public void stopRecorder() {
        if (recorder != null && recorder.getState() == 2) {
            recorder.stopAndRecog();
        }
    }

    /** Drops the current recording without a result. */
    public void cancelRecorder() {
        if (recorder != null) {
            recorder.cancel();
        }
    }

    private final RecorderListener recorderListener = new RecorderListener() {

        @Override
        public void onEvent(AsrRecorder.RecorderEvent event) {
            if (callback == null) return;
            switch (event) {
                case RECORDER_EVENT_BEGIN_RECORD:
                    callback.onState(VrConstants.ResultCode.EVENT_RECORD_BEGIN);
                    break;
                case RECORDER_EVENT_HAVING_VOICE:
                    callback.onState(VrConstants.ResultCode.EVENT_HAVING_VOICE);
                    break;
                case RECORDER_EVENT_END_RECORD:
                    callback.onState(VrConstants.ResultCode.EVENT_RECORD_END);
                    break;
                case RECORDER_EVENT_BEGIN_RECOGNIZE:
                    callback.onState(VrConstants.ResultCode.EVENT_RECOGNIZE_BEGIN);
                    break;
                case RECORDER_EVENT_RECOGNIZE_COMPLETE:
                    callback.onState(VrConstants.ResultCode.EVENT_RECOGNIZE_COMPLETE);
                    break;
                case RECORDER_EVENT_NO_VOICE_INPUT:
                    callback.onState(VrConstants.ResultCode.EVENT_NO_VOICE);
                    break;
                default:
                    break;
            }
        }

        /** id is the recogniser type of the result: 1 local grammar, 0 cloud. */
        @Override
        public void onRecogEvent(int id, AsrRecorder.RecorderEvent event, AsrRecogResult result) {
            if (callback == null) return;
            if (result == null || result.getRecogItemList().isEmpty()) {
                callback.onState(VrConstants.ResultCode.RESULT_INVALID);
                return;
            }
            AsrRecogItem best = result.getRecogItemList().get(0);
            callback.onRecognized(best.getRecogResult(), String.valueOf(best.getScore()), id == 1);
        }

        @Override
        public void onErrorEvent(AsrRecorder.RecorderEvent event, int errorCode) {
            if (callback != null) callback.onError(errorCode);
        }

        @Override
        public void onRecogResult(AsrRecorder.RecorderEvent event, AsrRecogResult result) {
        }

        @Override
        public void onAudioData(byte[] voiceData, int length) {
            if (callback != null) callback.onVolume(Volume.calculateVolume(voiceData, 16) / 10);
        }
    };
}
