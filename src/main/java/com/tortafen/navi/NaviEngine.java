/*
 * Drives the Evvovo navigation engine through static calls. A route request sets a search
 * position, marks it as start, mid or end point, and then runs the engine's route plan; the plan's
 * error code is turned into a callback. doNavigatePoint fills a missing start from the car or last
 * known location, then sets start, previous destination and destination in that order, stopping at
 * the first failure. Only the destination step actually plans. Two shared RouteEndpoints objects,
 * main and temp, hold route state across screens, and two Simulator flags track the demo drive.
 * The nested planner repeats the destination flow through evvovo_api, and the display helper
 * places search results on the map.
 */
package com.tortafen.navi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import com.tortafen.guidance.GuideDetail;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.navi.callbacks.VehicleTable;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.DebugHelper;

import kr.co.evvovo.engine.evvovo_api;
import kr.co.evvovo.engine.struct.IPOINT;
import kr.co.evvovo.engine.struct.NDB_KIND_INFO;
import kr.co.evvovo.engine.struct.NDB_POI_BODY_INFO;
import kr.co.evvovo.engine.struct.NDB_RESULT;
import kr.co.evvovo.engine.struct.POI_INFO;
import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;
import kr.co.evvovo.engine.wrap.WrapInt;

/**
 * Facade for Evvovo navi engine operations:
 * route planning, guidance control and engine state.
 */
public class NaviEngine {
    private static final boolean loggingEnabled = DebugHelper.isDebugEnabled();
    private static final String logTag = "NaviEngine";

    /**
     * Handed out by getMainRoute and never replaced, so every caller shares this one instance;
     * releaseMainRoute clears it in place.
     */
    static RouteEndpoints mainRoute = new RouteEndpoints();
    /**
     * Shared the same way through getTempRoute; nothing in this class clears or replaces it.
     */
    static RouteEndpoints tempRoute = new RouteEndpoints();

    // ==================== Static Navigation API ====================

    public static boolean doNavigatePoint(Context context, RouteEndpoints routeEndpoints, RoutePlanCallback routePlanCallback) {
        // With no route index given, index 0 is used.
        return doNavigatePoint(context, routeEndpoints, 0, routePlanCallback);
    }

    public static boolean doNavigatePoint(Context context, RouteEndpoints routeEndpoints, boolean useRpIdx0AsDefault, RoutePlanCallback routePlanCallback) {
        // A true flag takes the route index from IndexHolder.getIndex(); false uses index 0, the
        // same as the shorter overload.
        if (useRpIdx0AsDefault) {
            return doNavigatePoint(context, routeEndpoints, IndexHolder.getIndex(), routePlanCallback);
        } else {
            return doNavigatePoint(context, routeEndpoints, 0, routePlanCallback);
        }
    }

    public static boolean doNavigatePoint(Context context, RouteEndpoints routeEndpoints, int routeIndex, RoutePlanCallback routePlanCallback) {
        boolean bSuccess = false;
        // Runs before the endpoints are read, so a missing start can be filled with the car or
        // last saved position; the start may still be null afterwards.
        fillStartPosition(context, routeEndpoints);

        TargetPoint start = routeEndpoints.getStart();
        TargetPoint preDest = routeEndpoints.getPrevDest();
        TargetPoint dest = routeEndpoints.getDest();

        // Without a destination the method stops before any point is set in the engine.
        if (dest == null) {
            return false;
        }

        boolean bDemoMode = false;
        boolean bisSelStartforFCuntion = false;
        if (start != null) {
            // The start is set with action 1, and its demo flag is the local false.
            bSuccess = planSegment(context, start, 1, bDemoMode, routeIndex, routePlanCallback);
            String startName = start.getName();
            // matches() tests the whole name as a regex, and this literal has no special
            // characters, so it acts as an equality check against the marker name
            // fillStartPosition gives an auto-filled start. A user-picked start sets the flag
            // passed to the mid and end steps.
            if (startName.matches("current_start_loc")) {
                bisSelStartforFCuntion = false;
            } else {
                bisSelStartforFCuntion = true;
            }

            // A failed start aborts before any mid or end point is set.
            if (!bSuccess) {
                return false;
            }
        }

        if (preDest != null) {
            // The previous destination is set as a mid point with action 3.
            bSuccess = planSegment(context, preDest, 3, bisSelStartforFCuntion, routeIndex, routePlanCallback);
            if (!bSuccess) {
                return false;
            }
        }

        if (dest != null) {
            // Action 2 reaches the destination branch of naviToByEvvovoXY, which runs the route
            // plan, so this step's result is what the method returns.
            bSuccess = planSegment(context, dest, 2, bisSelStartforFCuntion, routeIndex, routePlanCallback);
            if (!bSuccess) {
                return false;
            }
        }

        return bSuccess;
    }

    /**
     * Unpacks a target point into map x/y, name and road id. The parameter named startPoint
     * carries whichever of the three points is being set.
     */
    static boolean planSegment(Context context, TargetPoint startPoint, int naviAction, boolean bIsDemoAtUI, int routeOption, RoutePlanCallback routePlanCallback) {
        int x = startPoint.getX();
        int y = startPoint.getY();
        String name = startPoint.getName();
        int roadId = startPoint.getRoadId();

        return naviToByEvvovoXY(context, x, y, name, roadId, naviAction, bIsDemoAtUI, routeOption, routePlanCallback);
    }

    /**
     * Sets a routing path point: naviAction 1 is the start, 3 a mid point,
     * anything else the destination, which also starts the route plan.
     */
    static boolean naviToByEvvovoXY(Context context, int x, int y, String name, int roadId, int naviAction, boolean bIsDemoAtUI, int routeOption, RoutePlanCallback routePlanCallback) {
        boolean bSuccess = false;

        logNaviToXy(name, naviAction, routeOption, x, y);

        // set search position
        String tel = "";
        // Must come first: every branch below reads the position back through SYS_GetSearchPos.
        setSearchPosition(x, y, name, tel, roadId);

        boolean bIsStartMarker = false;
        boolean bIsMidMarker = false;
        if (naviAction == 1) {
            bIsStartMarker = true;
        } else if (naviAction == 3) {
            bIsMidMarker = true;
        }

        // Filled by SYS_GetSearchPos; the start and mid branches only use that call's boolean
        // result.
        POI_INFO poiInfo = new POI_INFO();
        if (bIsStartMarker) {
            // A start is accepted only if the engine reports a search position. Existing guidance
            // is removed before that position becomes the start point.
            if (EngineApi.SYS_GetSearchPos(poiInfo)) {
                EngineApi.RG_GuideRemoveAll();
                boolean isAutoReroute = true;
                EngineApi.UI_SetStartPos(true, isAutoReroute);
                bSuccess = true;
            }
        } else if (bIsMidMarker) {
            // The same check applies to a mid point; the second flag of UI_SetMidPos is passed as
            // false here.
            if (EngineApi.SYS_GetSearchPos(poiInfo)) {
                EngineApi.RG_GuideRemoveAll();
                boolean isAutoReroute = true;
                EngineApi.UI_SetMidPos(true, false, isAutoReroute);
                bSuccess = true;
            }
        } else {
            // Any action other than 1 or 3, such as 2, lands here and plans the route.
            bSuccess = startNavigation(context, bIsDemoAtUI, routeOption, routePlanCallback, poiInfo);
        }

        DebugHelper.logDebug(logTag, "-bSuccess:" + bSuccess);
        return bSuccess;
    }

    /**
     * Also used for start and mid points. Map move mode 2 with rotation and callback is the same
     * mode resetGuideState and the display helpers set.
     */
    private static void setSearchPosition(int x, int y, String name, String tel, int roadId) {
        EngineApi.SYS_SetSearchPos(x, y, roadId, name, tel);
        byte moveMode = (byte) 2;
        boolean isMyPositionRotate = true;
        boolean isCallback = true;
        EngineApi.UI_SetMapMoveMode(moveMode, isMyPositionRotate, isCallback);

        // Stop following the car so the map stays on the search point
        EngineApi.SYS_PauseMoveCenter();
    }

    private static boolean startNavigation(Context context, boolean bDemoAtUI, int routeOption, RoutePlanCallback routePlanCallback, POI_INFO poiInfo) {
        // True only when the engine reports no start position yet. The reroute flag comes from
        // isDemoMode, which returns false.
        boolean isAutoStartPos = NaviEngine.isStartPosUnset();
        boolean isAutoReroute = isDemoMode();
        boolean bSearchPositionOk = EngineApi.SYS_GetSearchPos(poiInfo);

        // The end check result is only logged.
        int bEndResult = EngineApi.UI_CheckEndPos();
        // Vehicle type, routing mode and cost avoidance are read from stored settings for this
        // routeOption.
        int vehicleIndex = SettingEngine.VehicleRouting.getVehicleTypeIndex(context, routeOption);
        int vehicleValue = SettingEngine.VehicleRouting.getRoutingMode(context, routeOption);
        boolean bAvoidCost = SettingEngine.VehicleRouting.isAvoidCostRoad(context, routeOption);

        logEndResult(bEndResult, bSearchPositionOk, bDemoAtUI);
        // Runs before planning, so a valid search position becomes the end point of the plan that
        // follows.
        resetGuideState(bSearchPositionOk);

        int modelIndex = vehicleIndex;
        // The 3D car model follows the vehicle type index.
        EvvovoApi.VehicleApi.setVehicle3dModelByIndex(context, modelIndex);

        // The argument order matters: routeOption goes in as doRoutePlan's route index, and the
        // stored routing mode goes in as its route option.
        return NaviEngine.doRoutePlan(routeOption, new VehicleKey(vehicleIndex), vehicleValue, bAvoidCost, isAutoStartPos, isAutoReroute, routePlanCallback);
    }

    /**
     * Acts only when the search position is valid. It clears guidance, sets the map mode, stops
     * centring on the car and then makes the search position the end point. With an invalid
     * position it changes nothing.
     */
    static void resetGuideState(boolean bSearchPositionOk) {
        if (bSearchPositionOk) {
            EngineApi.RG_GuideRemoveAll();
            byte moveMode = (byte) 2;
            boolean isMyPositionRotate = true;
            boolean isCallback = true;
            EngineApi.UI_SetMapMoveMode(moveMode, isMyPositionRotate, isCallback);
            EngineApi.SYS_PauseMoveCenter();
            boolean isCancel = false;
            boolean bForceVoice = false;
            EngineApi.UI_SetEndPos(isCancel, bForceVoice);
        }
    }

    static void logNaviToXy(String name, int naviAction, int routeOption, int x, int y) {
        DebugHelper.logDebug(logTag,
                "NaviToByEvvovoXY:" +
                        "-name:" + name + "\n" +
                        "-naviAction:" + naviAction + "\n" +
                        "-routeOption:" + routeOption + "\n" +
                        "-x:" + x + "\n" +
                        "-y:" + y + "\n"
        );
    }

    static void logEndResult(int bEndResult, boolean bSearchPositionOk, boolean bDemoAtUI) {
        DebugHelper.logDebug(logTag,
                "-bEndResult:" + bEndResult + "\n" +
                        "-bSearchPositionOk:" + bSearchPositionOk + "\n" +
                        "-isDemoMode:" + bDemoAtUI
        );
    }

    /**
     * Sets no point itself, so the plan uses whatever points the engine already holds. The boolean
     * result is dropped, and the outcome reaches the caller only through the callback.
     */
    public static void routePlanWithVehicle(int routeIndex, VehicleKey vehicleKey, int routeOption, boolean bAvoidCost, RoutePlanCallback routePlanCallback) {
        boolean isAutoStartPos = NaviEngine.isStartPosUnset();
        boolean isAutoReroute = isDemoMode();
        doRoutePlan(routeIndex, vehicleKey, routeOption, bAvoidCost, isAutoStartPos, isAutoReroute, routePlanCallback);
    }

    /**
     * Runs UI_RoutePlan and reports the result to the callback.
     */
    static boolean doRoutePlan(int routeIndex, VehicleKey vehicleKey, int routeOption, boolean bAvoidCost, boolean isAutoStartPos, boolean isAutoReroute, RoutePlanCallback routePlanCallback) {
        // Maps the app's vehicle key to the engine's vehicle type value.
        int vehicleType = VehicleTable.convertToEngineType(vehicleKey);
        logRoutePlan(routeIndex, vehicleKey, routeOption, bAvoidCost, isAutoStartPos, isAutoReroute, vehicleType);

        WrapInt error = new WrapInt();
        // The index is selected before its options are set and before planning runs. The option
        // call gets the inverse of bAvoidCost.
        EngineApi.UI_SetRpIdx(routeIndex);
        EngineApi.UI_SetRoutePlanOption(routeIndex, vehicleType, routeOption, !bAvoidCost, true);
        // The error wrapper is read right after this call returns, to decide success.
        EngineApi.UI_RoutePlan(isAutoStartPos, isAutoReroute, true, 0, error, true);

        return handleRoutePlanResult(error, routePlanCallback);
    }

    private static boolean isDemoMode() {
        // Constant false, so every isAutoReroute taken from here is false.
        return false;
    }

    private static void logRoutePlan(int routeIndex, VehicleKey vehicleKey, int routeOption, boolean bAvoidCost, boolean isAutoStartPos, boolean isAutoReroute, int vehicleType) {
        if (DebugHelper.isDebugEnabled()) {
            Log.i(logTag,
                    "doRoutePlan-\n" +
                            "-routeIdx:" + routeIndex + "\n" +
                            "-vehicleIndex:" + vehicleKey.getTypeIndex() + "\n" +
                            "-vehicleValue:" + vehicleType + "\n" +
                            "-routeMethod:" + routeOption + "\n" +
                            "-bAvoidCost:" + bAvoidCost + "\n" +
                            "-isAutoStartPos:" + isAutoStartPos + "\n" +
                            "-isAutoReroute:" + isAutoReroute);
        }
    }

    /**
     * RoutePlanError judges validity from the engine error code. The callback is notified only
     * when it is non-null, and the same success flag is returned either way.
     */
    static boolean handleRoutePlanResult(WrapInt error, RoutePlanCallback routePlanCallback) {
        boolean success;
        RoutePlanError routePlanError = new RoutePlanError(error);
        DebugHelper.logDebug(logTag, "doRoutePlanCallback,errorCode=" + error.value);

        if (routePlanError.isValid()) {
            success = true;
            if (routePlanCallback != null) {
                routePlanCallback.onRouteSucceeded();
            }
        } else {
            success = false;
            if (routePlanCallback != null) {
                routePlanCallback.onRouteFailed(routePlanError);
            }
        }

        return success;
    }

    /**
     * Unlike doRoutePlan, it sets no plan option, turns reroute on and calls no callback. The
     * caller reads the engine error code from the returned wrapper.
     */
    public static WrapInt routePlanWithIndex(int routeIndex, boolean bAvoidCost, RoutePlanCallback routePlanCallback) {
        WrapInt error = new WrapInt();
        EngineApi.UI_SetRpIdx(routeIndex);

        boolean isAutoStartPos = isStartPosUnset();
        boolean isAutoReroute = true;
        EngineApi.UI_RoutePlan(isAutoStartPos, isAutoReroute, true, 0, error, true);
        return error;
    }

    public static boolean isStartPosUnset(){
        // Negates the engine's has-start answer, so the result can be passed straight in as the
        // auto-start flag.
        return !EngineApi.SYS_IsStartPos();
    }

    public static void fillStartPosition(Context context, RouteEndpoints endPoints) {
        try {
            // Fills only a missing start, and only while getIsActive() returns 0 or less.
            if (endPoints.getStart() == null && EngineApi.getIsActive() <= 0) {
                IPOINT carPoint = EngineApi.Search.SYS_GetCarPos_ForSearch();
                GeoPoint startPoint;

                // A map coordinate of 0 or below counts as no car fix, for example (0, 0); the
                // last saved latitude and longitude are used instead.
                if (carPoint != null && carPoint.x > 0 && carPoint.y > 0) {
                    startPoint = EvvovoApi.PROJ_MaptoWGS84(carPoint.x, carPoint.y);
                } else {
                    double lastLat = NaviSettings.getLastLocationLat(context);
                    double lastLon = NaviSettings.getLastLocationLon(context);
                    startPoint = GeoPoint.currentOrDefault(lastLat, lastLon);
                }

                if (startPoint != null) {
                    // Zero in either coordinate is treated as unknown, and the start stays null.
                    if (startPoint.getLatitude() != 0 && startPoint.getLongitude() != 0) {
                        // The name is the marker doNavigatePoint checks to tell an auto-filled
                        // start from a user-picked one.
                        endPoints.setStart(new TargetPoint(startPoint, "current_start_loc"));
                    }
                }
            }
        } catch (Exception e) {
            // A failure leaves the endpoints as they were, and the caller carries on with whatever
            // start is present.
            e.printStackTrace();
        }
    }

    /**
     * Starts the engine's demo drive without setting either Simulator flag, unlike startDemo, then
     * hides the demo bar.
     */
    public static void runGuideDemo() {
        EngineApi.UI_GuideDemo();
        MapViewActivity.dismissDemoBar();
    }

    // --- Demo drive ---

    /**
     * A simulation that feeds the demo drive: the route it follows or the speed it drives at.
     */
    public static class Simulator {
        /**
         * Starts false; only start and stop change it.
         */
        private boolean running;

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * One instance of each lives for the class lifetime. isDemo reads only the route instance.
     */
    private static final Simulator routeSimulator = new Simulator();
    private static final Simulator speedSimulator = new Simulator();

    public static Simulator getRouteSimulator() {
        return routeSimulator;
    }

    public static Simulator getSpeedSimulator() {
        return speedSimulator;
    }

    /** Starts the engine's demo drive along the planned route, with both simulations. */
    public static void startDemo() {
        routeSimulator.start();
        speedSimulator.start();
        EngineApi.UI_GuideDemo();
    }

    public static boolean isDemo() {
        // Reflects only the route simulation's flag, which endDemo clears.
        return routeSimulator.isRunning();
    }

    /** Ends the demo; the caller stops the engine's demo drive and the simulations. */
    public static void endDemo() {
        // Only the route flag is cleared here; the speed flag stays as startDemo set it.
        routeSimulator.stop();
    }

    // --- Route planning under the names the screens use ---

    public static boolean planRoute(Context context, RouteEndpoints routeEndpoints, RoutePlanCallback routePlanCallback) {
        // Same as doNavigatePoint with route index 0.
        return doNavigatePoint(context, routeEndpoints, routePlanCallback);
    }

    public static void planRoute(int routeIndex, VehicleKey vehicleKey, int routeOption, boolean bAvoidCost, RoutePlanCallback routePlanCallback) {
        // Same as routePlanWithVehicle; the result reaches the caller only through the callback.
        routePlanWithVehicle(routeIndex, vehicleKey, routeOption, bAvoidCost, routePlanCallback);
    }

    public static boolean planRouteWithDefaults(Context context, RouteEndpoints routeEndpoints, boolean useRpIdx0AsDefault, RoutePlanCallback routePlanCallback) {
        return doNavigatePoint(context, routeEndpoints, useRpIdx0AsDefault, routePlanCallback);
    }

    /** Selects route index 0 for the route plan that follows, as every route plan does first. */
    public static void prepareRoutePlan() {
        EngineApi.UI_SetRpIdx(0);
    }

    public static int getExtMode() {
        return EngineApi.SYS_GetExtMode();
    }

    /**
     * Two lookups are chained: the result's body index fetches the POI body, and that body's kind
     * index fetches the kind info that is returned.
     */
    public static NDB_KIND_INFO getPoiKindInfo(NDB_RESULT result) {
        NDB_POI_BODY_INFO poiBodyInfo = new NDB_POI_BODY_INFO();
        NDB_KIND_INFO kindInfo = new NDB_KIND_INFO();

        EngineApi.Search.NDB_Poi_GetBody(result.body_idx, poiBodyInfo);
        EngineApi.Search.NDB_Kind_GetInfo(poiBodyInfo.kind_idx, kindInfo);
        return kindInfo;
    }

    // --- Route and guidance state ---

    public static void cancelRoute() {
        // Guidance is removed before the route is cancelled, and the plan positions are reset
        // last.
        EngineApi.RG_GuideRemoveAll();
        EngineApi.UI_RouteCancel(true);
        resetRoutePlanPositions();
    }

    public static void resetRoutePlanPositions() {
        // Resets plan positions 2, 1 and 0, in that order.
        EngineApi.SYS_ResetRPPos(2, true);
        EngineApi.SYS_ResetRPPos(1, true);
        EngineApi.SYS_ResetRPPos(0, true);
    }

    public static void setGuideIndex(int routeIdx) {
        EngineApi.RG_SetIndex(routeIdx);
    }

    public static boolean isGuideAble() {
        return EngineApi.RG_IsAble();
    }

    public static RouteEndpoints getTempRoute() {
        return tempRoute;
    }

    public static RouteEndpoints getMainRoute() {
        return mainRoute;
    }

    public static int getGuideMode() {
        // Reads engine integer key 10 with 0 as the second argument; isGuideModeOn treats exactly
        // 1 as on.
        int guideMode = EngineApi.ApiProxy_getInteger(10, 0);
        DebugHelper.logDebug(logTag, "getGuideMode:" + guideMode);
        return guideMode;
    }

    public static boolean isGuideModeOn() {
        return getGuideMode() == 1;
    }

    public static int getEngineInt18() {
        return EngineApi.ApiProxy_getInteger(18, 0);
    }

    public static int getCurrentPart() {
        return EngineApi.RG_GetCurrentPart();
    }

    public static int getEngineInt17() {
        return EngineApi.ApiProxy_getInteger(17, 0);
    }

    /** The route distance up to the end of the current part (engine value 17). */
    public static int getRouteDistance() {
        return getEngineInt17();
    }

    public static int getPastDistance() {
        // Distance already driven, as the engine's guidance reports it.
        return EngineApi.RG_GetPastDist();
    }

    public static double getPartLength(GuideDetail guideDetail) {
        // Looks up the length of the part stored in the guide detail.
        return EngineApi.RG_GetPartLength(guideDetail.part);
    }

    public static boolean isOnRoad(int roadId) {
        int currentPart = getCurrentPart();
        RG_GUIDE_INFO guideInfo = new RG_GUIDE_INFO();
        // A fresh RG_GUIDE_INFO is filled for the current part on each call, and its road id is
        // compared with roadId.
        EngineApi.RG_GetGuideInfo(currentPart, guideInfo, false, true);
        boolean isOnRoad = guideInfo.kwt_RoadId == roadId;
        return isOnRoad;
    }

    public static boolean isFocusedRoad(int roadId) {
        // Same answer as isOnRoad.
        return isOnRoad(roadId);
    }

    public static void releaseMainRoute() {
        // Clears the shared instance in place, so references held elsewhere see the cleared route.
        getMainRoute().clear();
    }

    // --- Map display helpers ---

    /**
     * Approximate screen dots per centimetre.
     */
    public static float getDensityScale(Activity activity) {
        // The factor 0.390 is close to 1/2.54 and turns dots per inch into dots per centimetre;
        // for example, densityDpi 480 gives 187.2.
        return activity.getResources().getDisplayMetrics().densityDpi * 0.390f;
    }

    /**
     * com.tortafen.ui.navi.MapViewActivity becomes com/tortafen/ui/navi/MapViewActivity.
     * replace() takes a literal, not a regex.
     */
    public static String getMapViewPath() {
        // To get the full class name of the activity
        return MapViewActivity.class.getCanonicalName().replace(".", "/");
    }

    public static boolean isEngineReady() {
        boolean ready = false;
        try {
            // A nonzero result means the engine finished initialising.
            int initResult = EngineApi.UI_IsInitOK();
            ready = (initResult != 0);
        } catch (ExceptionInInitializerError | NoClassDefFoundError ignored) {
            // Engine classes failed to load
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any class-loading or runtime failure leaves ready false.
        return ready;
    }

    /**
     * Applies the user's stored route option for route index 0 to the engine.
     */
    public static void applyDefaultRouteOption(Context context) {
        // All three settings are read for route option 0, the same values startNavigation reads
        // when routeOption is 0.
        int vehicleType = SettingEngine.VehicleRouting.getVehicleTypeIndex(context, 0);
        int routeOption = SettingEngine.VehicleRouting.getRoutingMode(context, 0);
        boolean bAvoidCost = SettingEngine.VehicleRouting.isAvoidCostRoad(context, 0);

        int engineType = VehicleTable.convertToEngineType(new VehicleKey(vehicleType));
        boolean firePlanning = true;
        // The engine gets the inverse of bAvoidCost, the same way doRoutePlan passes it.
        EngineApi.UI_SetRoutePlanOption(0, engineType, routeOption, !bAvoidCost, firePlanning);
    }


    // ==================== EvvovoRoutePlanner ====================

    /**
     * Route planning that calls evvovo_api directly.
     */
    public static class EvvovoRoutePlanner {

        /**
         * Same flow as the outer destination path but calls evvovo_api directly. roadId is always
         * 0, the map zooms to the point instead of pausing centering, both auto start position and
         * auto reroute are on, and route index 0 is always used.
         */
        public static boolean navigateToPoint(Context context, TargetPoint targetPoint,
                                             String POIName, int vehicleType, int routeOption,
                                             boolean isAvoidCost, RoutePlanCallback callback) {

            int x = targetPoint.getX();
            int y = targetPoint.getY();
            int roadId = 0;

            // The search position is named with POIName, not with the target point's name.
            setSearchPos(x, y, POIName, "", roadId);
            POI_INFO poiInfo = new POI_INFO();
            // This result decides below whether guidance is cleared and the end position set.
            boolean bPassCheckPos = evvovo_api.SYS_GetSearchPos(poiInfo);

            // Only logged.
            int bEndResult = evvovo_api.UI_CheckEndPos();

            logEndResult(bEndResult, bPassCheckPos, false);
            stopGuide(bPassCheckPos);

            int routeIdx = 0;
            // The vehicle mark is set with state 0 before planning.
            int markState = 0;
            // 1st, set vehicle mark
            NaviEngine.EvvovoRoutePlanner.setVehicleMark(vehicleType, markState);

            // 2nd, do route plan
            boolean bAutoStartPos = true;
            boolean bAutoRouteSearchReplan = true;
            // The unqualified doRoutePlan resolves to EvvovoRoutePlanner.doRoutePlan, the nearest
            // enclosing method of that name, not NaviEngine.doRoutePlan.
            boolean bSuccess = doRoutePlan(routeIdx, new VehicleKey(vehicleType), routeOption, isAvoidCost, bAutoStartPos, bAutoRouteSearchReplan, callback);

            DebugHelper.logDebug(logTag, "-bSuccess:" + bSuccess);

            return bSuccess;
        }

        public static void setVehicleMark(int modelId, int state) {
            if (modelId >= 0 && state >= 0) {
                // Negative ids or states skip the lookup. A negative mark index from the table
                // also skips the engine call.
                int markIndex = VehicleTable.findByTypeIndex(new VehicleKey(modelId)).getEngineMark();

                if (markIndex >= 0) {
                    evvovo_api.MV3D_SetVehicleMark(markIndex, state);
                }
            }
        }

        private static void setSearchPos(int x, int y, String POIName, String tel, int roadId) {
            // Unlike the outer setSearchPosition, centring is not paused; the map zooms to the
            // point instead.
            evvovo_api.SYS_SetSearchPos(x, y, roadId, POIName, tel);
            byte moveMode = (byte) 2;
            boolean isMyPositionRotate = true;
            boolean isCallback = true;
            evvovo_api.UI_SetMapMoveMode(moveMode, isMyPositionRotate, isCallback);

            evvovo_api.MVR_SetZoom(x, y);
        }

        static void stopGuide(boolean bSearchPositionOk) {
            // Same steps as resetGuideState except that centring on the car is not paused.
            if (bSearchPositionOk) {
                evvovo_api.RG_GuideRemoveAll();
                byte moveMode = (byte) 2;
                boolean isMyPositionRotate = true;
                boolean isCallback = true;
                evvovo_api.UI_SetMapMoveMode(moveMode, isMyPositionRotate, isCallback);
                boolean isCancel = false;
                boolean bForceVoice = false;
                evvovo_api.UI_SetEndPos(isCancel, bForceVoice);
            }
        }

        /**
         * Runs UI_RoutePlan through evvovo_api and reports the result to the callback.
         */
        static boolean doRoutePlan(int routeIdx, VehicleKey vehicleKey, int routeOption, boolean bAvoidCost, boolean isAutoStartPos, boolean isAutoReroute, RoutePlanCallback routePlanCallback) {
            // Mirrors NaviEngine.doRoutePlan but goes through evvovo_api; logging and result
            // handling are shared with it.
            int vehicleValue = VehicleTable.convertToEngineType(vehicleKey);
            // Logging and result handling are shared with the outer class, so both paths report
            // errors the same way.
            logRoutePlan(routeIdx, vehicleKey, routeOption, bAvoidCost, isAutoStartPos, isAutoReroute, vehicleValue);

            WrapInt error = new WrapInt();
            // The index is selected before its options are set and before planning, as in the
            // outer path.
            evvovo_api.UI_SetRpIdx(routeIdx);
            evvovo_api.UI_SetRoutePlanOption(routeIdx, vehicleValue, routeOption, !bAvoidCost, true);
            evvovo_api.UI_RoutePlan(isAutoStartPos, isAutoReroute, true, 0, error, true);

            return handleRoutePlanResult(error, routePlanCallback);
        }
    }

    // ==================== MapDisplayHelper ====================

    /**
     * Map display helper for search result navigation.
     */
    public static class MapDisplayHelper {

        /**
         * Determines screen size class from pixel resolution.
         *
         * @return 1 (small), 2 (middle) or 3 (large)
         */
        public static int getScreenSizeClass(Display display) {
            Point size = new Point();

            // Display.getSize needs API level 13 or later; older releases use the width and height
            // getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(size);
            } else {
                size.x = display.getWidth();
                size.y = display.getHeight();
            }

            // Classes come from the pixel area. For example, 800×480 = 384000 is small (1), an
            // area up to 1024000 is middle (2), and anything larger is large (3).
            if (size.x * size.y <= 409920) {
                return 1;
            } else if (size.x * size.y <= 1000 * 1024) {
                return 2;
            } else {
                return 3;
            }
        }

        /**
         * Sets the search/navigate position from an NDB_RESULT POI object.
         */
        public static void navigateToSelection(PoiSearchResult poiObj) {
            // A null object or a null result does nothing.
            if (poiObj == null || poiObj.result == null) {
                return;
            }

            NDB_RESULT result = poiObj.result;

            // The two name parts are joined with no separator. String concatenation turns a null
            // part into the text null.
            String name = result.name1 + result.name2;
            // roadid_and_se fills the road-id slot of the search position.
            int type = result.roadid_and_se;

            navigateToXy(result.x, result.y, name, type);
        }

        public static void navigateToWgs(GeoPoint geoPoint, String name, int type) {
            // WGS84 longitude and latitude are converted to map coordinates first.
            Point mapPoint = EvvovoApi.convertWgs84LonLatToMap(geoPoint);
            navigateToXy(mapPoint.x, mapPoint.y, name, type);
        }

        public static void navigateToXy(int x, int y, String name, int type) {
            String tel = "";
            setSearchPosAndZoom(x, y, name, tel, type);
        }

        private static void setSearchPosAndZoom(int x, int y, String POIName, String tel, int POIType) {
            // POIType fills the road-id slot, the same argument position setSearchPosition uses.
            EngineApi.SYS_SetSearchPos(x, y, POIType, POIName, tel);
            byte moveMode = (byte) 2;
            boolean isMyPositionRotate = true;
            boolean isCallback = true;
            EngineApi.UI_SetMapMoveMode(moveMode, isMyPositionRotate, isCallback);

            // Set 'No Center' before move search point to map with Zoom-level
            EngineApi.SYS_PauseMoveCenter();
            EngineApi.MVR_SetZoom(x, y);
        }
    }

}
