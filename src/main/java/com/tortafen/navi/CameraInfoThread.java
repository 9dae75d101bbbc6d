/*
 * Runs a looper thread that repeatedly fetches traffic data for the route's road ids and, on
 * request, searches ahead on the route for the next camera to show. Work arrives as message codes
 * through post: 2 fetches, 1 quits, 3 resets the fetch timer and fetches, 5 searches for a camera,
 * and 6 looks for city events. A fetch reschedules itself every queryInterval while the listener
 * reports it should not pause; otherwise the thread quits. The camera search keeps its progress in
 * static fields across calls and works with CCTVManager, whose found state stops a new search
 * while a camera is showing.
 */
package com.tortafen.navi;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import com.tortafen.json.WebAgent;
import com.tortafen.model.CameraPlusResponse;
import com.tortafen.guidance.GuideDetail;
import com.tortafen.model.guide.AccidentInfo;
import com.tortafen.model.guide.CameraInfo;
import com.tortafen.model.guide.CityEvent;
import com.tortafen.model.guide.CmsMessage;
import com.tortafen.model.guide.RoadSpeed;
import com.tortafen.model.guide.TrafficDataSet;
import com.tortafen.request.CameraRequest;
import com.tortafen.request.RoadInfoRequest;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.tmc.TmcEventHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;

public class CameraInfoThread extends Thread {

    /**
     * 15 s between fetches with debugging enabled, otherwise 5 min.
     */
    public static final int queryInterval = DebugLog.isDebugEnabled() ? 15000 : 300000;
    /**
     * One second below the interval, so a rescheduled fetch that arrives slightly early still
     * runs: with 300000 the threshold is 299000, and a fetch 299500 ms after the last one goes
     * ahead.
     */
    public static final int queryThreshold = queryInterval - 1000;

    /**
     * Route part whose guide info was last read; the search runs at most once per part.
     */
    private static int lastPart = -1;

    /**
     * Index in the guide list where the last scan stopped; a value equal to the list size means
     * the scan reached the end.
     */
    private static int lastFindEndPart = -1;

    /**
     * Road id of the last scanned segment; a camera is reported only when this changes.
     */
    private static int lastRoadId = -1;

    /**
     * Guard that makes a search call return at once while a previous search is still in progress.
     */
    private static boolean searching = false;

    /**
     * Zero means no fetch yet, so the first fetch is never throttled.
     */
    private long lastQueryTime = 0;

    private GuideDetail currentCamera = null;

    private Handler handler;

    private CameraInfoListener listener;
    private Context context;

    boolean tmcEnabled = true;
    boolean cctvEnabled = true;

    /**
     * Simulated speed that rotateCameraDisplay applies to every road.
     */
    static int rotation = 0;

    /**
     * The name carries the time of day the thread was created.
     */
    public CameraInfoThread(Application application, CameraInfoListener listener) {
        Time time = new Time();
        time.setToNow();
        String name = String.format("GetCameraInfoThread-%d-%d-%d", time.hour, time.minute, time.second);
        setName(name);
        this.listener = listener;
        this.context = application.getApplicationContext();
    }

    public void setListener(CameraInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler is created only after Looper.prepare on this thread. Commands sent before
        // that hit a null handler and are dropped in post.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        queryTmcData();
                        break;
                    case 1:
                        quitThread();
                        break;
                    case 3:
                        resetQueryTime();
                        CameraInfoThread.this.post(2, 0);
                        break;
                    case 6:
                        processRouteCctv(getEventTypeText());
                        break;
                    case 5:
                        calculateCctvDisplay();
                        break;
                }
            }
        };
        // The first fetch is queued before the loop starts and is handled once Looper.loop runs.
        setPriority(Thread.MIN_PRIORITY);
        post(2, 0);
        Looper.loop();
    }

    private String getEventTypeText() {
        String eventType = "災變";
        if (context != null) {
            eventType = context.getString(R.string.city_event_type_a);
        }
        return eventType;
    }

    private synchronized void queryTmcData() {
        DebugLog.logDebug("CCTV", "GetCameraInfoThread getTmcData...");
        // Milliseconds since the last fetch, read only when lastQueryTime is not zero.
        int pastTime = (int) (System.currentTimeMillis() - lastQueryTime);
        boolean navigating = !listener.shouldPause();
        boolean reachLimit = lastQueryTime != 0 && pastTime <= queryThreshold;
        if (reachLimit) {
            return;
        }
        if (navigating) {
            int[] ids = listener.getRoadIds();
            // The fetch blocks this thread; with CCTV disabled a fixed date replaces the stored
            // data date.
            TrafficDataSet tmcData = fetchCameraDataOpt(context, ids, this.cctvEnabled);
            HashMap<Integer, RoadSpeed> speedData = null;
            ArrayList<CameraInfo> cctvData = null;
            HashMap<Integer, AccidentInfo> accidentProne = null;
            HashMap<Integer, CmsMessage> cmsMessages = null;
            HashMap<Integer, CityEvent> cityEvents = null;
            if (tmcData != null) {
                speedData = tmcData.getRoadSpeeds();
                cctvData = tmcData.getCctvs();
                accidentProne = tmcData.getAccidentProne();
                cmsMessages = tmcData.getCmsMessages();
                cityEvents = tmcData.getCityEvents();
            } else {
                DebugLog.logDebug("CCTV", "GetCameraInfoThread - Fetching Data...,tmcdata == null");
            }

            // Only acts in simulation mode; a null speedData there throws inside the try and is
            // printed.
            this.rotateCameraDisplay(speedData);

            // When the fetch returned null the listener receives five nulls.
            listener.onTmcData(speedData, cctvData, accidentProne, cmsMessages, cityEvents);
            lastQueryTime = System.currentTimeMillis();
            DebugLog.logDebug("CCTV", "GetCameraInfoThread MSG_GET_CAMERA_ID - Send Dealy to get info");
            // Reschedules itself, so one command 2 keeps fetching until the listener pauses.
            post(2, queryInterval);
        } else {
            DebugLog.logDebug("CCTV", "GetCameraInfoThread getTmcData MSG-QUIT  ");
            // Quitting ends the looper, so fetching cannot restart on this thread; a new thread is
            // needed.
            quitThread();
        }
    }

    private void rotateCameraDisplay(HashMap<Integer, RoadSpeed> speedData) {
        if (DebugLog.simulateRoadSpeed) {
            try {
                Set<Integer> roads = speedData.keySet();
                for (Integer roadId : roads) {
                    speedData.get(roadId).setSpeed(rotation);
                }
                // Values run 0, 15, ..., 105; the next step gives 120, which wraps to 0.
                rotation += 15;
                rotation = rotation >= 110 ? 0 : rotation;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static TrafficDataSet fetchCameraData(Context context, int[] ids) {
        return fetchCameraDataOpt(context, ids, true);
    }

    public static TrafficDataSet fetchCameraDataOpt(Context context, int[] ids, boolean cctvEnabled) {
        String fallback = TrafficDataSet.getFallbackDate(context);
        String fallbackEnd = TrafficDataSet.getFallbackDate(context);
        String dataDate = cctvEnabled ? TrafficDataSet.getDataDate(context) : "2099-01-11";
        return WebAgent.getRoadInfo(context, new RoadInfoRequest(ids, fallback, fallbackEnd, dataDate));
    }

    /**
     * Reads the handler once into a local. Before run creates it or after quitThread clears it,
     * the handler is null, and the resulting NullPointerException is printed and the command
     * dropped.
     */
    public void post(int command, int delayTime) {
        Message msg;
        Handler mainHandler = this.handler;

        try {
            DebugLog.logDebug("CCTV", "sendCommand:" + command + ",delayTime:" + delayTime);
            msg = mainHandler.obtainMessage(command);
            mainHandler.sendMessageDelayed(msg, delayTime);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looper.quit discards pending messages, including the scheduled fetch.
     */
    private void quitThread() {
        DebugLog.logDebug("CCTV", "GetCameraInfoThread MSG-QUIT");
        // Clearing the handler makes isFinished true and turns later post calls into no-ops.
        handler.getLooper().quit();
        handler = null;
    }

    public boolean isFinished() {
        return handler == null;
    }

    public void resetQueryTime() {
        lastQueryTime = 0;
    }

    /**
     * Chooses the next camera ahead on the route and passes it to the listener. A later route part
     * resets all search state; a camera already showing ends the call; otherwise guide info for
     * the current part is read once, the matching segment is found by road id, and the following
     * segments are scanned until a stop rule applies.
     */
    private void calculateCctvDisplay() {
        CameraInfo nextCamera = null;
        DebugLog.logDebug("CCTV", "GetCameraInfoThread - calculateCCTVDisplay");
        int currentPart = EngineApi.RG_GetCurrentPart();
        // lastPart starts at -1, so the first call on any part of zero or more also takes this
        // reset.
        if (currentPart > lastPart) {
            resetState();
            currentCamera = null;
        }
        if (CCTVManager.hasFoundCctv()) {
            // While a camera is showing, the display is cleared once the current part is at or
            // below the part of the segment that holds the camera.
            if (currentCamera != null && currentPart <= currentCamera.part) {
                DebugLog.logDebug(CCTVManager.TAG, "forceStopCCTV()");
                CCTVManager.clear();
                currentCamera = null;
            }
            return;
        }
        if (searching) return;
        searching = true;
        ArrayList<GuideDetail> guides = PathManager.getRawRoutes();
        if (guides == null) {
            searching = false;
            return;
        }
        // The previous scan reached the end of the list, so there is nothing left to search.
        if (lastFindEndPart == guides.size()) {
            searching = false;
            return;
        }
        if (currentCamera != null) {
            int distance = NaviEngine.getRouteDistance();
            int partLength = (int) NaviEngine.getPartLength(currentCamera);
            int pastDistance = NaviEngine.getPastDistance();
            // The current camera is kept while this value is positive: route distance 20000, part
            // length 12000 and past distance 7000 leave 1000.
            int remaining = distance - partLength - pastDistance;
            if (remaining > 0) {
                searching = false;
                return;
            } else {
                currentCamera = null;
            }
        }
        RG_GUIDE_INFO info = new RG_GUIDE_INFO();
        // Runs only on a part not yet processed; a repeat call on the same part falls through to
        // release the guard.
        if (currentPart >= 0 && lastPart != currentPart) {
            boolean ok = EngineApi.RG_GetGuideInfo(currentPart, info, true, true);
            if (!ok) {
                searching = false;
                return;
            }
            lastPart = currentPart;
            int index = -1;
            GuideDetail match = null;
            for (int i = 0; i < guides.size(); i++) {
                match = guides.get(i);
                if (info.kwt_RoadId == match.kwt_RoadId) {
                    index = i;
                    break;
                }
            }
            // The current road is not in the guide list, so nothing is scanned.
            if (index < 0) {
                searching = false;
                return;
            }

            GuideDetail prev = null;
            boolean isHighway = false;

            //目前路段非高速公路
            if (match.kwt_kind > 2) {
                // Kinds 2 and lower are treated as highway, anything above as ordinary road.
                int startIdx = index + 1;
                //從上次搜尋結束的路段接續搜尋
                if (lastFindEndPart > 0 && lastFindEndPart > startIdx && lastFindEndPart < guides.size()) {
                    startIdx = lastFindEndPart;
                    DebugLog.logDebug(CCTVManager.TAG, "startIdx = mLastFindEndPart :" + lastFindEndPart);
                    prev = guides.get(startIdx);
                    if (prev.kwt_kind <= 2) {
                        DebugLog.logDebug(CCTVManager.TAG, "isHighway, return");
                        searching = false;
                        return;
                    }
                }

                // A camera with a negative id is skipped. The first valid camera is taken; a later
                // one replaces it only if its distance is non-negative and smaller, or the held
                // one has distance -1. Each pick advances lastFindEndPart past its segment, so the
                // next scan resumes after it.
                for (int i = startIdx; i < guides.size(); i++) {
                    prev = guides.get(i);
                    lastFindEndPart = i;
                    isHighway = prev.kwt_kind <= 2 ? true : isHighway;
                    if (prev.hasCameras()) {
                        for (CameraInfo camera : prev.getCameras()) {
                            camera.setTmcSpeed(prev.getTmcSpeed());
                            if (camera.getCameraId() < 0) continue;
                            if (nextCamera == null) {
                                currentCamera = prev;
                                lastFindEndPart++;
                                nextCamera = camera;
                            } else if (nextCamera != null
                                    && camera.getDistance() >= 0
                                    && (nextCamera.getDistance() == -1 || camera.getDistance() < nextCamera.getDistance())) {
                                currentCamera = prev;
                                lastFindEndPart++;
                                nextCamera = camera;
                            }
                        }
                    }
                    // Stops at a checked segment once a camera is held or a highway has been
                    // passed.
                    if (prev.checked && (nextCamera != null || isHighway)) break;
                    //未超過五公里,繼續往下找
                    int distance = NaviEngine.getRouteDistance();
                    int partLength = (int) NaviEngine.getPartLength(prev);
                    int pastDistance = NaviEngine.getPastDistance();
                    int remaining = distance - partLength - pastDistance;
                    int closeEnough = 5000;
                    // With no camera and no highway yet, stops when more than 5000 remains, so
                    // cameras far ahead are not searched.
                    if (nextCamera == null && remaining > closeEnough && !isHighway) break;
                }

                // Reaching the last index sets lastFindEndPart to the list size, which the early
                // size check above treats as done.
                if (lastFindEndPart == guides.size() - 1) lastFindEndPart++;
            } else {
                //目前路段為高速公路,從之後已檢查的高速公路路段後開始搜尋
                int firstPass = match.kwt_kind == 2 && !match.checked ? 1 : 0;
                int startIdx = -1;
                int i = index + 1;
                while (i < guides.size()) {
                    GuideDetail currentDetail = guides.get(i);
                    if (currentDetail.checked && currentDetail.kwt_kind <= 2) {
                        if (firstPass == 0) {
                            startIdx = i + 1;
                            break;
                        } else {
                            firstPass = 0;
                        }
                    }
                    i++;
                }
                boolean foundHighway = true;

                i = startIdx;
                while (i < guides.size()) {
                    if (i >= 0) {
                        prev = guides.get(i);

                        // An ordinary-road segment is recorded as the resume point and ends the
                        // highway stretch for the stop rules below.
                        if (prev.kwt_kind > 2) {
                            lastFindEndPart = i;
                            foundHighway = false;
                        }
                        if (prev.hasCameras()) {
                            for (CameraInfo camera : prev.getCameras()) {
                                camera.setTmcSpeed(prev.getTmcSpeed());
                                if (camera.getCameraId() < 0) continue;
                                if (nextCamera == null) {
                                    currentCamera = prev;
                                    nextCamera = camera;
                                } else if (nextCamera != null
                                        && camera.getDistance() >= 0
                                        && (nextCamera.getDistance() == -1 || camera.getDistance() < nextCamera.getDistance())) {
                                    currentCamera = prev;
                                    nextCamera = camera;
                                }
                            }
                        }
                        // Stops at a checked highway segment, or at a checked segment once a
                        // camera is held after leaving the highway.
                        if (prev.checked && (prev.kwt_kind <= 2 || nextCamera != null && !foundHighway))
                            break;
                        // Distance cutoff applies only after leaving the highway with no camera
                        // yet.
                        if (!foundHighway && nextCamera == null) {
                            //未超過五公里,繼續往下找
                            int distance = NaviEngine.getRouteDistance();
                            int partLength = (int) NaviEngine.getPartLength(prev);
                            int pastDistance = NaviEngine.getPastDistance();
                            int remaining = distance - partLength - pastDistance;
                            int closeEnough = 5000;
                            if (remaining > closeEnough) break;
                        }
                    }
                    i++;
                }
            }
            if (nextCamera != null && prev != null) {
                // A camera is reported only when the scan ended on a different road than last time
                // and the camera is not on the route's first or last road.
                boolean called = prev.kwt_RoadId != lastRoadId;
                boolean ready = nextCamera.getRoadId() != guides.get(0).kwt_RoadId
                        && nextCamera.getRoadId() != guides.get(guides.size() - 1).kwt_RoadId;
                if (called && ready)
                    try {
                        DebugLog.logDebug(CCTVManager.TAG, "GetCameraInfoThread - Found Slowest!" + nextCamera.getCameraId() + ",Name:" + nextCamera.getName());
                        // The camera details are fetched on this thread before the listener is
                        // called.
                        CameraPlusResponse data = buildCameraInfo(nextCamera);
                        listener.onCameraUrl(nextCamera, data);
                        data.getUrl().isEmpty();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
            }
            // Updated even when nothing was reported, so the same road is not reported on the next
            // call either.
            if (prev != null) lastRoadId = prev.kwt_RoadId;
        }

        searching = false;
    }

    /**
     * Does nothing while TmcEventHelper reports active. The guide list is locked during the
     * search; when the helper is ready it looks for detours, otherwise for nearby events, and the
     * listener receives only the first event found.
     */
    private void processRouteCctv(String eventTypeText) {
        if (TmcEventHelper.isActive()) return;
        ArrayList<GuideDetail> guides = PathManager.getRawRoutes();
        synchronized (guides) {

            if (TmcEventHelper.isReady()) {
                TmcEventHelper.TmcPartTracker.collectDetours(guides, eventTypeText);
                if (TmcEventHelper.TmcPartTracker.hasDetours()) {
                    ArrayList<CityEvent> detourEvents = TmcEventHelper.TmcPartTracker.getDetourEvents();
                    listener.onCityEvent(detourEvents.get(0));
                }
            } else {
                TmcEventHelper.TmcPartTracker.findNearbyEvents(guides);
                if (TmcEventHelper.TmcPartTracker.hasNearbyEvents()) {
                    ArrayList<CityEvent> nearbyEvents = TmcEventHelper.TmcPartTracker.getNearbyEvents();
                    listener.onCityEvent(nearbyEvents.get(0));
                }
            }
        }
    }

    /**
     * Clears the CCTV display and the search progress, so the next scan starts again from the
     * current segment.
     */
    private void resetState() {
        CCTVManager.clear();
        lastPart = -1;
        lastFindEndPart = -1;
        lastRoadId = -1;
        searching = false;
    }

    /**
     * Blocking request for camera details keyed by the camera id as a string.
     */
    private CameraPlusResponse buildCameraInfo(CameraInfo camera) {
        CameraRequest request = new CameraRequest(String.valueOf(camera.getCameraId()));
        return WebAgent.getCameraPlusJson(context, request);
    }

    /**
     * cctvEnabled takes effect on the next fetch through fetchCameraDataOpt.
     */
    public void configure(boolean tmcEnabled, boolean cctvEnabled) {
        this.tmcEnabled = tmcEnabled;
        this.cctvEnabled = cctvEnabled;
    }

    public interface CameraInfoListener {

        /**
         * When a TMC event is found along the route
         */
        void onCityEvent(CityEvent event);

        /**
         * When a {@link CameraInfo} to display is found
         *
         * @param cameraInfo The nearby {@link CameraInfo} object
         */
        void onCameraUrl(CameraInfo cameraInfo, CameraPlusResponse cameraPlusResponse);

        /**
         * When TMC data loaded from remote
         */
        void onTmcData(HashMap<Integer, RoadSpeed> roadSpeeds,
                                ArrayList<CameraInfo> cctv,
                                HashMap<Integer, AccidentInfo> accidents,
                                HashMap<Integer, CmsMessage> cmsMessages,
                                HashMap<Integer, CityEvent> cityEvents);

        /**
         * Returning true makes the next fetch quit the thread instead of fetching.
         */
        boolean shouldPause();

        /**
         * Road ids sent with each traffic data request.
         */
        int[] getRoadIds();
    }
}
