/*
 * Keeps the navigation engine's current route as two shared static lists, one guide detail per
 * part and one route item per part that carries a turn arrow or direction sign, and attaches
 * traffic data to them. fetchRawGuideInfo fills both lists by walking parts from last to first.
 * applyTrafficData then sets speed, cameras, accidents, CMS and events on each part, merges the
 * speeds into the route items and hands per-part ranks to the engine. GuideQueue picks the items
 * still ahead of the current part. Code that reads or changes either list locks that list's
 * instance; each PathManager instance separately keeps a route list, point and name tables and a
 * camera fetch thread.
 */
package com.tortafen.navi;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.guidance.GuideDetail;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.RouteItemInfo;
import com.tortafen.model.guide.AccidentInfo;
import com.tortafen.model.guide.CameraInfo;
import com.tortafen.model.guide.CityEvent;
import com.tortafen.model.guide.CmsMessage;
import com.tortafen.model.guide.CmsRecord;
import com.tortafen.model.guide.RoadSpeed;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.jni.KWRoutingListNode;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.navi.GetCameraInfoThread;
import com.tortafen.ui.widget.TmcSpeedView;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;
import kr.co.evvovo.engine.struct.RG_TRAFFIC_INFO;

public class PathManager {
    private static final boolean logEnabled = DebugLog.DEBUG;
    private static final boolean traceEnabled = DebugLog.DEBUG;

    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600000), the age up to which isTmcFresh
     * accepts the last traffic update.
     */
    private static long tmcTimeoutMillis = 10 * 60 * 1000;
    /**
     * Set by updateTmcTimestamp, which runs only at the end of an applyTrafficData call that found
     * parts.
     */
    private static long tmcTimestamp;

    /**
     * Filled in the order fetchRawGuideInfo walks the parts, so part indexes descend along the
     * list; findStartIndex's binary search depends on that order.
     */
    private static ArrayList<RouteItemInfo> routeItems = new ArrayList<RouteItemInfo>();
    /**
     * Also in descending part order. Each route item's raw range indexes into this list, so its
     * positions are not part numbers: parts whose guide info could not be read are missing.
     */
    private static ArrayList<GuideDetail> rawRoutes = new ArrayList<GuideDetail>();
    /**
     * Rebuilt on each merge, with one entry per raw part.
     */
    private static ArrayList<RG_TRAFFIC_INFO> trafficInfos = new ArrayList<RG_TRAFFIC_INFO>();

    public static ArrayList<GuideDetail> getRawRoutes() {
        // Lazily creates the list; callers synchronize on the returned instance, so the same
        // object must stay in place while it is locked.
        if (rawRoutes == null) {
            rawRoutes = new ArrayList<GuideDetail>();
        }
        return rawRoutes;
    }

    public static ArrayList<RouteItemInfo> getRouteItems() {
        if (routeItems == null) {
            routeItems = new ArrayList<RouteItemInfo>();
        }
        return routeItems;
    }

    /**
     * Builds new RG_TRAFFIC_INFO objects with the three fields copied, so the array handed to the
     * engine holds separate objects from the list. Returns null, not an empty array, when there is
     * nothing to copy.
     */
    public static RG_TRAFFIC_INFO[] copyTrafficInfos() {
        RG_TRAFFIC_INFO[] infos = null;
        if(trafficInfos == null || trafficInfos.size() < 1) return null;
        infos = new RG_TRAFFIC_INFO[trafficInfos.size()];

        for (int i = 0; i < trafficInfos.size(); i++) {
            infos[i] = new RG_TRAFFIC_INFO();
            infos[i].r_idx = trafficInfos.get(i).r_idx;
            infos[i].tf_speed = trafficInfos.get(i).tf_speed;
            infos[i].tf_combine_info = trafficInfos.get(i).tf_combine_info;
        }

        return infos;
    }


    /**
     * Returns the first position whose road id matches. When nothing matches it also returns 0,
     * which cannot be told apart from a match at position 0.
     */
    public static int findIndexByRoadId(ArrayList<GuideDetail> rawRoutes, int roadId) {
        int lastIndex = 0;
        for (int i = 0; i < rawRoutes.size(); i++) {
            boolean matched = rawRoutes.get(i).kwt_RoadId == roadId;
            if (matched) {
                lastIndex = i;
                break;
            }
        }

        return lastIndex;
    }

    /**
     * Starts at -1, so the first call with any non-negative index reports a change.
     */
    private static int lastIndex = -1;

    /**
     * Reports whether the index differs from the one last seen and remembers it; for example,
     * calls with 3, 3 and 4 return true, false and true.
     */
    public static boolean isSequenceChanged(int newIndex) {
        boolean changed = (lastIndex != newIndex);
        if (changed) {
            lastIndex = newIndex;
        }
        return changed;
    }

    public static void clearRouteData() {
        // The two lists are locked one after the other, not together. Monitors are re-entrant, so
        // fetchRawGuideInfo can call this while already holding both.
        synchronized (getRouteItems()) { getRouteItems().clear(); }
        synchronized (getRawRoutes()) { getRawRoutes().clear(); }
    }

    /** The name the map screen calls clearRouteData by. */
    public static void resetGuideInfo() {
        clearRouteData();
    }

    /** The name the map screen calls fetchRawGuideInfo by. */
    public static void loadGuideInfo(Context context) {
        fetchRawGuideInfo(context);
    }

    /** The route's raw guide parts, as the map screen names them. */
    public static ArrayList<GuideDetail> getRoutePaths() {
        return getRawRoutes();
    }

    /**
     * Rebuilds both lists from the engine. dist_from_start holds the raw-list position where the
     * next route item's range begins; each item covers the raw entries since the previous item up
     * to and including its own part.
     */
    public static void fetchRawGuideInfo(Context context) {
        int partNum = EngineApi.RG_GetPartNum(-1);
        int dist_from_start = 0;
        int i;

        ArrayList<RouteItemInfo> routeItems = PathManager.getRouteItems();
        ArrayList<GuideDetail> rawRoutes = PathManager.getRawRoutes();

        DebugHelper.logDebug("PathManager", "fetchRawGuideInfo");
        // Locks route items first, then raw routes.
        synchronized (routeItems) {
            synchronized (rawRoutes) {
                // The getters above returned these same list instances, so clearing here empties
                // the locked lists before they are refilled.
                PathManager.clearRouteData();
                RG_GUIDE_INFO guideInfo = new RG_GUIDE_INFO();
                RG_GUIDE_INFO tmpGuideInfo = new RG_GUIDE_INFO();

                for (i = partNum - 1; i >= 0; i--) // 由路徑結尾走到起點的方式來取得導引資訊
                {
                    // A part whose guide info cannot be read is left out of both lists.
                    if (EngineApi.RG_GetGuideInfo(i, guideInfo, true, true) == true) {
                        // guideInfo is reused for every part, so each part gets its own
                        // GuideDetail built from it.
                        GuideDetail guideDetail = GuideDetail.copyOf(guideInfo);
                        RouteItemInfo routeItem = new RouteItemInfo();
                        guideDetail.part = i;
                        // Arrow case: the part is its own guide target.
                        if (guideInfo.targIdx == i) //以箭頭為出發點
                        {
                            if (guideInfo.targDist < 0) {
                                // Skipping here also skips the rawRoutes.add at the end of the
                                // loop, so such a part is missing from the raw list too.
                                continue;
                            }

                            int imgResId = ArrowIconResolver.getArrowIcon(guideInfo.snd_info_code, guideInfo.snd_dir_code);
                            routeItem.setImageId(imgResId);
                            routeItem.setPartIdx(guideInfo.targIdx);

                            int setDistance = getDistanceToPart(i);

                            // tmpGuideInfo is reused across parts; its name is emptied before the
                            // preceding part is looked up into it.
                            tmpGuideInfo.rname = "";

                            routeItem.setRoadId(guideInfo.kwt_RoadId);

                            if (guideInfo.targIdx >= 0) {

                                // Reads the part before the arrow, whose name fillGuideInfo uses.
                                // The result of the call is not checked. With targIdx 0 it asks
                                // for part -1.
                                EngineApi.RG_GetGuideInfo(guideInfo.targIdx - 1, tmpGuideInfo, false, true);

                            }

                            routeItem.fillGuideInfo(context, guideInfo.snd_info_code, tmpGuideInfo);
                            routeItem.setXpos(guideInfo.targX);
                            routeItem.setYpos(guideInfo.targY);
                            routeItem.setFlag(guideInfo.targIdx);
                            routeItem.setDistFromStart(setDistance);

                            DebugHelper.logDebug("PathManager", "fetchRawGuideInfo_i:" + i + ",Name:" + tmpGuideInfo.rname + ",sndCode:" + guideInfo.snd_info_code +
                                    ",sndDir:" + guideInfo.snd_dir_code + ",imgResId:" + imgResId + "setDistance:" + setDistance);

                            // The part is added to rawRoutes only after this, so the current size
                            // is the position it will take. For example, if the first item's part
                            // lands at raw position 2, its range is 0..2 and the next range starts
                            // at 3.
                            final int rawIdxEnd = rawRoutes.size();
                            routeItem.setRawRange(dist_from_start, rawIdxEnd);
                            routeItems.add(routeItem);
                            guideDetail.checked = true;
                            dist_from_start = rawIdxEnd +1;

                        } else {
                            // Sign case: only parts whose direction name is non-empty and whose
                            // kwt_kind is at most 2 become items. Their position comes from the
                            // node, not the target.
                            if (guideInfo.cpDirName != null && guideInfo.kwt_kind <= 2 && guideInfo.cpDirName.length() > 0) {

                                //RouteItem 增加 Normal type
                                int imgResId = R.drawable.arrow01_00;

                                routeItem.setImageId(imgResId);

                                int setDistance = getDistanceToPart(i);

                                routeItem.setNextRoadName(guideInfo.cpDirName);
                                routeItem.setXpos(guideInfo.nodeX);
                                routeItem.setYpos(guideInfo.nodeY);
                                routeItem.setDistFromStart(setDistance);
                                routeItem.setRoadId(guideInfo.kwt_RoadId);
                                final int rawIdxEnd = rawRoutes.size();
                                // part_idx is set directly here, and setFlag is not called as it
                                // is for arrow items.
                                routeItem.part_idx = i;
                                routeItem.setRawRange(dist_from_start, rawIdxEnd);
                                routeItems.add(routeItem);
                                guideDetail.checked = true;
                                dist_from_start = rawIdxEnd +1;

                            }
                        }
                        rawRoutes.add(guideDetail);
                    }
                }
            }
        }
    }


    /**
     * Engine integer 17 minus the part length from RG_GetPartLength, truncated to int.
     */
    public static int getDistanceToPart(int part) {
        return EngineApi.ApiProxy_getInteger(17, 0) - (int) EngineApi.RG_GetPartLength(part);
    }

    public static int[] getRoadIds() {
        // Returns an empty array, never null, when there are no parts, with ids in raw-list order.
        int[] idAry = new int[0];

        ArrayList<GuideDetail> rawRoutes = getRawRoutes();

        synchronized (rawRoutes) {
            if (rawRoutes.size() > 0) {
                idAry = new int[rawRoutes.size()];

                for (int i = 0; i < rawRoutes.size(); i++) {
                    GuideDetail item = rawRoutes.get(i);
                    idAry[i] = item.kwt_RoadId;
                }
            }
        }

        return idAry;
    }

    /**
     * Synchronized on the PathManager class, and it also locks the raw list, so updates are
     * applied one at a time. With no parts it returns before resetting anything, and the freshness
     * timestamp stays unchanged.
     */
    public synchronized static void applyTrafficData(HashMap<Integer, RoadSpeed> speedMap,
                                                     ArrayList<CameraInfo> cameras,
                                                     HashMap<Integer, AccidentInfo> accMap,
                                                     HashMap<Integer, CmsMessage> cmsMap,
                                                     HashMap<Integer, CityEvent> eventMap) {
        AppUtils.markStartTime();

        ArrayList<GuideDetail> rawRoutes = getRawRoutes();

        if (rawRoutes == null || rawRoutes.size() == 0) return;

        // These are the first and last raw entries, read before the lock is taken. Cameras and
        // events on these two road ids are not attached.
        int beganRoad = rawRoutes.get(0).kwt_RoadId;
        int endRoad = rawRoutes.get(rawRoutes.size() - 1).kwt_RoadId;

        synchronized (rawRoutes) {

            for (GuideDetail detail : rawRoutes) {
                // Each part is reset before this update's data is attached.
                detail.reset();
                Integer roadId = detail.kwt_RoadId;

                if (speedMap != null) {
                    // Speed, accident and CMS lookups use the signed road id; a missing key passes
                    // null to the setter.
                    RoadSpeed speedBag = speedMap.get(roadId);
                    detail.setTmcInfo(speedBag);
                }

                if (cameras != null) {
                    // Every camera is checked against every part, so the cost is parts × cameras
                    // comparisons.
                    for (CameraInfo camera : cameras) {
                        boolean isOnSameRoad = (detail.kwt_RoadId == camera.getRoadId());
                        boolean escapeTollgate = (beganRoad != camera.getRoadId() && endRoad != camera.getRoadId());
                        if (isOnSameRoad && escapeTollgate) {
                            detail.addCamera(camera);
                        }
                    }
                }

                if (accMap != null) {
                    detail.setAccident(accMap.get(roadId));
                }

                if (cmsMap != null) {
                    detail.setCms(cmsMap.get(roadId));
                }

                if (eventMap != null) {
                    // Events, unlike the other maps, are looked up by the absolute road id. The
                    // begin/end check then compares the event's own road id.
                    CityEvent junction = eventMap.get(Math.abs(detail.kwt_RoadId));
                    boolean tolllgate = junction != null;
                    if (tolllgate) {
                        boolean isBeganRoad = junction.getRoadId() == beganRoad;
                        boolean isEndRoad = junction.getRoadId() == endRoad;
                        // The continue only skips setEvent, because it is the last step for this
                        // part.
                        if (isBeganRoad || isEndRoad) continue;
                        detail.setEvent(junction);
                    }
                }
            }
            // Order matters: route-item times from the first merge feed the speed ranks computed
            // in the second.
            mergeTmcSpeedToShort(rawRoutes);
            mergeTmcSpeedToGuideTrafficInfo(rawRoutes, getRouteItems());
        }
        updateTmcTimestamp();
        AppUtils.logElapsedTime("TMC_Caculate");
    }

    /**
     * The last traffic update handed in by the map screen, which then applies it with
     * TmcData.updateSpeeds and TmcData.updateEvents.
     */
    public static void setTmcData(HashMap<Integer, RoadSpeed> speedMap, ArrayList<CameraInfo> cameras,
                                  HashMap<Integer, AccidentInfo> accMap, HashMap<Integer, CmsMessage> cmsMap,
                                  HashMap<Integer, CityEvent> eventMap) {
        // Stores the caller's references as they are.
        TmcData.speedMap = speedMap;
        TmcData.cameras = cameras;
        TmcData.accMap = accMap;
        TmcData.cmsMap = cmsMap;
        TmcData.eventMap = eventMap;
    }

    public static class TmcData {
        static HashMap<Integer, RoadSpeed> speedMap;
        static ArrayList<CameraInfo> cameras;
        static HashMap<Integer, AccidentInfo> accMap;
        static HashMap<Integer, CmsMessage> cmsMap;
        static HashMap<Integer, CityEvent> eventMap;

        /**
         * Attaches the update to the route: speeds, cameras, accidents, CMS signs and events, and
         * merges the speeds into the route items.
         */
        public static void updateSpeeds() {
            // If updateEvents has already cleared the fields, all five arguments are null. Each
            // part is then still reset, the merges rerun and the timestamp renewed.
            applyTrafficData(speedMap, cameras, accMap, cmsMap, eventMap);
        }

        /** The events were attached with the speeds; the update is dropped once applied. */
        public static void updateEvents() {
            speedMap = null;
            cameras = null;
            accMap = null;
            cmsMap = null;
            eventMap = null;
        }
    }

    /**
     * For each route item, adds up the speed and length of the raw parts from the current position
     * up to and including the first part whose road id equals the item's, then moves past that
     * part. For example, with raw road ids A, B, C, D and items for B and D, item B takes A and B
     * and item D takes C and D. An item with no match scans to the end without moving the
     * position, so the next item scans those parts again.
     */
    synchronized static void mergeTmcSpeedToShort(ArrayList<GuideDetail> rawIdxList) {
        DebugHelper.logDebug("PathManager", "_mergeTmcSpeedToShort()");
        ArrayList<RouteItemInfo> routeItems = getRouteItems();
        synchronized (routeItems) {

            int mergeCount = rawIdxList.size();

            trafficInfos = new ArrayList<RG_TRAFFIC_INFO>();
            int idx = 0;
            for (RouteItemInfo routeItem : routeItems) {
                routeItem.reset();
                HighwayGuide.reset();

                try {
                    int j = 0;
                    for (j = idx; j < mergeCount; j++) {
                        if (mergeCount == 0 && rawIdxList.size() > 0) {
                            break;
                        }

                        // tmc 限速 & 長度
                        int speedGap = rawIdxList.get(j).getTmcSpeed();
                        double roadLength = rawIdxList.get(j).length;
                        int turnCodeOnSection = rawIdxList.get(j).kwt_kind;
                        int tmcRoadId = rawIdxList.get(j).kwt_RoadId;

                        routeItem.accumulate(speedGap, roadLength);
                        routeItem.setTurnCode(turnCodeOnSection);
                        if (traceEnabled) DebugLog.logDebug(logEnabled, "PathManager", "_mergeTmcSpeedToShort(" + j + "):" + routeItem.getNextRoadName()+",roadId:"+ tmcRoadId +
                                    ",kind:" + rawIdxList.get(j).kwt_kind + ",speed:" + speedGap+ ",targDist:" + rawIdxList.get(j).targDist + " length:" + rawIdxList.get(j).length);

                        boolean roadIdMatch = tmcRoadId == routeItem.getRoadId();
                        if (roadIdMatch) {
                            idx = j + 1;
                            if (traceEnabled)
                                DebugLog.logDebug(logEnabled, "PathManager", "Merge routeItem:" + routeItem.next_road_name +
                                        "\nTotal RoadLength:" + routeItem.getSegmentDistance() + ", Total Tmc RoadLength:" + routeItem.getTotalDistance() +
                                        ", _mergeTmcSpeedToShort,Speed:" + routeItem.getTimeSeconds());
                            break;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // An out-of-range read ends only the current item; the loop goes on with the
                    // next.
                    Log.e("PathManager", "_mergeTmcSpeedToShort(), IndexOutOfBoundsException");
                }
            }

            // Second pass: each item takes the time and turn code of the item after it in the
            // list. The last item takes none.
            int guideSiz = routeItems.size()-1;
            for (int i = 0; i < guideSiz; i++) {
                RouteItemInfo ini = routeItems.get(i);
                RouteItemInfo item = routeItems.get(i+1);
                ini.setSpeed(item.getTimeSeconds(), item.getTurnCode());

                if (traceEnabled)
                DebugLog.logDebug(logEnabled, "PathManager", "_mergeTmcSpeedToShort:" + ini.getTurnCode()+",next:" + ini.getCycleIndex());

                DebugLog.logDebug(logEnabled, "PathManager", "routeItem:" + ini.getNextRoadName()+", routeItem.getTmcAvgSpeedIfAvailable():" + ini.getTimeSeconds());
            }
        }
    }

    /**
     * Writes one traffic entry per raw part, then gives each part the rank of the route item whose
     * range covers it, and hands the result to the engine.
     */
    static void mergeTmcSpeedToGuideTrafficInfo(ArrayList<GuideDetail> rawIdxList, ArrayList<RouteItemInfo> routeItems) {

        trafficInfos = new ArrayList<RG_TRAFFIC_INFO>();
        //記錄每條道路的速度, 供 EvvovoApi.setGuideTrafficInfo 使用
        DebugLog.logDebug(logEnabled, "PathManager", "_mergeTmcSpeedToGuideTrafficInfo()");
        for (int i = 0; i < rawIdxList.size(); i++) {
            RG_TRAFFIC_INFO trafficinfo = new RG_TRAFFIC_INFO();
            // Raw positions are reversed: with four parts, raw 0 gets r_idx 3 and raw 3 gets r_idx
            // 0.
            trafficinfo.r_idx = rawIdxList.size() - 1 - i;
            trafficinfo.tf_speed = rawIdxList.get(i).getTmcSpeed();
            // -1 stays on every part that no route item's match covers, such as parts after the
            // last matched one.
            trafficinfo.tf_combine_info = -1;

            trafficInfos.add(trafficinfo);
        }

        try {
            int previousCollectIdx = 0;
            int startCollectIdx = 0;

	            for (RouteItemInfo routeItem : routeItems) {

	                // The loop does not stop at a match. Every later raw part with the item's road
	                // id closes another range ranked by the same item.
	                for (int j = previousCollectIdx; j < rawIdxList.size(); j++) {
	                    boolean routeIdChanged = rawIdxList.get(j).kwt_RoadId == routeItem.getRoadId();
	                    if (routeIdChanged) {
	                        startCollectIdx = j + 1;

	                        DebugLog.logDebug(logEnabled, "PathManager", "****previousCollectIdx:" + previousCollectIdx + ", startCollectIdx:" + startCollectIdx);
	                        // Ranks the range from the previous match's next position through the
	                        // matching part, both inclusive.
	                        for (int i = previousCollectIdx; i < startCollectIdx; i++) {
	                            trafficInfos.get(i).tf_combine_info = TmcSpeedView.getSpeedRank(routeItem.getTurnCode(), routeItem.getTimeSeconds());
	                            DebugLog.logDebug(logEnabled, "PathManager", "index:" + i +
	                                        ", r_idx:" + trafficInfos.get(i).r_idx +
	                                        ", tf_speed:" + trafficInfos.get(i).tf_speed +
	                                        ", tf_combine_info:" + trafficInfos.get(i).tf_combine_info);
                            }
                        previousCollectIdx = startCollectIdx;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("PathManager", "_mergeTmcSpeedToGuideTrafficInfo(), IndexOutOfBoundsException");
        }

        RG_TRAFFIC_INFO[] infos = PathManager.copyTrafficInfos();
        // The engine is called only when at least one part exists.
        if (infos != null && infos.length > 0) {
            EvvovoApi.setGuideTrafficInfo(infos.length, infos);
        }
    }

    public static ArrayList<CmsRecord> getRoadSegmentsOf(RouteItemInfo routeItem) {
        ArrayList<GuideDetail> raws = getRawRoutes();
        ArrayList<CmsRecord> items = new ArrayList<CmsRecord>();
        synchronized (raws) {
            // Both ends of the range are inclusive. Parts without an event are dropped.
            for (int i = routeItem.getRawStart(); i <= routeItem.getRawEnd(); i++) {
                addIfNotNull(items, raws.get(i).getEvent());
            }
        }
        return items;
    }

    /**
     * Collects every camera on the item's raw range. Returns null, not an empty list, when there
     * are none.
     */
    static ArrayList<CameraInfo> getSegmentTmc(RouteItemInfo routeItem) {
        ArrayList<GuideDetail> raws = getRawRoutes();
        synchronized (raws) {

            ArrayList items = null;

            for (int i = routeItem.getRawStart(); i <= routeItem.getRawEnd(); i++) {
                ArrayList<CameraInfo> tmcs = raws.get(i).getCameras();

                if (tmcs != null && tmcs.size() > 0) {
                    if (items == null) {
                        items = new ArrayList();
                    }
                    items.addAll(tmcs);
                }
            }

            return items;
        }
    }

    /**
     * Scans all parts without stopping, so the last part with the road id wins. Returns (0, 0)
     * when none matches.
     */
    synchronized static public Point getNodePoint(int curRoadId) {
        Point nodePoint = new Point();
        ArrayList<GuideDetail> rawIdxList = getRawRoutes();
        synchronized (rawIdxList) {
            if (rawIdxList != null && rawIdxList.size() > 0) {
                for (int i = 0; i < rawIdxList.size(); i++) {
                    if (curRoadId == rawIdxList.get(i).kwt_RoadId) {
                        nodePoint.x = rawIdxList.get(i).nodeX;
                        nodePoint.y = rawIdxList.get(i).nodeY;
                    }
                }
            }
        }
        return nodePoint;
    }

    static void addIfNotNull(ArrayList list, CmsRecord item) {
        if (item != null) {
            list.add(item);
        }
    }

    /**
     * First match only; 0 is returned both for an unknown road and for a speed of 0.
     */
    public static int getSpeedOfRoad(int roadId) {
        ArrayList<GuideDetail> rawRoutes = getRawRoutes();

        synchronized (rawRoutes) {
            for (GuideDetail detail : rawRoutes) {
                boolean target = detail.kwt_RoadId == roadId;
                if (target) {
                    return detail.getTmcSpeed();
                }
            }
        }

        return 0;
    }

    private static void updateTmcTimestamp() {
        tmcTimestamp = AppUtils.currentTimeMillis();
    }

    public static boolean isTmcFresh() {
        // Inclusive: an update exactly ten minutes old still counts as fresh.
        long count = AppUtils.currentTimeMillis() - tmcTimestamp;
        return count <= tmcTimeoutMillis;
    }

    /**
     * Appends one item per city event on the route item's range, then one item holding all its
     * cameras as a lane list. The two reads lock the raw list separately.
     */
    public static void appendTmcItems(ArrayList<RouteItemInfo> tmcs, RouteItemInfo routeItem) {
        ArrayList<CameraInfo> cameras = getSegmentTmc(routeItem);

        ArrayList<CmsRecord> segments = getRoadSegmentsOf(routeItem);
        for (CmsRecord item : segments) {
            if (item instanceof CityEvent) {
                RouteItemInfo junction = RouteItemInfo.fromJunction((CityEvent) item);
                tmcs.add(junction);
            }
        }

        if (cameras != null) {
            RouteItemInfo item = new RouteItemInfo();
            item.setLaneList(cameras);
            tmcs.add(item);
        }
    }

    public static int getRemainDistanceToRoad(int roadId) {
        ArrayList<GuideDetail> routes = getRawRoutes();
        for (GuideDetail curr : routes) {
            // Road ids are compared ignoring sign, and the raw list is read here without a lock.
            boolean isTarget = Math.abs(roadId) == Math.abs((curr.kwt_RoadId));
            if (isTarget) {
                return NaviEngine.getEngineInt17() - NaviEngine.getPastDistance() - (int) EngineApi.RG_GetPartLength(curr.part);
            }
        }

        return 0;
    }

    public static class GuideQueue {

        /**
         * Set by refresh and moved back by seekValidGuide.
         */
        private static int currentPartIdx;

        static ArrayList<RouteItemInfo> upcomingItems;
        /**
         * Set only when findStartIndex finds the target. Otherwise it keeps its value from an
         * earlier refresh, and it is null until the first match.
         */
        static RouteItemInfo currentItem;

        /**
         * Synchronized on GuideQueue. The list is cleared first, so it stays empty when there are
         * no route items, no readable guide info, or no item matching the target.
         */
        public synchronized static void refresh() {
            if (upcomingItems == null) {
                upcomingItems = new ArrayList<RouteItemInfo>();
            }

            upcomingItems.clear();

            try {
                ArrayList<RouteItemInfo> items = PathManager.getRouteItems();
                if (items == null || items.size() == 0) return;

                currentPartIdx = EngineApi.RG_GetCurrentPart();
                int startIdx = -1;
                RG_GUIDE_INFO guideInfo = new RG_GUIDE_INFO();

                if (seekValidGuide(guideInfo)) {
                    startIdx = findStartIndex(items, startIdx, currentPartIdx, guideInfo);
                    addSignItems(items, startIdx);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        /**
         * Steps back from the current part while guide info reads and its snd_info_code is 9. For
         * example, if parts 5 and 4 have code 9 and part 3 does not, it stops at 3. It returns
         * false once the index drops below 0 or a read fails.
         */
        private static boolean seekValidGuide(RG_GUIDE_INFO guideInfo) {
            boolean getGuideInfoOK = true;
            boolean needLookBackward = false;
            boolean lookBackwardOK;
            do {
                getGuideInfoOK = currentPartIdx >= 0 && EngineApi.RG_GetGuideInfo(currentPartIdx, guideInfo, false, true);

                needLookBackward = guideInfo.snd_info_code == 9;
                lookBackwardOK = getGuideInfoOK && needLookBackward;

                if (lookBackwardOK) {
                    currentPartIdx--;
                }

            } while (lookBackwardOK);
            return getGuideInfoOK;
        }

        /**
         * Binary search that needs part_idx to descend along the list, so a larger part_idx sends
         * it right. On a hit it walks left over earlier items while their part_idx is at most the
         * current part. For example, with part_idx values 20, 15, 12, 8, target 12 and current
         * part 16, it starts at 15; with current part 14, at 12. Returns -1 when the target is
         * absent.
         */
        private static int findStartIndex(ArrayList<RouteItemInfo> items, int startIdx, int currentPartIdx, RG_GUIDE_INFO guideInfo) {
            int low = 0;
            int high = items.size() - 1;
            int midIdx;

            while ((low <= high)) {
                midIdx = (low + high) / 2;
                RouteItemInfo mid = items.get(midIdx);

                if (mid.part_idx != guideInfo.targIdx) {
                    if (mid.part_idx > guideInfo.targIdx) {
                        low = midIdx + 1;
                    } else {
                        high = midIdx - 1;
                    }
                } else {
                    // Got 'em!
                    startIdx = midIdx;
                    currentItem = mid;
                    for (int i = midIdx - 1; i >= 0; i--) {
                        if (items.get(i).part_idx > currentPartIdx) {
                            break;
                        }
                        startIdx = i;
                    }
                    break;
                }
            }
            return startIdx;
        }

        private static void addSignItems(ArrayList<RouteItemInfo> items, int startIdx) {
            if (startIdx >= 0) {
                // Items after the start have lower part indexes. Only flagged items that are not
                // tunnel arrows are kept.
                for (int i = startIdx; i < items.size(); i++) {
                    RouteItemInfo item = items.get(i);
                    if (isGuideVisible(item) && !isTunnelArrow(item)) {
                        upcomingItems.add(item);
                    }
                }
            }
        }

        private static boolean isTunnelArrow(RouteItemInfo item) {
            return item.getImageId() == R.drawable.arrow_tunnel;
        }

        private static boolean isGuideVisible(RouteItemInfo item) {
            return item.isFlagged();
        }

        /* 取出最前方的箭頭距離
         */
        public static int getEntryDistance() {
            // Distance to the first upcoming item: its dist_from_start minus the engine's past
            // distance. 0 when no item is queued.
            if (upcomingItems == null || upcomingItems.size() == 0)
                return 0;

            int dist = 0;

            ArrayList<RouteItemInfo> items = PathManager.getRouteItems();

            if (items.size() > 0) {
                dist = upcomingItems.get(0).dist_from_start -
                        EngineApi.RG_GetPastDist();
            }
            return dist;
        }

        public static RouteItemInfo getNextItem() {
            return currentItem;
        }

        static ArrayList<RouteItemInfo> getItems() {
            return upcomingItems;
        }

        public static ArrayList<RouteItemInfo> getFollowingItems() {
            ArrayList<RouteItemInfo> items = new ArrayList<RouteItemInfo>();

            try {

                // Works on a copy, so the queue is untouched. A null queue or null current item
                // throws NullPointerException, which is caught, and an empty list is returned.
                ArrayList<RouteItemInfo> guides = new ArrayList<RouteItemInfo>(PathManager.GuideQueue.getItems());

                if (guides.size() == 0) {
                    return guides;
                }

                RouteItemInfo item = PathManager.GuideQueue.getNextItem();
                item.getDistFromStart();

                // Drops the head when it is the current item itself.
                if (guides.get(0).part_idx == item.part_idx) {
                    guides.remove(0);
                }


                if (guides.isEmpty()) return items;

                // At most the next three items.
                for (int i = 0; i < 3; i++) {
                    if (i < guides.size()) {
                        items.add(guides.get(i));
                    }
                }


            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            return items;
        }

    }

    public static class RouteDebugDumper {
        public static void dumpRawRoutes() {
            // Does nothing unless debug logging is on. Each dump locks its list while iterating.
            if (logEnabled) {
                try {
                    DebugLog.logDebug(logEnabled, "PathManager", "\n\n=== Raw path list ===");
                    ArrayList<GuideDetail> rawRoutes = getRawRoutes();
                    synchronized (rawRoutes) {
                        int i = 0;
                        for (GuideDetail guide : rawRoutes) {
                            DebugLog.logDebug(logEnabled, "PathManager", i + ":" + guide.toString());
                            i++;
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
        }

        public static void dumpRouteItems() {
            if (logEnabled) {
                try {
                    ArrayList<RouteItemInfo> routeItems = getRouteItems();
                    synchronized (routeItems) {
                        for (RouteItemInfo item : routeItems) {
                            DebugLog.logDebug(logEnabled, "PathManager", item.toString());
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ==================== Legacy route list (the 2D engine's scenes) ====================

    /** Set when the legacy route list must be drawn again. */
    public static boolean g_bRefreashRoutingPath;

    /** Totals of the legacy route: metres, minutes and toll fee. */
    public static class RoutingTotal {
        public int totalDistance;
        public int totalTime;
        public double totalFee;
    }

    public ArrayList<Path> g_RoutingPath = new ArrayList<Path>();
    public RoutingTotal g_RoutingTPath = new RoutingTotal();
    /** Locations of the route's points, by point id. */
    public HashMap<Integer, MyLocation> g_LocationTable = new HashMap<Integer, MyLocation>();
    /**
     * Point names by name id, filled by GetNewUserPOINameID.
     */
    private final HashMap<Integer, String> nameTable = new HashMap<Integer, String>();
    /**
     * Both id counters start at 1 and are not reset by ClearRoutingData, so ids keep growing.
     */
    private int nextPointId = 1;
    private int nextNameId = 1;
    private boolean cmsAppended;

    public ArrayList<Path> getRoutingPath() {
        return g_RoutingPath;
    }

    public int getRoutingPathSize() {
        return g_RoutingPath.size();
    }

    /** Starts the legacy engine's route plan; its result comes back through the routing callback. */
    public void StartRouting() {
        com.tortafen.navi.jni.NaviEngine.StartRouting();
    }

    /**
     * Reads the legacy engine's route into the route list and its length into the totals. False
     * when the engine has no route.
     */
    public synchronized boolean GetRoutingResult(boolean bReroute) {
        // A non-positive size skips the engine's list call and yields an empty route.
        int size = com.tortafen.navi.jni.NaviEngine.GetKWRoutingListSize();
        KWRoutingListNode[] nodes = size > 0
                ? com.tortafen.navi.jni.NaviEngine.GetKWRoutingList(0, size) : new KWRoutingListNode[0];
        g_RoutingPath.clear();
        int totalDistance = 0;
        // Null nodes are skipped. The total is the sum of node distances; for example, 100 and 250
        // give 350. Time and fee are not set here.
        for (KWRoutingListNode node : nodes) {
            if (node == null) continue;
            Path path = new Path();
            path.pointID = node.pointID;
            path.nameID = node.nameID;
            path.roadState = node.roadState;
            path.wayIndex = node.wayIndex;
            path.distance = node.distance;
            path.nConnectSlip = node.nConnectSlip;
            g_RoutingPath.add(path);
            totalDistance += node.distance;
        }
        g_RoutingTPath.totalDistance = totalDistance;
        // The redraw flag is set even when the route comes back empty.
        g_bRefreashRoutingPath = true;
        return !g_RoutingPath.isEmpty();
    }

    /**
     * Puts the points in the route before its destination, in order. Returns how many were put,
     * 0 without a destination, and -1 when the destination list is full.
     */
    public int AddDetourPoint(DetourPoint[] points) {
        // The insert position is recomputed before each point, so points keep their order ahead of
        // the final destination. For example, [D] becomes [P1, D] and then [P1, P2, D]. A failed
        // insert is not counted, and a list full before any insert gives -1.
        TargetManager targets = NaviKing.targetManager;
        if (targets == null || targets.GetDestCount() == 0) return 0;
        int added = 0;
        for (DetourPoint point : points) {
            if (targets.IsDestFull()) return added > 0 ? added : -1;
            Position position = new Position();
            position.pointID = GetNewUserPOIID(point.lat, point.lon);
            position.nameID = GetNewUserPOINameID("");
            position.roadID = point.roadId;
            if (targets.InsertDest(targets.GetDestCount() - 1, position)) added++;
        }
        return added;
    }

    private GetCameraInfoThread cameraInfoThread;
    private volatile boolean cameraInfoAborted;

    /** Fetches the cameras along the route from the given road on; the route list redraws as they come. */
    public synchronized void GetCameraInfo(int startIdx) {
        // Stops any running fetch first; the abort flag is cleared only after that, so the old
        // thread sees it set.
        StopGetCameraInfo();
        cameraInfoAborted = false;
        cameraInfoThread = new GetCameraInfoThread(startIdx, new GetCameraInfoThread.CameraInfoCallback() {
            @Override
            public void OnUpdate(int updateIdx) {
                g_bRefreashRoutingPath = true;
            }

            @Override
            public boolean IsAbort() {
                return cameraInfoAborted;
            }

            @Override
            public void OnThreadEnd() {
                synchronized (PathManager.this) {
                    // Only the thread still on record clears the field, so an old thread ending
                    // after a restart does not drop the new one.
                    if (cameraInfoThread == Thread.currentThread()) {
                        cameraInfoThread = null;
                    }
                }
            }
        });
        cameraInfoThread.start();
    }

    public synchronized boolean HasGetCameraInfoThread() {
        return cameraInfoThread != null;
    }

    public synchronized void StopGetCameraInfo() {
        // The flag is what the callback's IsAbort reports to the running thread.
        cameraInfoAborted = true;
        if (cameraInfoThread != null) {
            cameraInfoThread.Quit();
            cameraInfoThread = null;
        }
    }

    /**
     * Bus guidance opens no engine of its own here: the shared transit engine stays open for the
     * transit search screens, so nothing is left to close.
     */
    public void DestroyBusEngines() {
    }

    /** Stores a point given in degrees and returns its new point id. */
    public synchronized int GetNewUserPOIID(double lat, double lon) {
        int id = nextPointId++;
        // MyLocation takes longitude first.
        g_LocationTable.put(id, new MyLocation(lon, lat));
        return id;
    }

    /** Stores a point's name and returns its new name id. */
    public synchronized int GetNewUserPOINameID(String name) {
        int id = nextNameId++;
        nameTable.put(id, name);
        return id;
    }

    /** Null for an unknown point id. */
    public MyLocation GetPointLocation(int pointId, int type) {
        // Reads the table without the lock that guards its writes.
        return g_LocationTable.get(pointId);
    }

    /** Empty for an unknown name id. */
    public String GetPointName(int nameId) {
        String name = nameTable.get(nameId);
        return name == null ? "" : name;
    }

    public String GetRoutingPathName(int index) {
        // An index outside the route list throws.
        return GetPointName(g_RoutingPath.get(index).nameID);
    }

    /** The city and town at a location. */
    public String GetRegionName(MyLocation location) {
        // Degrees are scaled by 100000 and truncated, longitude first; for example, 121.5 becomes
        // 12150000.
        return KwnEngine.GetCityTownNameFromPosition((int) (location.lon * 100000), (int) (location.lat * 100000));
    }

    /** Drops the route and its totals; the start, destinations, point and name tables go too when the target is cleared. */
    public synchronized void ClearRoutingData(boolean bTargetClear) {
        g_RoutingPath.clear();
        // A fresh RoutingTotal with every total at zero.
        g_RoutingTPath = new RoutingTotal();
        cmsAppended = false;
        if (bTargetClear) {
            NaviKing.targetManager.Clear();
            g_LocationTable.clear();
            nameTable.clear();
        }
    }

    /** Marks the route as carrying the CMS and city event data. */
    public void appendCMSInfo(boolean appended) {
        cmsAppended = appended;
    }

    public boolean hasAppendCMSInfo() {
        return cmsAppended;
    }

    /** The way type of an engine icon type: icon types of 1000 and up carry it in their last three digits. */
    public static int GetWayType(int iconType) {
        // For example, 1003 gives 3, 2015 gives 15, and 7 stays 7.
        return iconType >= 1000 ? iconType % 1000 : iconType;
    }

    /** The turn arrow of a way type on a plain road. */
    public static int GetNaviTurnIconID(int wayType) {
        // Uses info code 0 with the way type as the direction code.
        return ArrowIconResolver.getArrowIcon(0, wayType);
    }

    /** The turn arrow of the next-turn panel. */
    public static int GetPanelTurnIconID(int iconType) {
        return GetNaviTurnIconID(GetWayType(iconType));
    }
}
