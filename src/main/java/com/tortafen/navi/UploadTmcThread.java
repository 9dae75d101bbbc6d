/*
 * Runs a looper thread that gathers two kinds of traffic samples and uploads them. Every second,
 * uploadDotSpeeds snapshots the latest GPS fix and match result into a TmcRecord list; once a
 * batch is full, it sends the batch or caches it when the network is down. On the caller's thread,
 * update follows the current route part, and when the road id changes it closes the previous
 * RoadState so that insertRoadSpeed2 can queue a line speed under lineLock. uploadLineSpeeds
 * drains that queue each interval, or at once when the measured speed level differs from the TMC
 * level. The handler and both lists exist only after run has started.
 */
package com.tortafen.navi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.tortafen.DebugLogWriter;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.guidance.GuideDetail;
import com.tortafen.request.DeviceArrayRequest;
import com.tortafen.navi.callbacks.TmcLineSpeed;
import com.tortafen.navi.callbacks.TmcRecord;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.widget.TmcSpeedView;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.ConditionalLog;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.LocationService;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import kr.co.evvovo.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;

/**
 * Collects map-matched points and per-road speeds while driving and uploads them,
 * caching the data when the network is unavailable.
 */
public class UploadTmcThread extends Thread {
    /**
     * Static, so the last seen route sequence number is shared by every instance; its start value
     * of -1 makes the first insertRoadSpeed2 call count as a change.
     */
    private static int lastSequenceNo = -1;
    static final boolean DEBUG = false;

    static {
        DebugLog.isDebugEnabled();
    }

    private Context context;
    /**
     * Latest engine match result, replaced by update through setMatchState and read by
     * uploadDotSpeeds on the looper thread.
     */
    private MAP_MATCH_RESULT_INFO matchResult;

    /**
     * Message codes handled in run: quit, the one-second dot cycle, the periodic line upload and
     * an immediate line upload.
     */
    private final int msgQuit = 1;
    private final int msgUploadDot = 2;
    private final int msgUploadLine = 3;
    private final int msgUploadNow = 4;

    private boolean isHighway = false;

    /**
     * Read through isUploadPaused. When it is true, dot sampling and road queuing stop, while both
     * timers keep running.
     */
    private boolean uploadPaused;
    private Handler handler;
    private ArrayList<TmcRecord> dotSpeeds;
    private ArrayList<TmcLineSpeed> lineSpeeds;
    private RoadState roadState;

    /**
     * Dot records per upload batch; only seconds that pass the speed test add a record, so 120
     * records take at least two minutes of driving.
     */
    private final int dotBatchSize = DEBUG ? 30 : 120;
    /**
     * Period of the line upload cycle: two minutes, or one minute when DEBUG is set.
     */
    private final int lineUploadIntervalMs = DEBUG ? 1 * 60 * 1000 : 2 * 60 * 1000;

    /**
     * This fair single permit guards lineSpeeds between the thread calling update and this
     * looper thread. Hold it only while touching the list.
     */
    private Semaphore lineLock = new Semaphore(1, true);

    /**
     * One road being traversed. Enter and exit times come from elapsedRealtime, timestamp is
     * wall-clock milliseconds at entry, and distance is the part length from
     * getTargetDistanceDiff.
     */
    public static class RoadState {
        public int roadId;
        private int partIndex;
        public long enterTime;
        public long exitTime;
        public long timestamp;
        double distance;
    }

    public UploadTmcThread(Context context) {
        super("UploadTMCThread");

        this.context = context;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void run() {
        // Looper.prepare must run before the Handler is built, because the no-argument Handler
        // constructor binds to the current thread's looper.
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each upload is wrapped in a catch so that its exception does not propagate out
                // of Looper.loop and end the thread.
                switch (msg.what) {
                    case msgQuit:
                        ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "UploadTMCThread MSG_QUIT");
                        handler.getLooper().quit();
                        break;
                    case msgUploadDot:
                        try {
                            uploadDotSpeeds();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case msgUploadLine:
                        try {
                            onUploadLinePeriodic();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case msgUploadNow:
                        try {
                            onUploadLineNow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        // run the uploader at the lowest thread priority
        this.setPriority(MIN_PRIORITY);

        dotSpeeds = new ArrayList<>();
        lineSpeeds = new ArrayList<>();

        // Starts both cycles: dot sampling begins at once and the first line upload comes after
        // one interval; each handler then reschedules its own next run.
        handler.sendEmptyMessage(msgUploadDot);
        handler.sendEmptyMessageDelayed(msgUploadLine, lineUploadIntervalMs);

        // Blocks here handling messages until msgQuit calls quit on this looper.
        Looper.loop();
    }

    private void uploadDotSpeeds() {
        if (LocationService.isGpsActive() && !isUploadPaused()) {
            String uploadContent = null;

            //一次多筆投測點
            boolean hasEnoughData = dotSpeeds.size() >= dotBatchSize;
            // The batch is turned into text and the list is cleared before the current point is
            // sampled, so the new point starts the next batch.
            if (hasEnoughData) {
                ConditionalLog.logDebug(false, "UploadTMCThread", "Start to upload dot speed...");

                uploadContent = buildDotSpeedString();
                if (dotSpeeds != null) {
                    dotSpeeds.clear();
                }
            }

            // 判斷要不要記錄現在這個點：高速公路上有速度就記，其他道路需15km/h以上
            Location location = LocationService.getLastLocation();
            if (LocationService.isValidFix(location)) {
                // getSpeed is in metres per second, so 4 m/s gives 14.4 km/h, which is kept on a
                // highway but skipped elsewhere.
                float speed = location.getSpeed() * 3.6f;
                try {
                    boolean isHighwayTime = speed > 0 && isHighway;
                    boolean isEvalSpeed = speed >= 15 && !isHighway;
                    // Only map-matched points are recorded; matchResult is null until update has
                    // run once.
                    if (matchResult != null && matchResult.is_match == 1 && (isHighwayTime || isEvalSpeed)) {
                        int mapRoadCode = TmcUploadHelper.getRoadKindFor(context);
                        long elapseTime = SystemClock.elapsedRealtime();
                        TmcRecord record = TmcUploadHelper.buildRecord(context, matchResult, location, mapRoadCode, elapseTime);

                        dotSpeeds.add(record);
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Content is null when no batch was full this second or when buildDotSpeedString
            // failed.
            if (uploadContent != null && !uploadContent.isEmpty()) {
                if (AppUtils.checkNetwork(context)) {
                    ConditionalLog.logDebug(false, "UploadTMCThread", "Network is working,start to upload...");
                    final DeviceArrayRequest request = createUploadRequest(context, uploadContent);
                    // The network call runs on a throwaway thread so that it does not hold up the
                    // one-second cycle.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WebAgent.TmcApi.updateStaticTmcArray(context, request);
                        }
                    }).start();

                    DebugLogWriter.writeDebugLog(uploadContent);

                    // While the network is up, any dot data cached earlier is also uploaded, on
                    // its own thread.
                    if (TmcCacheFiles.hasCache(context, TmcCacheFiles.TmcType.DotTmcArray)) {
                        new TmcCacheUploadThread(context,
                                TmcCacheFiles.TmcType.DotTmcArray).start();
                    }

                } else {
                    ConditionalLog.logDebug(false, "UploadTMCThread", "Network is not working,save to cache...");
                    /**
                     * Network unavailable, save data in cache for later delivery.
                     */
                    TmcCacheFiles.saveTmcData(context, uploadContent,
                            TmcCacheFiles.TmcType.DotTmcArray);

                    TmcCacheFiles.trimCache(context,
                            TmcCacheFiles.TmcType.DotTmcArray);
                }
                ConditionalLog.logDebug(false, "UploadTMCThread", uploadContent);
            }
        }
        // Rescheduled on every pass, so the one-second tick continues while GPS is inactive or
        // uploads are paused.
        handler.sendEmptyMessageDelayed(msgUploadDot, 1000);
    }

    /**
     * Joins formatted records with semicolons and skips any record after the first that formats to
     * empty text. The caller only passes a full batch, so get(0) exists; any exception yields
     * null, and then nothing is uploaded.
     */
    private String buildDotSpeedString() {
        String uploadContent = null;
        try {

            StringBuilder sb = new StringBuilder();
            sb.append(TmcUploadHelper.formatRecord(dotSpeeds.get(0)));

            for (int i = 1; i < dotSpeeds.size(); i++) {
                String content = TmcUploadHelper.formatRecord(dotSpeeds.get(i));
                if (content != null && !content.isEmpty()) {
                    sb.append(";");
                    sb.append(content);
                }
            }

            uploadContent = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            uploadContent = null;
        }

        return uploadContent;

    }

    private void onUploadLinePeriodic() {
        uploadLineSpeeds(true);
    }


    private void onUploadLineNow() {
        ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "onStartUploadLineSpeedImmediately");
        uploadLineSpeeds(false);
    }

    /**
     * self is true on the periodic path, which reschedules the next cycle. The immediate path
     * leaves the existing schedule alone, so it starts no second periodic chain.
     */
    private void uploadLineSpeeds(boolean self) {
        ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "UploadTMCThread MSG_START_UPLOAD_SPEED");

        String data = null;
        // The lock is held only while the queue is read and cleared, so update's thread waits for
        // the string building but not for network or cache work.
        lineLock.acquireUninterruptibly();
        ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "UploadTMCThread MSG_START_UPLOAD_SPEED - size:" + lineSpeeds.size());
        if (lineSpeeds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            TmcLineSpeed firstLineSpeed = lineSpeeds.get(0);

            // The road kind is read once and applied to every record in the batch.
            int mapRoadCode = TmcUploadHelper.getRoadKindFor(context);
            sb.append(TmcUploadHelper.formatSpeedRecord(firstLineSpeed, mapRoadCode));

            ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "UploadTMCThread MSG_START_UPLOAD_SPEED - data:"
                    + TmcUploadHelper.formatSpeedRecord(firstLineSpeed, mapRoadCode));

            for (int i = 1; i < lineSpeeds.size(); i++) {
                TmcLineSpeed info = lineSpeeds.get(i);
                sb.append(";");
                sb.append(TmcUploadHelper.formatSpeedRecord(info, mapRoadCode));
            }

            data = sb.toString();
            lineSpeeds.clear();
        }
        lineLock.release();

        if (self) {
            handler.sendEmptyMessageDelayed(msgUploadLine, lineUploadIntervalMs);
        }

        // Cached line data is sent whenever the network is up, even if this cycle has no new
        // records.
        boolean isNetworkConnected = DeviceUtils.isNetworkConnected(context);
        if (isNetworkConnected) {
            try {
                ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "UploadTMCThread MSG_START_UPLOAD_SPEED - upload cache");
                if (TmcCacheFiles.hasCache(context, TmcCacheFiles.TmcType.LineTmcRoadArray)) {
                    new TmcCacheUploadThread(
                            context,
                            TmcCacheFiles.TmcType.LineTmcRoadArray).start();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // data stays null when the queue was empty.
        if (data != null && data.length() > 0) {
            ConditionalLog.logDebug(DEBUG, "UploadTMCThread", data);

            if (isNetworkConnected) {
                // Call Web API
                final DeviceArrayRequest request = createUploadRequest(context, data);

                ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "UploadTMCThread MSG_START_UPLOAD_SPEED , upload line data:" + request.toJson());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WebAgent.TmcApi.updateStaticTmcRoadArray(context, request);
                    }
                }).start();
            } else {
                /**
                 * Network unavailable, save data in cache for later delivery.
                 */
                TmcCacheFiles.saveTmcData(
                        context,
                        data,
                        TmcCacheFiles.TmcType.LineTmcRoadArray);
                TmcCacheFiles.trimCache(context,
                        TmcCacheFiles.TmcType.LineTmcRoadArray);
            }
        }
    }

    /**
     * Wraps the semicolon-joined payload together with the device id from
     * DeviceUtils.getDeviceId3.
     */
    static DeviceArrayRequest createUploadRequest(Context context, String data) {
        String deviceId = DeviceUtils.getDeviceId3(context);
        DeviceArrayRequest request = new DeviceArrayRequest(data, deviceId);
        return request;
    }

    private boolean isUploadPaused() {
        return uploadPaused;
    }

    /** Whether uploads are held back; the legacy guidance reads it before it queues a road. */
    public boolean isPauseUpload() {
        return isUploadPaused();
    }

    /** Queues a finished road's line record for the next line upload. */
    void queueLineSpeed(TmcLineSpeed line) {
        lineLock.acquireUninterruptibly();
        lineSpeeds.add(line);
        lineLock.release();
    }

    /** Ends the thread: its looper stops after the messages already queued. */
    public void Quit() {
        if (handler != null) {
            handler.sendEmptyMessage(msgQuit);
        }
    }

    /**
     * Called on the driving thread. The match state is refreshed on every call, but road timing
     * advances only when matchStatus is 2.
     */
    public void update(int matchStatus, boolean isTollRoad) {
        try {
            MAP_MATCH_RESULT_INFO matchResult = new MAP_MATCH_RESULT_INFO();
            EngineApi.MM_GetResult(matchResult);
            setMatchState(matchResult, isTollRoad);

            if (matchStatus != 2) {
                return;
            }

            if (roadState == null) {
                roadState = new RoadState();
            }

            int currentPart = EngineApi.RG_GetCurrentPart();
            RG_GUIDE_INFO guide = new RG_GUIDE_INFO();

            // A negative part or a failed guide lookup leaves the current road open.
            if (currentPart >= 0 && EngineApi.RG_GetGuideInfo(currentPart, guide, true, true)) {
                int roadId = guide.kwt_RoadId;
                double distanceDiff = TmcUploadHelper.getTargetDistanceDiff(currentPart, guide);

                // 配對上新的Link才開始計算通過
                if (roadId != roadState.roadId) {
                    // roadId 0 means no road is open yet, so the first road seen is only started,
                    // not closed.
                    if (roadState.roadId != 0) {
                        roadState.exitTime = SystemClock.elapsedRealtime();
                        if (!isUploadPaused()) {
                            boolean isTmcUsed = PathManager.isTmcFresh();
                            boolean isFresh = EngineApi.RG_IsAble();
                            int sequenceNo = EngineApi.RG_GetSequenceNo();
                            // A finished road is offered for queuing only when RG_IsAble returns
                            // true; in either case the new road replaces it below.
                            if (isFresh)
                                insertRoadSpeed2(roadState, roadId, sequenceNo, isTmcUsed);
                        }
                    }
                    // The new road's entry time becomes the start of its span, and its distance is
                    // fixed now, at entry.
                    roadState.partIndex = currentPart;
                    roadState.roadId = roadId;
                    roadState.enterTime = SystemClock.elapsedRealtime();
                    roadState.timestamp = System.currentTimeMillis();
                    roadState.distance = distanceDiff;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insertRoadSpeed2(UploadTmcThread.RoadState roadState, int nextRoadId, int sequenceNo, boolean isTmcUsed) {
        // A new route sequence number discards every queued line and also drops this road, so the
        // first road finished after a sequence change is not queued.
        if (lastSequenceNo != sequenceNo) {
            lineLock.acquireUninterruptibly();
            lineSpeeds.clear();
            lineLock.release();
            lastSequenceNo = sequenceNo;
            return;
        }
        try {

            ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "insertRoadSpeed(),cur=" + roadState.roadId + ",next=" + nextRoadId);
            // Get ROAD LINE info
            ArrayList<GuideDetail> gList = PathManager.getRawRoutes();
            // The finished road's id is looked up in the raw route list, and the guide found there
            // supplies targDist and the TMC code.
            int index = PathManager.findIndexByRoadId(gList, roadState.roadId);
            GuideDetail guide = gList.get(index);
            int mapRoadCode = TmcUploadHelper.selectRoadCode(isTmcUsed, guide);
            if (guide != null && guide.targDist > 0) {
                try {


                    TmcLineSpeed line = TmcUploadHelper.buildLineInfo(roadState, nextRoadId, mapRoadCode);
                    // Speeds outside 0 to 150 inclusive are dropped; distance 500 over 10000 ms
                    // gives 180, which is discarded.
                    if (line.speed <= 150 && line.speed >= 0) {

                        lineLock.acquireUninterruptibly();
                        lineSpeeds.add(line);
                        lineLock.release();
                        ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "insertRoadSpeed() - add:" + lineSpeeds.size());
                        int kind = guide.kwt_kind;
                        ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "insertRoadSpeed()roadID - add:" + lineSpeeds.size());

                        // A mismatch between the measured and the TMC speed level triggers an
                        // immediate line upload instead of waiting for the next period.
                        if (isSpeedDifferent(line, kind)) {
                            handler.sendEmptyMessage(msgUploadNow);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both speeds go through the same TmcSpeedView.getSpeedLevel with the given kind, so only a
     * change of level counts, not a small difference in value; a null record counts as no
     * difference.
     */
    private boolean isSpeedDifferent(TmcLineSpeed info, int avoidanceType) {
        boolean result = false;
        if (info == null) {
            return result;
        }

        int webSpeedLevel = TmcSpeedView.getSpeedLevel(avoidanceType, info.tmcSpeed);
        int localSpeedLevel = TmcSpeedView.getSpeedLevel(avoidanceType, info.speed);
        ConditionalLog.logDebug(DEBUG, "UploadTMCThread", "insertRoadSpeed(),isDiff,local:" + info.speed + "," + localSpeedLevel + "),web:" + info.tmcSpeed + "," + webSpeedLevel);
        result = localSpeedLevel != webSpeedLevel;

        return result;
    }

    /**
     * This is called on the thread that calls update, and the fields are read on the looper
     * thread.
     */
    private void setMatchState(MAP_MATCH_RESULT_INFO matchResult, boolean isHighway) {
        this.matchResult = matchResult;
        this.isHighway = isHighway;
    }

}
