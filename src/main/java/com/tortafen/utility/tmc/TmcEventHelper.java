/*
 * Keeps static traffic event state for guidance: when the one current event may be shown, and
 * which events lie ahead on the route. setEvent stamps a show time at most once per event summary
 * every TIMEOUT_MS, and hasEvent keeps the event visible for DISPLAY_DURATION after that stamp
 * before clearing it. The nested TmcPartTracker scans the guide list from the engine's current
 * part for a nearby event and collects the events of a detour list. showEvent and applyLayout fill
 * the event panel, and updateEvents pushes a traffic level for every guide to the 3D view.
 */
package com.tortafen.utility.tmc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.guidance.GuideDetail;
import com.tortafen.model.guide.CityEvent;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.PathManager;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.widget.TmcSpeedView;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;
import kr.co.evvovo.engine.struct.TMC_ROUTE_INFO;

public class TmcEventHelper {
    /**
     * Visible time after a show stamp, checked in hasEvent; debug logging shortens it.
     */
    private static final int DISPLAY_DURATION = (DebugLog.isDebugEnabled() ? 5000 : 15000);
    /**
     * Minimum gap before the same summary gets a fresh show stamp in setEvent.
     */
    private static final int TIMEOUT_MS = (DebugLog.isDebugEnabled() ? 60000 : 60000);
    /**
     * Time of the last show stamp, or -1 when nothing is showing; hasEvent and isActive read it
     * and clearEvent resets it.
     */
    private static long lastShownTime = -1;
    public static String TAG = "TmcEventHelper";
    private static CityEvent currentEvent;
    /**
     * Last show stamp per event summary; entries are only added or overwritten, never removed.
     */
    private static HashMap<String, Long> lastEventTimes = new HashMap<>();

    /**
     * Static look-ahead state: findNearbyEvents rebuilds nearbyEvents, collectDetours fills
     * detourEvents once, and pendingEvent holds a found event until its part has been passed.
     */
    public static class TmcPartTracker {
        static ArrayList<CityEvent> detourEvents = null;
        static ArrayList<CityEvent> nearbyEvents = null;
        static GuideDetail pendingEvent = null;
        /**
         * Set while findNearbyEvents searches so an overlapping call skips the search; every
         * return path of the search clears it again.
         */
        static boolean searching = false;
        /**
         * Index where the last forward scan stopped, so a later call on the same part can resume
         * there; it equals the list size once a scan reached the end.
         */
        static int lastFindEndPart = -1;
        static int lastPart = -1;
        static int lastRoadId = -1;
        /**
         * Lets collectDetours run only once; nothing here sets it back to true, and isReady
         * reports it.
         */
        private static boolean firstRun = true;

        // Looks ahead along the route from the current part for the nearest part that carries an event.
        public static void findNearbyEvents(ArrayList<GuideDetail> guides) {
            if (guides != null) {
                int currentPart = EngineApi.RG_GetCurrentPart();
                // The part advanced, or this is the first call with lastPart at -1, so the
                // previous search state is dropped and a new search runs below.
                if (currentPart > lastPart) {
                    lastPart = -1;
                    lastFindEndPart = -1;
                    lastRoadId = -1;
                    searching = false;
                    pendingEvent = null;
                }
                if (!searching) {
                    searching = true;
                    if (nearbyEvents == null) {
                        nearbyEvents = new ArrayList<>();
                    }
                    // Emptied on every call that gets this far, so the list holds an event only
                    // right after a search that found one.
                    nearbyEvents.clear();
                    // This check and the pending check below only matter when the part did not
                    // advance, since an advance reset both values above.
                    if (lastFindEndPart == guides.size()) {
                        searching = false;
                        return;
                    }
                    if (pendingEvent != null) {
                        // Uses the same distance ahead as the scans below: once the pending
                        // event's part is at zero or behind, it is dropped and a search may run;
                        // otherwise the search is skipped.
                        if (((NaviEngine.getEngineInt17() - ((int) NaviEngine.getPartLength(pendingEvent))) - NaviEngine.getPastDistance()) <= 0) {
                            pendingEvent = null;
                        } else {
                            searching = false;
                            return;
                        }
                    }
                    RG_GUIDE_INFO guideInfo = new RG_GUIDE_INFO();
                    // After a reset lastPart is -1, so this is true; without an advance it is true
                    // only when the part number went down.
                    boolean isRouteChanged = lastPart != currentPart;
                    // The current guide is the first one whose road id matches the one the engine
                    // reports for the current part.
                    if (currentPart >= 0 && isRouteChanged && EngineApi.RG_GetGuideInfo(currentPart, guideInfo, true, true)) {
                        lastPart = currentPart;
                        int currentIndex = -1;
                        int startIndex = -1;
                        GuideDetail currentPartGuide = null;
                        GuideDetail nearestPartGuide = null;
                        GuideDetail lastCheckedPart;
                        int i = 0;
                        while (true) {
                            if (i >= guides.size()) {
                                break;
                            }
                            GuideDetail tmp = guides.get(i);
                            if (guideInfo.kwt_RoadId == tmp.kwt_RoadId) {
                                currentPartGuide = tmp;
                                currentIndex = i;
                                break;
                            }
                            i++;
                        }
                        if (currentIndex < 0) {
                            searching = false;
                            return;
                        }
                        // Current part of kind above 2: scan forward for an event until the
                        // distance ahead passes 5000 or a checked part ends the scan.
                        if (currentPartGuide.kwt_kind > 2) {
                            int startIndex2 = currentIndex + 1;
                            // Resumes from the last stop when it lies past the next part and
                            // inside the list; if that part has kind 2 or less, nothing more is
                            // searched.
                            if (lastFindEndPart > 0 && lastFindEndPart > startIndex2 && lastFindEndPart < guides.size()) {
                                startIndex2 = lastFindEndPart;
                                DebugLog.logDebug(TAG, "startIdx = mLastFindEndPart :" + lastFindEndPart);
                                lastCheckedPart = guides.get(startIndex2);
                                if (lastCheckedPart.kwt_kind <= 2) {
                                    DebugLog.logDebug(TAG, "isHighway, return");
                                    searching = false;
                                    return;
                                }
                            } else {
                                lastCheckedPart = null;
                            }
                            boolean p1IsHighway = false;
                            for (int i2 = startIndex2; i2 < guides.size(); i2++) {
                                lastCheckedPart = guides.get(i2);
                                lastFindEndPart = i2;
                                // A checked part ends the scan only once an event has been found
                                // or a part of kind 2 or less has been passed.
                                if (lastCheckedPart.checked && (nearestPartGuide != null || p1IsHighway)) {
                                    break;
                                }
                                if (lastCheckedPart.kwt_kind <= 2) {
                                    p1IsHighway = true;
                                }
                                if (lastCheckedPart.getEvent() != null) {
                                    // The stop index moves past the part with the event so a
                                    // resumed scan starts after it; a later event in the same scan
                                    // replaces this one.
                                    lastFindEndPart++;
                                    nearestPartGuide = lastCheckedPart;
                                }
                                int currentDist = (NaviEngine.getEngineInt17() - ((int) NaviEngine.getPartLength(lastCheckedPart))) - NaviEngine.getPastDistance();
                                // The loop ends at the first part whose distance ahead exceeds
                                // 5000: with distances 1200, 3400 and 5100 it inspects all three
                                // and stops at the third.
                                if ((nearestPartGuide == null && currentDist > 5000 && !p1IsHighway) || currentDist > 5000) {
                                    break;
                                }
                            }
                            // Reaching the last index pushes the stop index to the list size,
                            // which makes later calls on this part return early at the size check.
                            if (lastFindEndPart == guides.size() - 1) {
                                lastFindEndPart++;
                            }
                        } else {
                            // Current part of kind 2 or less: skip past the first later checked
                            // part of kind 2 or less and scan from the part after it.
                            for (int i3 = currentIndex + 1; i3 < guides.size(); i3++) {
                                GuideDetail tmp2 = guides.get(i3);
                                if (tmp2.checked && tmp2.kwt_kind <= 2) {
                                    startIndex = i3 + 1;
                                    break;
                                }
                            }
                            // If no such part exists, startIndex stays -1, the guard below skips
                            // that index, and the scan starts from the first guide.
                            lastCheckedPart = null;
                            boolean p2IsHighway = true;
                            for (int i4 = startIndex; i4 < guides.size(); i4++) {
                                if (i4 >= 0) {
                                    lastCheckedPart = guides.get(i4);
                                    // Stops at a checked part of kind 2 or less, or at any checked
                                    // part once the scan has left kind 2 or less and found an
                                    // event.
                                    if (lastCheckedPart.checked && (lastCheckedPart.kwt_kind <= 2 || (nearestPartGuide != null && !p2IsHighway))) {
                                        break;
                                    }
                                    if (lastCheckedPart.kwt_kind > 2) {
                                        p2IsHighway = false;
                                    }
                                    if (lastCheckedPart.getEvent() != null) {
                                        nearestPartGuide = lastCheckedPart;
                                    }
                                    // After leaving kind 2 or less with no event found yet, the
                                    // scan gives up at the first part more than 5000 ahead.
                                    if (!p2IsHighway && nearestPartGuide == null
                                            && ((NaviEngine.getEngineInt17() - ((int) NaviEngine.getPartLength(lastCheckedPart))) - NaviEngine.getPastDistance()) > 5000) {
                                        break;
                                    }
                                }
                            }
                        }
                        // An event is reported only when its road id differs from those of the
                        // first and last guides; it also becomes pendingEvent so later calls skip
                        // searching until it is passed.
                        if (!(nearestPartGuide == null || nearestPartGuide.kwt_RoadId == guides.get(0).kwt_RoadId || nearestPartGuide.kwt_RoadId == guides.get(guides.size() - 1).kwt_RoadId)) {
                            nearbyEvents.add(nearestPartGuide.getEvent());
                            pendingEvent = nearestPartGuide;
                        }
                        if (lastCheckedPart != null) {
                            lastRoadId = lastCheckedPart.kwt_RoadId;
                        }
                    }
                    searching = false;
                }
            }
        }

        /**
         * On the first call only, collects the events of the given guides, all or nothing: any
         * event whose type does not match targetRoad, or that lies more than 5000 ahead, leaves
         * detourEvents null.
         */
        public static void collectDetours(ArrayList<GuideDetail> detours, String targetRoad) {
            if (firstRun) {
                firstRun = false;
                if (detourEvents == null) {
                    detourEvents = new ArrayList<>();
                }
                detourEvents.clear();
                int totalDist = NaviEngine.getEngineInt17();
                int partDist = 0;
                for (int i = 0; i < detours.size(); i++) {
                    GuideDetail guide = detours.get(i);
                    // partDist is each guide's own distance from the current position; if the guides
                    // give 1000, 1500 and 3000, it reads 1000, 1500 and 3000.
                    partDist = (totalDist - ((int) EngineApi.RG_GetPartLength(guide.part))) - EngineApi.RG_GetPastDist();
                    if (guide.getEvent() != null) {
                        boolean roadMatches = guide.getEvent().matchesType(targetRoad);
                        boolean isClose = partDist <= 5000;
                        if (!roadMatches || !isClose) {
                            detourEvents.clear();
                            detourEvents = null;
                            return;
                        }
                        detourEvents.add(guide.getEvent());
                    }
                }
            }
        }

        /**
         * Returns the shared list itself, which the next findNearbyEvents call clears; it is null
         * before the first search.
         */
        public static ArrayList<CityEvent> getNearbyEvents() {
            return nearbyEvents;
        }

        public static boolean hasDetours() {
            return detourEvents != null && detourEvents.size() > 0;
        }

        public static boolean hasNearbyEvents() {
            return nearbyEvents != null && nearbyEvents.size() > 0;
        }

        /**
         * Null until collectDetours has run, and again after it rejected an event.
         */
        public static ArrayList<CityEvent> getDetourEvents() {
            return detourEvents;
        }
    }

    /**
     * True only while a show stamp exists and is less than DISPLAY_DURATION old: stamped at 100000
     * without debug, it is true up to 114999, and at 115000 the event is cleared and false
     * returned.
     */
    public static boolean hasEvent() {
        if (currentEvent == null) {
            return false;
        }
        boolean noNeedDisplay = lastShownTime != -1;
        boolean timeout = System.currentTimeMillis() >= DISPLAY_DURATION + lastShownTime;
        if (noNeedDisplay && timeout) {
            clearEvent();
            return false;
        }
        if (noNeedDisplay) {
            return true;
        }
        return false;
    }

    /**
     * Fills the event panel and makes it visible; the view must contain every id used here, and
     * the distance line is the front_place text followed by the formatted distance.
     */
    public static void showEvent(Context context, RelativeLayout view, CityEvent event, View.OnClickListener detourClick, View.OnClickListener dismissClick) {
        String distanceText = context.getString(R.string.front_place) + getDistanceText(event);
        int iconId = event.getIconResId(context);
        String title = event.getEventType();
        String subtitle = event.getRoadName();
        String content = event.getContent();
        ((TextView) view.findViewById(R.id.navi_tmc_event_title)).setText(title);
        ((TextView) view.findViewById(R.id.navi_tmc_event_distance)).setText(distanceText);
        ((ImageView) view.findViewById(R.id.navi_tmc_event_icon)).setImageResource(iconId);
        ((TextView) view.findViewById(R.id.navi_tmc_event_road_name)).setText(subtitle);
        ((TextView) view.findViewById(R.id.navi_tmc_event_content)).setText(content);
        ((Button) view.findViewById(R.id.navi_tmc_event_button_detour)).setOnClickListener(detourClick);
        ((Button) view.findViewById(R.id.navi_tmc_event_button_dismiss)).setOnClickListener(dismissClick);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * With a detour the button group gets a bottom margin of padding_size_xxl; without one its
     * margins are left as they are.
     */
    public static void applyLayout(View root, boolean hasDetour) {
        if (hasDetour) {
            View group = root.findViewById(R.id.tmc_event_btn_outer_group);
            int margin = (int) root.getContext().getResources().getDimension(R.dimen.padding_size_xxl);
            ((RelativeLayout.LayoutParams) group.getLayoutParams()).setMargins(0, 0, 0, margin);
        }
    }

    private static String getDistanceText(CityEvent event) {
        TMC_ROUTE_INFO tmcRouteInfo = new TMC_ROUTE_INFO();
        // Prefers the engine's match of the event's road id and position on the route, start
        // offset minus distance driven, so 12000 minus 9500 gives 2500; otherwise PathManager
        // supplies the remaining distance to that road.
        int currentDistanceToRoad = EngineApi.TMC_FindInRouteByRoadId(event.getRoadId(), event.getLongitude(), event.getLatitude(), tmcRouteInfo) ? tmcRouteInfo.dist_from_start - EngineApi.RG_GetPastDist() : PathManager.getRemainDistanceToRoad(event.getRoadId());
        return FormatUtil.formatDistance(currentDistanceToRoad);
    }

    public static void setEvent(CityEvent event) {
        if (event != null) {
            currentEvent = event;
            // Always replaces the current event but stamps only a new summary or one stamped more
            // than TIMEOUT_MS ago: shown at 0, cleared at 15000 and set again at 30000,
            // lastShownTime stays -1, so hasEvent is false until a set after 60000.
            if (lastEventTimes.get(currentEvent.getSummary()) == null) {
                recordEvent(event);
            } else if (System.currentTimeMillis() > TIMEOUT_MS + lastEventTimes.get(currentEvent.getSummary()).longValue()) {
                recordEvent(event);
            }
        }
    }

    private static void recordEvent(CityEvent event) {
        lastShownTime = System.currentTimeMillis();
        lastEventTimes.put(event.getSummary(), Long.valueOf(lastShownTime));
    }

    public static void clearEvent() {
        currentEvent = null;
        lastShownTime = -1;
    }

    public static boolean isActive() {
        return lastShownTime != -1;
    }

    public static CityEvent getEvent() {
        return currentEvent;
    }

    /**
     * True until collectDetours has run once.
     */
    public static boolean isReady() {
        return TmcPartTracker.firstRun;
    }

    /**
     * Sets each guide's road in the 3D view to the speed level TmcSpeedView derives from its kind
     * and TMC speed.
     */
    public static void updateEvents(ArrayList<GuideDetail> allGuides) {
        for (GuideDetail guide : allGuides) {
            EngineApi.MV3D_SetTrafficCondition(guide.kwt_RoadId, TmcSpeedView.getSpeedLevelOrDefault(guide.kwt_kind, guide.getTmcSpeed()));
        }
    }
}
