/*
 * Runs one speech recognition pass on its own thread. init opens an engine session from a config
 * string, and setBufferSize must be called before run. run reads audio from the shared AudioSource
 * in chunks and feeds each chunk to HciCloudAsr. On end of speech or a stop request it asks the
 * engine for the final result and hands it to the owning VoiceRecognizer. stop and cancel are
 * called from other threads and steer the loop only through the volatile state field and the
 * active flag; the session from init is closed when run's loop ends.
 */
package com.tortafen.vr.speech.recognizer;

import android.util.Log;

import com.tortafen.vr.recog.AsrResultHolder;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

final class RecognizeThread implements Runnable {
    /**
     * State codes are 0 for feeding audio, 1 for stopping and fetching the final result, and 2 for
     * cancelled; the loop compares state with these literal values.
     */
    private final int stateIdle;
    private final int stateStopping;
    private final int stateCancelled;
    protected int bufferSize;
    protected boolean active;
    protected int errorCode;
    /**
     * With 1 the loop reads audio through AudioSource.read, and with 0 through readLocal. The
     * value is also stored as the result type passed to addResult and appended to the log tag.
     */
    protected int recogType;
    private VoiceRecognizer owner;
    private byte[] audioBuffer;
    private AudioSource recorder;
    /**
     * Written by stop and cancel on caller threads and read by the loop on this thread; volatile
     * so each pass of the loop sees the latest value.
     */
    private volatile int state;
    private Session session;
    private String recogParams;
    private String recogConfig;
    private String logTag = "RecognizeThread ";

    public RecognizeThread(VoiceRecognizer owner, AudioSource audioSource, int mRecogType) {
        this.stateIdle = 0;
        this.stateStopping = 1;
        this.stateCancelled = 2;
        this.state = 0;
        this.active = false;
        Log.i(this.logTag,"RecognizeThread");
        this.owner = owner;
        this.recorder = audioSource;
        this.recogType = mRecogType;
        this.active = true;
        this.errorCode = 0;
    }

    /**
     * Opens the engine session and returns its code. This must run before run, which does nothing
     * while recogConfig is null. The type suffix is added to the log tag only after the session
     * start has been logged.
     */
    public int init(String init, String params) {
        Log.i(this.logTag,"init");
        CloudLog.i(this.logTag, "init(): start");
        CloudLog.v(this.logTag, "init(): recogConfig: "+ init);
        this.recogConfig = init;
        this.recogParams = params;
        this.session = new Session();
        int nRet = HciCloudAsr.hciAsrSessionStart(this.recogConfig, this.session);
        CloudLog.v(this.logTag, "init(): this.mRecogType " + this.recogType + " session start return nRet " + nRet);
        CloudLog.v(this.logTag, "init(): session start: id " + this.session.getSessionId());
        this.logTag += this.recogType;
        CloudLog.i(this.logTag, "init(): stop");
        return nRet;
    }

    /**
     * Only requests stopping: the loop sees state 1 after its next read and then fetches the final
     * result, so this call returns before recognition ends.
     */
    public void stop() {
        Log.i(this.logTag,"stop");
        CloudLog.d(this.logTag, "stop(): enter");
        this.state = 1;
        CloudLog.d(this.logTag, "stop(): leave");
    }

    /**
     * Clearing active suppresses the notifyStatus calls that the loop and stopAndGetResult make.
     * State 2 makes the loop release the recorder and exit without handing over a result.
     */
    public void cancel() {
        Log.i(this.logTag,"cancel");
        CloudLog.d(this.logTag, "cancel(): enter");
        this.active = false;
        this.state = 2;
        CloudLog.d(this.logTag, "cancel(): leave");
    }

    @Override
    public void run() {
        // A thread whose init was never called has no config or session, so it exits at once.
        if (this.recogConfig == null) {
            return;
        }
        boolean isRealTime = this.isRealtimeConfig();

        if (isRealTime) {
            this.recognizeRealtime();
        } else {
            this.recognizeRealtime();
        }
        // Reached whatever way the loop ended, so the session from init is closed after each pass;
        // a failure here is only logged.
        int nStopRet = HciCloudAsr.hciAsrSessionStop(this.session);
        if (nStopRet != 0) {
            CloudLog.e(this.logTag, "RecognizeThread session stop error: " + nStopRet);
        }
    }

    /**
     * True when the config's realtime parameter is yes or rt; any other or missing value gives
     * false.
     */
    private boolean isRealtimeConfig() {
        AsrConfig asrConfig = new AsrConfig();
        asrConfig.parseStringConfig(this.recogConfig);
        String realtime = asrConfig.getParam("realtime");
        return "yes".equals(realtime) || "rt".equals(realtime);
    }

    /**
     * Both recognizer threads are given the same AudioSource by VoiceRecognizer, so this stops and
     * releases the device for both.
     */
    private void stopRecorder() {
        Log.i(this.logTag,"stopRecorder");
        this.recorder.stop();
        this.recorder.release();
    }

    /**
     * Sets the size of the loop's read buffer; VoiceRecognizer passes the size that
     * AudioSource.init returned, before the thread starts.
     */
    void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Each pass reads one chunk and then either feeds it to the engine, fetches the final result,
     * or stops on cancel or error. finished is set after any pass that does not continue, so one
     * result fetch or one error ends the loop.
     */
    private void recognizeRealtime() {
        Log.i(this.logTag,"recogWithRealtimeMode");
        CloudLog.i(this.logTag, "recogWithRealtimeMode(): enter");
        CloudLog.v(this.logTag, "recogWithRealtimeMode(): recognize config-->" + this.recogConfig);
        AsrRecogResult pResult = new AsrRecogResult();
        this.audioBuffer = new byte[this.bufferSize];
        boolean finished = false;

        int readSize;
        byte[] audioData;
        AsrResultHolder.clearResult();
        // Passed on to stopAndGetResult as the result's start time.
        long startRecordTime = System.currentTimeMillis();
        CloudLog.i(this.logTag, "recogWithRealtimeMode(): record & recognize start");
        while (!finished) {
            if (this.recogType == 1) {
                readSize = this.recorder.read(this.audioBuffer, 0, this.audioBuffer.length);
            } else if (this.recogType == 0) {
                readSize = this.recorder.readLocal(this.audioBuffer, 0, this.audioBuffer.length);
            } else {
                CloudLog.e(this.logTag, "mRecogType invalid, mRecogType = " + this.recogType);
                readSize = -1;
            }
            // A failed read, or a recogType other than 0 or 1, reports a device error with code 2
            // and ends the loop without a result.
            if (readSize == -1) {
                owner.notifyStateWithCode(AsrRecorder.RecorderEvent.RECORDER_EVENT_DEVICE_ERROR, 2);
                this.stopRecorder();
                break;
            }
            // An empty read while idle just polls again. In the stopping state it falls through
            // with a zero-length chunk, so the stopping branch below fetches the final result.
            if (readSize == 0) {
                if (this.state == 2) {
                    this.stopRecorder();
                    break;
                }

                if (this.state == 0) {
                    continue;
                }
            }
            // Copies only the bytes actually read, so a short read sends none of the stale bytes
            // left at the end of the reused buffer.
            audioData = new byte[readSize];
            System.arraycopy(this.audioBuffer, 0, audioData, 0, readSize);
            if (this.state == 0) {
                // State Idle
                CloudLog.d(this.logTag, "recogWithRealtimeMode(): recog voice size " + audioData.length);
                int nRet = HciCloudAsr.hciAsrRecog(this.session, audioData, this.recogConfig, this.recogParams, pResult);
                // On 211 the loop goes on to read the next chunk.
                if (nRet == 211) {
                    continue;
                }

                if (nRet == 214) {
                    // 后端点到达
                    CloudLog.i(this.logTag, "recogWithRealtimeMode(): engine return stop signature...");
                    // Setting state 1 before the call lets the final check in stopAndGetResult
                    // accept the result.
                    this.state = 1;
                    this.stopAndGetResult(startRecordTime);
                } else {
                    // Any other code ends the loop; only a type 1 thread reports it and releases
                    // the recorder.
                    CloudLog.e(this.logTag, "recogWithRealtimeMode(): !!!recognize Error, Code: " + nRet);
                    if (recogType == 1) {
                        this.owner.notifyStateWithCode(AsrRecorder.RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, nRet);
                        this.stopRecorder();
                    }
                }
            } else {
                // stop() was called: the chunk just read is not sent, and the final result is
                // fetched instead.
                if (this.state == 1) {
                    // State Stopping
                    this.stopAndGetResult(startRecordTime);
                } else if (this.state == 2) {
                    // State Cancelled
                    CloudLog.d(this.logTag, "recogWithRealtimeMode(): state cancel");
                    this.stopRecorder();
                    if (this.active) {
                        this.owner.notifyStatus(1);
                    }
                } else {
                    continue;
                }
            }
            finished = true;
        }
        CloudLog.i(this.logTag,"recogWithRealtimeMode(): leave");
    }

    /**
     * Stops the recorder, then asks the engine for the final result by passing null audio. Type
     * carries recogType; status and id carry the engine return code.
     */
    private void stopAndGetResult(long startRecordTime) {
        // BEGIN_RECOGNIZE makes the owner record the time that its result judging counts from.
        Log.i(this.logTag,"stopAndGetResult");
        CloudLog.d(RecognizeThread.this.logTag, "stopAndGetResult(): state recognize. mRecogType = " + RecognizeThread.this.recogType);
        this.owner.notifyRecorderState(AsrRecorder.RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE);
        this.stopRecorder();
        CloudLog.i(RecognizeThread.this.logTag, "stopAndGetResult(): recognize start");
        RecogResultInfo recogResult = new RecogResultInfo();
        recogResult.setType(RecognizeThread.this.recogType);
        recogResult.setStartTime(startRecordTime);
        recogResult.setRecogStartTime(System.currentTimeMillis());
        AsrRecogResult asrRecogResult = new AsrRecogResult();
        recogResult.setResult(asrRecogResult);

        int nRet = HciCloudAsr.hciAsrRecog(RecognizeThread.this.session, null, this.recogConfig, this.recogParams, asrRecogResult);
        CloudLog.i(RecognizeThread.this.logTag, "stopAndGetResult(): recognize stop, nRet-->" + nRet);
        recogResult.setId(nRet);
        recogResult.setStatus(nRet);
        recogResult.setEndTime(System.currentTimeMillis());
        CloudLog.i(RecognizeThread.this.logTag, recogResult.toString());

        if (RecognizeThread.this.active) {
            RecognizeThread.this.owner.notifyStatus(1);
        }

        // A cancel during the engine call moves state to 2, so a late result is dropped here.
        // Results always go to slot 0, where VoiceRecognizer pairs the type 1 and type 0 results
        // of this pass.
        if (RecognizeThread.this.state == 1) {
            if (nRet == 0) {
                CloudLog.i(RecognizeThread.this.logTag, "stopAndGetResult(): recognize success ");
                RecognizeThread.this.owner.addResult(0, RecognizeThread.this.recogType, recogResult);
                RecognizeThread.this.owner.stopRecorder();
            } else {
                CloudLog.w(RecognizeThread.this.logTag, "stopAndGetResult(): recognize Error, nRet: " + nRet);
                RecognizeThread.this.owner.notifyStateWithCode(AsrRecorder.RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, nRet);
            }
        }
    }
}
