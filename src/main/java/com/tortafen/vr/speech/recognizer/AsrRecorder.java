/*
 * Runs one speech-recognition session at a time on top of the HciCloudAsr engine. init starts the
 * engine with a capkey and registers the listener. start then launches a VoiceRecognizer on its
 * own thread, reading from a BufferedAudioRecorder that wraps the given source, and cancel or
 * stopAndRecog end the session. An int state gates these calls: 0 before init, 1 once the engine
 * is ready, and 2 for stopAndRecog. The notify methods pass events, results, errors and audio
 * chunks to the listener, and while RecognizerState is active they also feed PcmSink and keep or
 * delete the recording.
 */
package com.tortafen.vr.speech.recognizer;

import com.orhanobut.logger.Logger;
import com.tortafen.vr.recog.pcm.PcmFileManager;
import com.tortafen.vr.recog.pcm.PcmSink;
import com.tortafen.vr.state.RecognizerState;
import com.velvalia.asr.AsrResult;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

public abstract class AsrRecorder {
    /**
     * Uses the runtime class's simple name, so each concrete subclass logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    public enum RecorderEvent {
        //开始录音
        RECORDER_EVENT_BEGIN_RECORD,

        //发现声音
        RECORDER_EVENT_HAVING_VOICE,

        //无声音输入
        RECORDER_EVENT_NO_VOICE_INPUT,

        //缓存满了
        RECORDER_EVENT_VOICE_BUFFER_FULL,

        //结束录音
        RECORDER_EVENT_END_RECORD,

        //开始识别
        RECORDER_EVENT_BEGIN_RECOGNIZE,

        //完成识别
        RECORDER_EVENT_RECOGNIZE_COMPLETE,

        //引擎出现异常
        RECORDER_EVENT_ENGINE_ERROR,

        //录音设备异常
        RECORDER_EVENT_DEVICE_ERROR,

        //识别过程中
        RECORDER_EVENT_RECOGNIZE_PROCESS,
    }

    private RecorderListener listener = null;

    private VoiceRecognizer recognizeTask;

    private AudioSource audioSource;

    private Thread recordThread;

    //Recorder是否结束
    private boolean finished = false;

    /**
     * True from init until the end of the next start; together with finished it lets a cancel
     * issued in between also cancel the task that start launches.
     */
    private boolean startPending = false;

    public int getState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    /**
     * 0 means not initialized, 1 means the engine is ready (set by init, restored by cancel), and
     * 2 is required by stopAndRecog; this class never assigns 2 itself, only setState can.
     */
    private int state = 0;

    public AsrRecorder(AudioSource audioSource) {
        // VoiceRecognizer and the record thread read through the wrapper's buffers, not the raw
        // source.
        this.audioSource = new BufferedAudioRecorder(audioSource);
    }

    /**
     * 初始化录音模块
     * @param capkey 引擎初始化参数
     * @param listener 语音内容监听器
     */
    public void init(String capkey, RecorderListener listener) {
        Logger.d("init");
        this.startPending = true;
        this.finished = false;
        this.listener = listener;
        // The null check runs after the flags are reset but before the engine call, so a null
        // listener leaves state unchanged.
        if (this.listener == null) {
            throw new IllegalArgumentException("ASRRecorderListener 对象为空");
        }
        Logger.d("initParam: " + capkey);
        int ret = HciCloudAsr.hciAsrInit(capkey);
        if (ret == 0) {
            state = 1;
            Logger.d("recorder init succeed!");
        } else if (ret == 201) {
            Logger.d("recorder has already init!");
            state = 1;
            notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, ret);
        } else {
            Logger.d("recorder init failed! errorCode: " + ret);
            notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, ret);
        }

        Logger.d("leave");
    }

    /**
     * 开始识别
     */
    public void start(String capKey, String configParam, String savaFilePath, String specifiedLang, int mode) {
        Logger.d("start");

        if (state != 1) {
            throw new IllegalStateException("Recorder is not yet init！");
        }

        Logger.d("recogConfig-->" + capKey);

        // The previous task is told to stop before it is replaced, since both would read from the
        // same audioSource.
        if (recognizeTask != null) {
            recognizeTask.stopRecorder();
        }
        recognizeTask = new VoiceRecognizer(this, this.audioSource);
        recognizeTask.setRecogMode(mode);
        int errCode = recognizeTask
                .startRecognition(capKey, configParam, savaFilePath, specifiedLang);
        // The callback and record thread are set up only when startRecognition returns 0; any
        // other code goes to the listener and no thread starts.
        if(errCode == 0) {
            //读取录音数据
            this.audioSource.setCallback(recognizeTask);
            //录音线程
            this.recordThread = new Thread(recognizeTask);
            this.recordThread.start();
        } else {
            notifyError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR,errCode);
        }

        // If cancel ran after init but before this start, finished is true and the task just
        // launched is released at once; the sequence init, cancel, start ends with a cancelled
        // task.
        if (this.startPending && this.finished) {
            Logger.d("recognize has finished");
            cancel();
        }

        // Clearing both flags limits that early cancel to the first start after init.
        this.finished = false;
        this.startPending = false;
        Logger.d("leave");
    }

    /**
     * 放弃本次录音
     */
    public void cancel() {
        Logger.t("HCI_STOP").d("ASRCommnadRecorder call cancel");
        Logger.d("cancel(): enter");
        // With state 0 cancel does nothing; otherwise it releases the task and returns state to 1
        // so start can be called again.
        if (state != 0) {
            this.finished = true;
            if (recognizeTask!=null) {
                CloudLog.i(TAG,
                        "cancel(): mAudioRecorder cancel() invoke");
                recognizeTask.release();
            } else {
                CloudLog.e(TAG,"cancel(): audioRecorder is null");
            }
            state = 1;
        }
        Logger.d("cancel(): leave");
    }

    /**
     * 结束录音并识别
     */
    public void stopAndRecog() {
        final String logger = "stopAndRecog(): " + state;
        Logger.d(logger + "enter");
        // Only state 2 passes; states 0 and 1 both throw.
        if (state != 2) {
            throw new IllegalStateException("录音机未初始化！");
        }
        if (recognizeTask!=null) {
            Logger.d(logger
                            + "mAudioRecorder stop() invoke");
            recognizeTask.stop();
        } else {
            Logger.d(logger
                            + "audioRecorder is null");
        }
        Logger.d(logger + "leave");
    }

    /**
     * 事件消息监听
     *
     * @param event
     *            当前录音状态
     */
    protected void notifyEvent(final AsrRecorder.RecorderEvent event) {
        // With no listener the event is dropped without notice.
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    /**
     * While RecognizerState is active, PCM capture stops. The recording is saved under the first
     * entry parsed from the first ';'-separated field of the first result item, or deleted if
     * there is no item list or it is empty. Only a NullPointerException falls back to deleting;
     * other exceptions reach the caller.
     */
    protected void notifyResult(int id, AsrRecorder.RecorderEvent event, final AsrRecogResult result) {
        if(RecognizerState.isActive()) {
            PcmSink.stopWriting();
            if (result == null || result.getRecogItemList() == null || result.getRecogItemList().isEmpty()) {
                PcmFileManager.deleteRecording();
            }
            else {
                try{
                    String json = result.getRecogItemList().get(0).toString();
                    String[] out = json.split(";");
                    PcmFileManager.saveRecording(new AsrResult(out[0]).getResult()[0]);
                }
                catch(NullPointerException e) {
                    e.printStackTrace();
                    PcmFileManager.deleteRecording();
                }
            }
        }

        // The listener sees onEvent first, then onRecogEvent, and only after the recording has
        // been saved or deleted.
        if (listener != null) {
            listener.onEvent(event);
            listener.onRecogEvent(id, event, result);
        }
    }

    /**
     * 识别消息监听
     *
     * @param event
     *            当前识别状态
     * @param result
     *            识别结果
     */
    protected void notifyRecogResult(final AsrRecorder.RecorderEvent event,final AsrRecogResult result) {
        // Same order as notifyResult: onEvent, then onRecogResult.
        if (listener != null) {
            listener.onEvent(event);
            listener.onRecogResult(event, result);
        }
    }

    /**
     * 错误消息监听
     *
     * @param event
     *            当前错误位置
     * @param errorCode
     *            错误代码
     */
    protected void notifyError(final AsrRecorder.RecorderEvent event, final int errorCode) {
        // Errors reach only onErrorEvent; onEvent is not called for them.
        if (listener != null) {
            listener.onErrorEvent(event, errorCode);
        }
    }

    /**
     * 音频数据回调
     * @param voiceData
     * 				音频buffer数据，pcm编码
     * @param volume
     * 				音量
     */
    protected void notifyAudioData(byte[] voiceData, int volume) {
		if (listener != null) {
            // The chunk goes to the PCM sink before the listener sees it, and only when a listener
            // is set.
            if(RecognizerState.isActive()) {
                PcmSink.writeChunk(voiceData);
            }
			listener.onAudioData(voiceData, volume);
		}
    }



    /**
     * 加载语法
     *
     * @param grammarBuildFilePath
     *            语法文件数据
     * @param grammarBuildFileName
     *            语法文件名称
     * @param grammarId
     *            语法 ID 用于返回加载语法结果
     * @return 是否成功加载语法，成功返回 0，失败返回 errorCode
     */
    public static final int loadGrammar(String grammarBuildFilePath, String grammarBuildFileName,
            AsrGrammarId grammarId) {
        // Static and independent of recorder state; the engine's return code is passed back
        // unchanged.
        return HciCloudAsr.hciAsrLoadGrammar(grammarBuildFilePath, grammarBuildFileName, grammarId);
    }
}
