/*
 * Coordinates up to two RecognizeThread instances, of type 1 and type 0, that read from one shared
 * AudioSource, and decides which of their results to deliver. startRecognition creates and
 * initializes them. run starts the recorder, the threads and a ResultCheckThread, and stop or
 * release tell the threads to finish or to cancel. Each thread hands its final result to
 * addResult, which pairs results in resultSlots under lock. judgeResults then picks what to report
 * from scores and the time since recognition began, and reporting a final result calls release.
 */
package com.tortafen.vr.speech.recognizer;

import android.text.TextUtils;

import com.tortafen.vr.recog.RecogLogger;
import com.tortafen.vr.recog.RecordConstants;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.ArrayList;

public class VoiceRecognizer implements AudioDataCallback, Runnable {

    public static final String TAG = "j";
    /**
     * Counts run calls that got a working recorder; it only numbers the thread names and a log
     * line.
     */
    static int threadCounter = 0;

    /**
     * Index of the slot judgeResults picked; it is reset to -1 right after use, so each call
     * searches again.
     */
    private int resultIndex = -1;

    /**
     * Guards resultSlots and the decision in judgeResults against addResult calls from recognizer
     * threads.
     */
    private Object lock;
    private Thread localThread;
    private Thread cloudThread;
    private String localConfig;
    private String cloudConfig;

    private RecognizeThread localRecognizer;
    private RecognizeThread cloudRecognizer;

    private AsrRecorder callback;
    private AudioSource recorder;
    private ArrayList<RecogResultPair> resultSlots;

    private int recogMode;
    /**
     * Time of BEGIN_RECOGNIZE in ms, or -1 from BEGIN_RECORD until a recognizer starts fetching
     * its final result.
     */
    private long speechStartTime;
    /**
     * True from startRecorder until judgeResults first sees a local result, so the interim local
     * result is reported at most once per session.
     */
    private boolean localResultPending;
    private ResultCheckThread watchdog;
    /**
     * Cleared by release; while false, errors, recorder events and audio data are no longer passed
     * to callback.
     */
    private boolean enabled;

    /**
     * Scores are the top item's score. A local score of 60 or more is final early, a local score
     * above 30 is the fallback, and any cloud score above -1 is accepted. T1 and T2 are ms since
     * BEGIN_RECOGNIZE.
     */
    private final static int LOCAL_THRESHOLD_VALUE = 60;
    private final static int LOCAL_THRESHOLD_VALUE_LOW = 30;
    private final static int CLOUD_THRESHOLD_VALUE = -1;
    private final static int T1 = 3000;
    private final static int T2 = 6000;

    public VoiceRecognizer(AsrRecorder asrRecorder, AudioSource audioSource) {
        super();
        callback = asrRecorder;
        recorder = audioSource;
        enabled = true;
        resultSlots = new ArrayList<>();
        lock = new Object();
    }

    /**
     * recogMode must be set first: a new type 1 recognizer is made only when it equals STATE_IDLE,
     * and otherwise localRecognizer keeps its earlier value. Each recognizer is initialized only
     * when its config is non-empty. The return is the code of the last init that ran, so the cloud
     * code replaces the local one, and it is 0 when neither ran.
     */
    public int startRecognition(String localConfig, String localParams, String cloudConfig, String cloudParams) {
        this.localConfig = localConfig;
        this.cloudConfig = cloudConfig;

        if (recogMode == RecordConstants.STATE_IDLE) {
            this.localRecognizer = new RecognizeThread(this, this.recorder, 1);
        }

        this.cloudRecognizer = new RecognizeThread(this, this.recorder, 0);
        int retCode = 0;

        if (this.localRecognizer != null && !TextUtils.isEmpty(this.localConfig)) {
            retCode = this.localRecognizer.init(localConfig, localParams);
        }

        if (!TextUtils.isEmpty(this.cloudConfig)) {
            retCode = this.cloudRecognizer.init(cloudConfig, cloudParams);
        }

        return retCode;
    }

    public void setLocalResultPending(boolean flag) {
        this.localResultPending = flag;
    }

    /**
     * Starts the shared recorder, then starts each recognizer under the same conditions as
     * startRecognition's init calls, giving each the recorder's buffer size.
     */
    @Override
    public void run() {
        int bufferSize = this.startRecorder();
        // A result of -1 has already been reported as a device error; no recognizer is started.
        if (bufferSize <= 0) {
            return;
        }
        ++threadCounter;
        com.orhanobut.logger.Logger.t("HCI_STOP").d("recoderThread Create,ThreadId:" + threadCounter);
        // Resets speechStartTime to -1 before the threads exist, so judgeResults waits until one
        // of them reaches BEGIN_RECOGNIZE.
        this.notifyRecorderState(AsrRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECORD);
        if (this.localRecognizer != null) {
            CloudLog.i(TAG, "mLocalRecogRunnable" + this.localRecognizer);
        }

        if (this.localRecognizer != null && !TextUtils.isEmpty(this.localConfig)) {
            this.localRecognizer.setBufferSize(bufferSize);
            this.localThread = new Thread(this.localRecognizer, "LocalRecog" + threadCounter);
            CloudLog.i(TAG, "mLocalRecogRunnable start");
            this.localThread.start();
        }

        CloudLog.i(TAG, "mCloudRecogConfig" + this.cloudConfig);
        if (!TextUtils.isEmpty(this.cloudConfig)) {
            this.cloudRecognizer.setBufferSize(bufferSize);
            this.cloudThread = new Thread(this.cloudRecognizer, "CloudRecog" + threadCounter);
            CloudLog.i(TAG, "mCloudRecogRunnable start");
            this.cloudThread.start();
        }

        // release later marks this thread finished and drops the reference.
        watchdog = new ResultCheckThread(this);
        watchdog.start();
    }

    /**
     * Returns the recorder buffer size, or -1 when init or start fails. Device error code 0 marks
     * a failed init and 1 a failed start, while RecognizeThread uses 2 for a failed read. The
     * audio format always comes from the local config.
     */
    protected int startRecorder() {
        this.setLocalResultPending(true);

        CloudLog.i(TAG, "startRecorder(): enter");
        String audioFormat = this.getConfigParam(this.localConfig, "audioFormat");
        int bufferSize = this.recorder.init(audioFormat);
        if (bufferSize == -1) {
            this.notifyStateWithCode(AsrRecorder.RecorderEvent.RECORDER_EVENT_DEVICE_ERROR, 0);
        } else {
            CloudLog.i(TAG, "startRecorder(): local recorder init success");

            try {
                this.recorder.start();
                CloudLog.i(TAG, "startRecorder(): local recorder start success");
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                this.notifyStateWithCode(AsrRecorder.RecorderEvent.RECORDER_EVENT_DEVICE_ERROR, 1);
                bufferSize = -1;
            }
        }

        CloudLog.i(TAG, "startRecorder(): leave");
        return bufferSize;
    }

    /**
     * Parses the whole config string on each call and returns the value stored for key.
     */
    protected String getConfigParam(String config, String key) {
        AsrConfig configEnt = new AsrConfig();
        configEnt.parseStringConfig(config);
        return configEnt.getParam(key);
    }

    /**
     * Reports the error and sets callback state 1; both are skipped after release.
     */
    protected void notifyStateWithCode(AsrRecorder.RecorderEvent event, int code) {
        if (this.enabled) {
            this.callback.notifyError(event, code);
            this.callback.setState(1);
        }
    }

    /**
     * Only BEGIN_RECOGNIZE and BEGIN_RECORD change speechStartTime and the callback state. Four
     * other events are passed through, and any other event is ignored.
     */
    protected void notifyRecorderState(AsrRecorder.RecorderEvent state) {
        CloudLog.i(TAG, "notifyRecorderStateChangestate-->" + state.name());
        if (this.enabled) {
            switch (state) {
                case RECORDER_EVENT_BEGIN_RECOGNIZE:
                    this.speechStartTime = System.currentTimeMillis();
                    this.callback.setState(3);
                    this.callback.notifyEvent(AsrRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE);
                    break;
                case RECORDER_EVENT_BEGIN_RECORD:
                    this.speechStartTime = -1;
                    this.callback.setState(2);
                    this.callback.notifyEvent(AsrRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECORD);
                    break;
                case RECORDER_EVENT_HAVING_VOICE:
                case RECORDER_EVENT_END_RECORD:
                case RECORDER_EVENT_NO_VOICE_INPUT:
                case RECORDER_EVENT_VOICE_BUFFER_FULL:
                    this.callback.notifyEvent(state);
            }
        }
    }

    /**
     * Also called from reportFinalResult. It cancels each recognizer under the same conditions
     * that run used to start it, then stops the watchdog.
     */
    public void release() {
        enabled = false;
        if (this.localRecognizer != null && !TextUtils.isEmpty(this.localConfig)) {
            this.localRecognizer.cancel();
        }

        if (!TextUtils.isEmpty(this.cloudConfig)) {
            this.cloudRecognizer.cancel();
        }

        if (this.watchdog != null) {
            this.watchdog.setFinished(true);
            this.watchdog = null;
        }
    }

    /**
     * Asks each recognizer to finish: it stops reading, fetches a final result and passes it to
     * addResult. cloudRecognizer is created in startRecognition, which must have run first.
     */
    public void stop() {
        com.orhanobut.logger.Logger.t("HCI_STOP").d("stop");
        if (this.localRecognizer != null && !TextUtils.isEmpty(this.localConfig)) {
            this.localRecognizer.stop();
        }
        if (!TextUtils.isEmpty(this.cloudConfig)) {
            this.cloudRecognizer.stop();
        }
    }

    /**
     * RecognizeThread calls this after a successful final result, after it has already stopped and
     * released the recorder itself.
     */
    public void stopRecorder() {
        recorder.release();
    }

    public void notifyStatus(int result) {
        this.callback.setState(result);
    }

    /**
     * uid picks the slot, and a uid past the end appends a new pair at the end rather than at uid.
     * For example, uid 0 on an empty list makes slot 0, and uid 5 with two slots makes slot 2.
     * Type 1 fills the record side and type 0 the recog side; other types leave an empty pair.
     * RecognizeThread always passes uid 0, so the first final result creates slot 0 and the second
     * joins it.
     */
    public void addResult(int uid, int type, RecogResultInfo result) {
        synchronized (this.lock) {
            if (uid >= resultSlots.size()) {
                RecogResultPair resultPair = new RecogResultPair();

                if (type == 1) {
                    resultPair.setRecordInfo(result);
                } else if (type == 0) {
                    resultPair.setRecogInfo(result);
                }
                this.resultSlots.add(resultPair);
            } else {
                RecogResultPair resultPair = resultSlots.get(uid);
                if (type == 1) {
                    resultPair.setRecordInfo(result);
                } else if (type == 0) {
                    resultPair.setRecogInfo(result);
                }
            }
        }
    }

    /**
     * Takes the first enabled slot and decides by the time since BEGIN_RECOGNIZE. Before T1 a
     * missing local result blocks any decision outside STATE_RUNNING mode. Between T1 and T2 a
     * cloud result can decide alone, and from T2 on only the local score counts.
     */
    public void judgeResults() {
        RecogResultPair resultPair = null;
        RecogResultInfo localResult = null;
        RecogResultInfo cloudResult = null;

        int countdown;
        synchronized (lock) {
            // No recognizer has started fetching its final result yet.
            if (speechStartTime == -1) {
                return;
            }

            if (resultSlots == null || resultSlots.isEmpty()) {
                return;
            }

            for (int i = 0; i < resultSlots.size(); ++i) {
                com.orhanobut.logger.Logger.d("识别结果的index = %d", i);
                resultSlots.get(i).dump();
            }

            // Loop through all result slots and find first enabled result
            for (int i = 0; i < resultSlots.size(); ++i) {
                if (resultSlots.get(i).getEnabled()) {
                    this.resultIndex = i;
                    break;
                }
            }

            if (resultIndex == -1) {
                return;
            }

            resultPair = resultSlots.get(this.resultIndex);
            resultIndex = -1;
            localResult = resultPair.getRecordInfo();
            cloudResult = resultPair.getRecogInfo();
            // Elapsed ms: for example 2500 falls in the first window, 4000 in the second, and 6000
            // or more in the last.
            countdown = (int) (System.currentTimeMillis() - this.speechStartTime);

            if (countdown < T1) {
                com.orhanobut.logger.Logger.d("< T1");
                // In STATE_RUNNING mode only the cloud result is judged; with none yet, the call
                // waits.
                if (recogMode == RecordConstants.STATE_RUNNING) {
                    if (cloudResult != null) {
                        com.orhanobut.logger.Logger.d("Check cloudOnly result..");
                        judgeCloudResult(resultPair, cloudResult, localResult);
                    }
                    return;
                } else {
                    if (localResult == null) {
                        com.orhanobut.logger.Logger.d("如果还没有本地结果，等本地识别结果，这里直接返回");
                        return;
                    }

                    // Sends the local result once as an interim result when it succeeded with
                    // items; the flag is cleared even if nothing was sent.
                    if (this.localResultPending) {
                        this.setLocalResultPending(false);
                        this.judgeLocalResult(resultPair, localResult);
                        com.orhanobut.logger.Logger.d("set LocalResult:" + this.localResultPending);
                    }

                    // In STATE_IDLE mode a successful local result with items is final at once; a
                    // failed or empty one waits for a later window.
                    if (recogMode == RecordConstants.STATE_IDLE) {
                        com.orhanobut.logger.Logger.d("bLocalCapOnly - judgeLocalOnlyResult");
                        judgeLocalOnlyResult(resultPair, localResult);
                        return;
                    }

                    // For example, a local score of 45 with no cloud result yet reports nothing
                    // here, since 45 < 60 and judgeCloudResult waits for the cloud. The same slot
                    // at 6500 ms is reported as local because 45 > 30.
                    judgeLocalAndCloudResult(resultPair, localResult, cloudResult);
                }
            } else if (countdown < T2) {
                com.orhanobut.logger.Logger.d("< T2");
                if (recogMode == RecordConstants.STATE_RUNNING) {
                    com.orhanobut.logger.Logger.d("Check T2 cloudOnly result..");
                    judgeCloudResult(resultPair, cloudResult, localResult);
                    return;
                }

                // Without a local result the cloud result alone decides, and judgeCloudResult does
                // nothing if that is missing too.
                if (localResult == null) {
                    com.orhanobut.logger.Logger.d("No local result, check cloud result ...");
                    judgeCloudResult(resultPair, cloudResult, localResult);
                    return;
                }

                judgeLocalAndCloudResult(resultPair, localResult, cloudResult);
            } else {
                // The cloud result is not read here. A local top score above 30 wins; anything
                // else, including no local result (score -1), ends with a null result.
                int localScore = getLocalScore(localResult);
                if (localScore > LOCAL_THRESHOLD_VALUE_LOW) {
                    com.orhanobut.logger.Logger.d("> LOCAL_THRESHOLD_VALUE_LOW");
                    reportFinalResult(resultPair, localResult);
                } else {
                    com.orhanobut.logger.Logger.d("<= LOCAL_THRESHOLD_VALUE_LOW");
                    reportFinalResult(resultPair, null);
                }
                return;
            }
        }
    }

    /**
     * Reports an interim local result only for status 0 with at least one item; the slot stays
     * enabled.
     */
    private void judgeLocalResult(RecogResultPair resultPair, RecogResultInfo localResult) {
        int errorCode = localResult.getStatus();
        if (errorCode == 0) {
            ArrayList<AsrRecogItem> resultItemList = localResult.getResult().getRecogItemList();
            if (!resultItemList.isEmpty()) {
                AsrRecogItem resultItem = resultItemList.get(0);
                this.reportLocalResult(resultPair, localResult);
            }
        }
    }

    /**
     * Final only for status 0 with items; otherwise nothing happens and the slot stays enabled for
     * a later call.
     */
    private void judgeLocalOnlyResult(RecogResultPair resultPair, RecogResultInfo localResult) {
        int errorCode = localResult.getStatus();
        if (errorCode == 0) {
            ArrayList<AsrRecogItem> resultItemList = localResult.getResult().getRecogItemList();
            if (resultItemList.size() > 0) {
                AsrRecogItem resultItem = resultItemList.get(0);
                reportFinalResult(resultPair, localResult);
            }
        }
    }

    /**
     * Local is final when it succeeded and its top score is at least 60. Whether it failed, is
     * empty or is weak, the cloud result is judged next with local as the fallback.
     */
    private void judgeLocalAndCloudResult(RecogResultPair resultPair, RecogResultInfo localResult, RecogResultInfo cloudResult) {
        int errorCode = localResult.getStatus();
        if (errorCode == 0) {
            com.orhanobut.logger.Logger.d("judgeLocalAndCloudResult() - ERROR_NONE");
            ArrayList<AsrRecogItem> resultItemList = localResult.getResult().getRecogItemList();
            if (!resultItemList.isEmpty()) {
                AsrRecogItem resultItem = resultItemList.get(0);
                int score = resultItem.getScore();
                if (score >= LOCAL_THRESHOLD_VALUE) {
                    reportFinalResult(resultPair, localResult);
                    return;
                }
                judgeCloudResult(resultPair, cloudResult, localResult);
            } else {
                judgeCloudResult(resultPair, cloudResult, localResult);
            }
        } else {
            com.orhanobut.logger.Logger.d("judgeLocalAndCloudResult() - ERROR");
            judgeCloudResult(resultPair, cloudResult, localResult);
        }
    }

    /**
     * Top item's score, or -1 for a null result or an empty item list, so a missing local result
     * never passes either local threshold.
     */
    private int getLocalScore(RecogResultInfo obj) {
        if (obj == null) {
            return -1;
        }
        ArrayList<AsrRecogItem> resultItemList = obj.getResult().getRecogItemList();
        if (!resultItemList.isEmpty()) {
            AsrRecogItem resultItem = resultItemList.get(0);
            return resultItem.getScore();
        }
        return -1;
    }

    /**
     * Sends an interim result through notifyRecogResult. Unlike reportFinalResult it neither
     * disables the slot nor calls release, and it logs with the cloud flag false.
     */
    private void reportLocalResult(RecogResultPair resultPair, RecogResultInfo localResult) {
        if (localResult == null) {
            callback.notifyRecogResult(AsrRecorder.RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE, null);
        } else {
            callback.notifyRecogResult(AsrRecorder.RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE, localResult.getResult());
            if (RecogLogger.isLogEnabled()) { saveResult(localResult, false); }
            com.orhanobut.logger.Logger.d("本地結果:%s", localResult.toString());
        }
    }


    /**
     * Disabling the slot first keeps judgeResults from choosing it again. A null result is sent as
     * type 1; otherwise the type is the recogType of the thread that produced it. release then
     * cancels the recognizers.
     */
    private void reportFinalResult(RecogResultPair resultPair, RecogResultInfo result) {
        resultPair.setEnabled(false);
        if (result == null) {
            callback.notifyResult(1, AsrRecorder.RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE, null);
        } else {
            callback.notifyResult(result.getType(), AsrRecorder.RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE, result.getResult());
            if (RecogLogger.isLogEnabled()) { saveResult(result, true); }
            com.orhanobut.logger.Logger.d("Cloud final result: type=%s,result=%s", result.getType(), result.toString());
        }
        this.release();
    }

    /**
     * Writes the top item's text and score with timing data when RecogLogger logging is on. A
     * NullPointerException along the way is printed rather than thrown, so it does not stop the
     * report.
     */
    private void saveResult(RecogResultInfo result, boolean cloud) {
        try {
            AsrRecogResult asrRecogResult = result.getResult();
            RecogLogger.writeRecogInfo(
                    asrRecogResult.getRecogItemList().get(0).getRecogResult(),
                    asrRecogResult.getRecogItemList().get(0).getScore(),
                    result.getTotalTime(),
                    result.getRecogTime(),
                    cloud,
                    this.recogMode
            );

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the cloud result is missing, so the caller keeps waiting. With items, any
     * top score above -1 makes the cloud result final; otherwise the local result, which may be
     * null, is reported. With no items, local wins if its score is above 30, and otherwise null is
     * final.
     */
    private void judgeCloudResult(RecogResultPair resultPair, RecogResultInfo cloudResult, RecogResultInfo localResult) {
        if (cloudResult == null) {
            return;
        }

        ArrayList<AsrRecogItem> resultItemList = cloudResult.getResult().getRecogItemList();
        if (!resultItemList.isEmpty()) {
            int score = resultItemList.get(0).getScore();

            if (score > CLOUD_THRESHOLD_VALUE) {
                com.orhanobut.logger.Logger.d("judgeCloudResult > CLOUD_THRESHOLD_VALUE");
                reportFinalResult(resultPair, cloudResult);
            } else {
                com.orhanobut.logger.Logger.d("judgeCloudResult <= CLOUD_THRESHOLD_VALUE");
                reportFinalResult(resultPair, localResult);
            }
        } else {
            if (getLocalScore(localResult) > LOCAL_THRESHOLD_VALUE_LOW) {
                com.orhanobut.logger.Logger.d("judgeCloudResult , cloud is empty , local > LOCAL_THRESHOLD_VALUE_LOW");
                reportFinalResult(resultPair, localResult);
            } else {
                com.orhanobut.logger.Logger.d("judgeCloudResult , cloud is empty , local == null");
                reportFinalResult(resultPair, null);
            }
        }
    }

    /**
     * Passes audio to callback until release clears enabled.
     */
    @Override
    public void onVoiceData(byte[] audioBuffer, int length) {
        if (enabled) {
            this.callback.notifyAudioData(audioBuffer, length);
        }
    }

    /**
     * Read by startRecognition to decide whether a type 1 recognizer is made, by judgeResults to
     * choose a path, and by saveResult for logging; set it before startRecognition.
     */
    void setRecogMode(int mode) {
        this.recogMode = mode;
    }
}
