/*
 * Couples a shared recording thread and a recognition service through one bounded queue of byte
 * arrays: the record thread fills audioQueue and the service built in startRecord reads it.
 * initRecord must run first, because it initialises the ASR engine, sets up the RecordThread and
 * stores the listener that later notifications use. startRecord then builds the service, starts
 * recording and starts recognition. Events from the record thread and the inner RecogListener go
 * to that listener, and recognition outcomes also stop or release the record thread. release
 * cancels recognition and retries the engine release before reporting EVENT_RELEASE_ASR_SUCCESSED.
 */
package com.velvalia.hcicloudseed.multirecogrecorder;

import android.util.Log;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudseed.multithread.ContinueRecogServiceImpl;
import com.velvalia.hcicloudseed.multithread.RecordEvent;
import com.velvalia.hcicloudseed.multithread.RecordThread;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogServiceInterface;
import com.velvalia.hcicloudseed.multithread.interfaces.RecogServiceListener;
import com.velvalia.hcicloudseed.multithread.interfaces.RecordListener;
import com.velvalia.util.debug.JTLog;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class ASRCommonRecorder {
    public static final String SESSION_CONTINUE = "continue";

    private RecordThread recordThread;// 录音线程

    private RecogServiceInterface recogService;// 识别操作接口

    /**
     * Set in startRecord from the config string; when false, RecogListener stops recording and
     * recognition after the first completed result.
     */
    private Boolean continuous = false;// 默认为单次识别

    private ASRRecorderListener listener = null;// 录音控制的回调消息接口

    /**
     * Holds at most 750 chunks; the same queue goes to the record thread in initRecordThread and
     * to the recognition service in startRecord.
     */
    private LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>(750);

    /**
     * 录音处理事件
     */
    public enum RecorderEvent {
        /**
         * 引擎初始化成功
         */
        EVENT_INIT_SUCCESSED,

        /**
         * 录音启动
         */
        EVENT_REC_RECORD_BEGINNING,

        /**
         * 录音停止
         */
        EVENT_REC_RECORD_ENDED,

        /**
         * 数据读取开始
         */
        EVENT_REC_READ_VOICE_BEGINNING,

        /**
         * 数据读取结束
         */
        EVENT_REC_READ_VOICE_ENDED,

        /**
         * 长时间没有说话
         */
        EVENT_REC_RECORD_NO_VOICE_INPUT,

        /**
         * 开始识别
         */
        EVENT_ASR_RECOGNIZE_BEGINNING,

        /**
         * 识别完成
         */
        EVENT_ASR_RECOGNIZE_COMPLETED,

        /**
         * 识别会话关闭
         */
        EVENT_ASR_REC_SESSION_STOP,

        /**
         * 资源释放成功
         */
        EVENT_RELEASE_ASR_SUCCESSED,

        /**
         * 录音机的资源释放成功
         */
        EVENT_RELEASE_REC_SUCCESSED,
        ;
    }

    /**
     * 构造函数
     */
    protected ASRCommonRecorder() {
    }

    /**
     * 录音引擎初始化
     * 
     * @param initParam 引擎参数
     * @param listener 录音机事件回调接口
     */
    public synchronized void initRecord(AsrInitParam initParam, ASRRecorderListener listener) {
        JTLog.i("ASRCommonRecorder", "init(): enter");

        // The listener is stored before the null check, so the exception leaves a null listener in
        // place and no engine init is attempted.
        this.listener = listener;

        if (this.listener == null) {
            throw new IllegalArgumentException("ASRRecorderListener 对象为空");
        }

        JTLog.v("ASRCommonRecorder", "init(): initParam: " + initParam.getStringConfig());
        int errorCode = HciCloudAsr.hciAsrInit(initParam.getStringConfig());
        // Code 201 is handled as already initialised: the record thread is still set up and the
        // error is reported. Any other non-zero code only reports the error and leaves the record
        // thread unset.
        if (errorCode == 0) {
            initRecordThread();
        } else if (errorCode == 201) {
            // 已经初始化过，仍然初始化录音线程并回调错误
            JTLog.i("ASRCommonRecorder", "init(): recorder has inited");
            initRecordThread();
            notifyRecorderError(errorCode, HciCloudSys.hciGetErrorInfo(errorCode));
        } else {
            JTLog.i("ASRCommonRecorder", "init(): recorder init failed! errorCode: " + errorCode);
            notifyRecorderError(errorCode, HciCloudSys.hciGetErrorInfo(errorCode));
        }

        JTLog.i("ASRCommonRecorder", "init(): leave");
    }

    private void initRecordThread() {
        // RecordThread comes from a shared instance, so a state other than RECORD_NOT_INIT means
        // it was initialised earlier and this recorder's RecordListener is not registered with it.
        recordThread = RecordThread.getInstance();
        if (recordThread.getRecordState() != RecordEvent.RECORD_NOT_INIT) {
            // 录音机已经初始化过，不需要再初始化
            Log.e("ASRCommonRecorder", "recorder has inited");
            return;
        }

        ASRCommonRecorder recorder = this;

        recordThread.initRecord(new RecordListener() {
            @Override
            public final void onRecordError(int errorCode, String detail) {
                recorder.notifyRecorderError(errorCode, detail);
            }

            @Override
            public final void onRecordEvent(RecorderEvent event) {
                JTLog.d("RecordThread ",
                        "[Thread:" + Thread.currentThread().getName() + "][onRecordEvent] called." + event);
                // Only the init, record begin/end and record release events reach the listener;
                // any other event from the record thread is dropped here.
                switch (event) {
                    case EVENT_INIT_SUCCESSED:
                        // 录音资源引擎初始化成功
                        listener.onRecorderEvent(event);
                        break;
                    case EVENT_REC_RECORD_BEGINNING:
                        // 录音开始
                        listener.onRecorderEvent(event);
                        break;
                    case EVENT_REC_RECORD_ENDED:
                        // 录音过程结束
                        listener.onRecorderEvent(event);
                        break;
                    case EVENT_RELEASE_REC_SUCCESSED:
                        // 录音资源释放成功
                        listener.onRecorderEvent(RecorderEvent.EVENT_RELEASE_REC_SUCCESSED);
                        break;
                    default:
                        break;
                }
            }
        }, audioQueue);
        // RecordThread is a Runnable and runs on its own new thread; this happens only on first
        // initialisation, because the early return above skips it.
        new Thread(recordThread).start();
        JTLog.d("ASRCommonRecorder", "[Initrecorder] 识别线程开启");
    }

    /**
     * 启动录音机
     * 
     * @param asrConfig config 参数
     */
    public synchronized void startRecord(AsrConfig asrConfig) {
        JTLog.i("ASRCommonRecorder", "SingleRecog enter");

        // A plain substring test: a config containing continue=yes selects continuous mode, and
        // anything else selects single mode.
        if (asrConfig.getStringConfig().contains("continue=yes")) {
            continuous = true;// 设置标志为连续识别
            recogService = new ContinueRecogServiceImpl();
        } else {
            continuous = false;// 单次识别
            // The same service runs a single recognition; RecogListener stops it after the result.
            recogService = new ContinueRecogServiceImpl();
        }
        // The service gets the queue the record thread fills; it is set up before recording
        // starts, and recognition starts last.
        recogService.initRecog(new RecogListener(), audioQueue);

        recordThread.startRecord();

        recogService.startRecog(asrConfig.getStringConfig());
        JTLog.d("ASRCommonRecorder",
                "[Thread:" + Thread.currentThread().getName() + "][startRecord] called. cloudconfig = "
                        + asrConfig.getStringConfig());

        JTLog.i("ASRCommonRecorder", "SingleRecog leave");
    }

    /**
     * 录音机停止[手动调用]
     */
    public synchronized void cancel() {
        JTLog.i("ASRCommonRecorder", "Stop enter");
        // Null until the first startRecord; after that it holds the service created by the most
        // recent startRecord, which is the one cancelled.
        if (recogService != null) {
            recogService.cancel();
        }
        JTLog.i("ASRCommonRecorder", "Stop leave");
    }

    /**
     * 录音机资源释放
     */
    public synchronized void release() {
        this.cancel();

        // Makes up to 10 attempts. Code 18 (session in use) sleeps 200 ms and retries, so all
        // retries wait about 2 seconds in total. Success or any other code ends the loop: 200 ends
        // it silently, and other codes are reported to the listener.
        for (int i = 0; i < 10; i++) {
            int errorCode = HciCloudAsr.hciAsrRelease();

            if (errorCode == 0) {
                // 释放成功
                break;
            } else {
                if (errorCode == 18) {
                    // 会话正在使用，稍后重试释放
                    Log.d("ASRCommonRecorder", "Retry " + (i + 1) + " time failed :Session is using");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (errorCode == 200) {
                    // 不需要回调
                } else {
                    // 记录并且回调给用户
                    Log.d("ASRCommonRecorder", "Retry " + i + " time failed," + "ErrCode :" + errorCode);
                    notifyRecorderError(errorCode, HciCloudSys.hciGetErrorInfo(errorCode));
                }
                // 其他错误不再重试
                break;
            }
        }

        // Sent after the loop whatever the last code was, including when all 10 attempts returned
        // 18. The listener is called directly here, so initRecord must have stored it.
        listener.onRecorderEvent(RecorderEvent.EVENT_RELEASE_ASR_SUCCESSED);
    }

    /**
     * 识别服务的回调，将识别事件转发给录音机的监听接口
     */
    final class RecogListener implements RecogServiceListener {
        private ASRCommonRecorder recorder = ASRCommonRecorder.this;

        @Override
        public final void onRecogSuccess(AsrRecogResult recogResult) {
            // 识别结果回调
            recorder.listener.onRecogEventRecogFinsh(recogResult);
        }

        @Override
        public final void onRecogEvent(RecorderEvent event) {
            switch (event) {
                case EVENT_ASR_RECOGNIZE_BEGINNING:
                    // 识别开始
                    recorder.notifyRecorderEvent(event);
                    break;
                case EVENT_ASR_RECOGNIZE_COMPLETED:
                    // 识别完成
                    if (!recorder.continuous) {// 非连续识别停止录音
                        recorder.recordThread.stopRecord();
                        recorder.recogService.stopRecog();
                    }
                    recorder.notifyRecorderEvent(event);
                    break;
                case EVENT_ASR_REC_SESSION_STOP:
                    // 会话关闭
                    recorder.recordThread.stopRecord();// 停止录音
                    if (recorder.recordThread != null) {
                        recorder.recordThread.release();
                    }
                    break;
                case EVENT_REC_RECORD_NO_VOICE_INPUT:
                    // 静音检测
                    recorder.notifyRecorderEvent(event);
                    recorder.recordThread.stopRecord();// 停止录音
                    break;
                case EVENT_REC_READ_VOICE_BEGINNING:
                    // 读取语音逻辑开始
                    recorder.notifyRecorderEvent(event);
                    break;
                case EVENT_REC_READ_VOICE_ENDED:
                    // 读取语音逻辑结束
                    recorder.notifyRecorderEvent(event);
                    break;
                default:
                    // Events not listed above, such as the record-thread events, are only logged.
                    Log.e("ASRCommonRecorder", "Illeagal event:" + event.name());
                    break;
            }
        }

        @Override
        public final void onRecogError(int errorCode, String details) {
            // The listener hears the error first, then recording stops; the recognition service is
            // not stopped here.
            recorder.notifyRecorderError(errorCode, details);
            recorder.recordThread.stopRecord();
        }

        @Override
        public final void onRecogReadVoice(byte[] voiceData, int volumeValue) {
            recorder.notifyRecording(voiceData, volumeValue);
        }
    }

    /**
     * 通知录音机事件
     * 
     * @param event 录音机事件
     */
    protected final void notifyRecorderEvent(RecorderEvent event) {
        // Both notify helpers with this guard skip the call when no listener has been stored.
        if (listener != null) {
            listener.onRecorderEvent(event);
        }
    }

    /**
     * 通知录音机错误
     * 
     * @param errorCode 错误码
     * @param details 错误信息
     */
    protected final void notifyRecorderError(int errorCode, String details) {
        if (listener != null) {
            listener.onRecorderEventError(errorCode, details);
        }
    }

    /**
     * 通知正在录音
     * 
     * @param voiceData 语音数据
     * @param volumeValue 音量值
     */
    protected final void notifyRecording(final byte[] voiceData, final int volumeValue) {
        listener.onRecorderRecording(voiceData, volumeValue);
    }

    /**
     * 加载语法内容
     * 
     * @param grammarContent 语法的文本
     * @param param 加载参数
     * @param grammarOut 输出的语法ID
     * @return 错误码
     */
    public static final int loadGrammar(String grammarContent, String param, AsrGrammarId grammarOut) {
        // Static pass-throughs to the engine that return its error code unchanged and need no
        // recorder instance.
        return HciCloudAsr.hciAsrLoadGrammar(grammarContent, param, grammarOut);
    }

    /**
     * 卸载语法
     * 
     * @param grammarOut 要卸载的语法ID
     * @return 错误码
     */
    public static final int unloadGrammar(AsrGrammarId grammarOut) {
        return HciCloudAsr.hciAsrUnloadGrammar(grammarOut);
    }
}
