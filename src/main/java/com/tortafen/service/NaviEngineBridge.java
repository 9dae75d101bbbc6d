/*
 * Exposes navigation functions to a remote client through one lazily created
 * SoftMobileEngine.Stub, whose methods forward either to the static helpers below or to the
 * EngineService they were created with. Route requests first pass an authorisation check and an
 * installation check. The planner then runs on a new thread and reports back through the client's
 * RoutePlanCallback. Remaining time, distance and arrival text are read fresh from the engine on
 * every call, while drive distance is tracked by DriveDistanceCalculator. startGuidance
 * initialises the engine and then sets up and starts the update timer.
 */
package com.tortafen.service;

import android.content.Context;
import android.location.Location;
import android.os.RemoteException;

import com.tortafen.NaviKing;
import com.tortafen.model.TargetPoint;
import com.tortafen.guidance.RemainDisplay;
import com.tortafen.navi.NaviEngine;
import com.tortafen.navi.RoutePlanError;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.auther.SoftMobileHelper;
import com.tortafen.utility.geo.DriveDistanceCalculator;

import kr.co.evvovo.engine.evvovo_api;
import kr.co.evvovo.engine.struct.RG_REMAIN_INFO;
import kr.co.evvovo.engine.wrap.WrapString;

public class NaviEngineBridge {

    /**
     * Shared by every caller: it is created once by createEngineCallback and then kept for the
     * life of the class.
     */
    private static SoftMobileEngine.Stub engineCallback;

    /**
     * Returns the cached stub when one exists, so an EngineService passed on a later call is
     * ignored and the stub keeps using the one from the first call.
     */
    protected static SoftMobileEngine.Stub createEngineCallback(final EngineService engineService) {
        if (NaviEngineBridge.engineCallback != null) {
            return NaviEngineBridge.engineCallback;
        }

        NaviEngineBridge.engineCallback = new SoftMobileEngine.Stub() {
            // getStatus, getProgress, getErrorCode and getRouteState return fixed numbers and do
            // not query the engine.
            @Override
            public int getStatus() {
                return 0;
            }

            @Override
            public int getProgress() {
                return 1;
            }

            @Override
            public int getErrorCode() {
                return 4;
            }

            @Override
            public int getRouteState() {
                return 5;
            }

            // Car route: the session id is passed on as the target's address. The plan result
            // comes back later through routePlanCallback; the returned boolean only says whether
            // planning was started.
            @Override
            public boolean planRouteAdvanced(String sessionId, float targetX, float targetY, int route, boolean search, WrapString wrapString, RoutePlanCallback routePlanCallback) {
                DebugLog.logDebug(NaviKing.TAG, "naviToByCar");
                return startRouteByCar(engineService.getApplicationContext(), sessionId, targetX, targetY, route, search, wrapString, routePlanCallback);
            }

            @Override
            public boolean planRoute(String sessionId, float targetX, float targetY, int course, WrapString wrapString, RoutePlanCallback routePlanCallback) {
                return startRouteByFoot(engineService.getApplicationContext(), sessionId, targetX, targetY, course, wrapString, routePlanCallback);
            }

            // Returns the engine's formatted remaining time, or "Error" if reading it throws a
            // NullPointerException.
            @Override
            public String getEngineVersion() {
                DebugLog.logDebug(NaviKing.TAG, "getRemainingTime");
                return getRemainingTime(engineService.getApplicationContext());
            }

            // Returns the engine's formatted remaining distance, with the same "Error" fallback.
            @Override
            public String getEngineId() {
                DebugLog.logDebug(NaviKing.TAG, "getRemainingDistance");
                return getRemainingDistance(engineService.getApplicationContext());
            }

            // Returns the formatted arrival text built from the engine's remain info.
            @Override
            public String getDeviceId() {
                return getRouteInfo(engineService.getApplicationContext());
            }

            // Returns the accumulated drive distance as text from DriveDistanceCalculator.
            @Override
            public String getSessionId() {
                DebugLog.logDebug(NaviKing.TAG, "getAccumulatedMeter");
                return getAccumulatedMeter(engineService.getApplicationContext());
            }

            // Starts or stops drive distance accumulation and always reports true.
            @Override
            public boolean setGuidanceEnabled(boolean enabled) {
                DebugLog.logDebug(NaviKing.TAG, "setCalculatorDriveDistance");
                return setDriveDistanceCalc(engineService.getApplicationContext(), enabled);
            }

            // Resets the accumulated drive distance and always returns true.
            @Override
            public boolean isRouteActive() {
                return resetDriveDistanceCalc(engineService.getApplicationContext());
            }

            @Override
            public boolean isEngineRunning() {
                DebugLog.logDebug(NaviKing.TAG, "hasInit:" + EngineService.isEngineInitialized());
                return EngineService.isEngineInitialized();
            }

            // Only clears EngineUpdateTimer's busy flag.
            @Override
            public void stop() {
                EngineUpdateTimer.setBusy(false);
            }

            @Override
            public void cancelGuidance() {
            }

            @Override
            public void resumeGuidance() {
                DebugLog.logDebug(NaviKing.TAG, "sendSoftMobileCallback(close)");
                engineService.notifyCommandCallback();
            }

            // A null location is dropped before it reaches the engine.
            @Override
            public void setLocation(Location location) {
                DebugLog.logDebug(NaviKing.TAG, "GPS_Android_SetInfo");
                if (location == null) {
                    return;
                }
                engineService.sendLocationToEngine(location);
            }

            // A route state of -1 means nothing is recorded, so the method returns. Otherwise the
            // value is used as a process id, that process is killed and the state is reset.
            @Override
            public void pauseGuidance() {
                int pid = engineService.getRouteState();
                if (engineService.getRouteState() == -1)
                    return;
                android.os.Process.killProcess(pid);
                engineService.resetRouteState();
            }

            // Clears the timer's callback rather than starting anything.
            @Override
            public void start() {
                DebugLog.logDebug(NaviKing.TAG, "clearHandler");
                EngineUpdateTimer.clearCallback();
            }

            // Steps run in this order: the engine is initialised with the map size, resolution
            // index and frame rate, and only then is the timer given the client callback, built
            // and started.
            @Override
            public void startGuidance(int mapWidth, int mapHeight, int displayResolutionId, float fps, UpdateTimerCallback callback) {
                DebugLog.logDebug(NaviKing.TAG, "SoftApp init setTimerHandler,w=" + mapWidth + "," + mapHeight + ",resolutionIndex:" + displayResolutionId);

                engineService.initEngine(mapWidth, mapHeight, displayResolutionId, fps);
                EngineUpdateTimer.setCallback(callback);
                EngineUpdateTimer.createTimerTask();
                EngineUpdateTimer.startTimer();
            }
        };

        return NaviEngineBridge.engineCallback;
    }

    /**
     * True once createEngineCallback has run at least once.
     */
    protected static boolean isCallbackCreated() {
        return NaviEngineBridge.engineCallback != null;
    }

    public static int getAuthState(Context ctx) {
        return SoftMobileHelper.checkAuthStatus(ctx);
    }

    /**
     * Runs the planner off the calling thread and returns at once. The two callers below pass
     * vehicleType 0 for car and 2 for foot. Example: search true with courseConfig 3 plans with
     * option 0, while search false plans with option 3.
     */
    protected static void startRouteThread(final Context context, final String address, float targetX, float targetY, final int vehicleType, final int courseConfig, final boolean search, final RoutePlanCallback callback) {
        final TargetPoint target = new TargetPoint(targetX, targetY, address);
        // searching near the route always uses route option 0
        final int routeOption = search ? 0 : courseConfig;

        new Thread(new Runnable() {
            @Override
            public void run() {
                NaviEngine.EvvovoRoutePlanner.navigateToPoint(context, target, address, vehicleType, routeOption, search,
                        new com.tortafen.navi.RoutePlanCallback() {
                            @Override
                            public void onRouteSucceeded() {
                                // A RemoteException from the client call is printed and swallowed
                                // so it does not end the planner thread; a null callback simply
                                // gets no report.
                                try {
                                    if (callback != null) {
                                        callback.onRouteFinished();
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRouteFailed(RoutePlanError planError) {
                                try {
                                    if (callback != null) {
                                        // Failure is reported through onRouteProgress carrying the
                                        // planner's error code, not through a separate failure
                                        // method.
                                        callback.onRouteProgress(planError.getErrorCode());
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }).start();
    }

    protected static boolean startRouteByCar(
            Context ctx,
            String address,
            float targetX,
            float targetY,
            int course,
            boolean search_near_route,
            WrapString msg,
            RoutePlanCallback callback) {

        // An auth failure is the only case that fills msg with a readable error, so msg must be
        // non-null then. When neither SoftMobile build is installed, the call returns false and
        // leaves msg unchanged.
        int authResult = getAuthState(ctx);
        if (!SoftMobileHelper.isAuthSuccess(authResult)) {
            msg.value = SoftMobileHelper.getErrorMessage(ctx, authResult);
            return false;
        }

        if (!SoftMobileHelper.isSoftMobileInstalled(ctx) && !SoftMobileHelper.isSoftMobileTestInstalled(ctx)) {
            return false;
        }

        // Vehicle type 0 marks a car route. search_near_route is forwarded and forces route option
        // 0 inside startRouteThread.
        startRouteThread(ctx, address, targetX, targetY, 0, course, search_near_route, callback);
        return true;
    }

    protected static boolean startRouteByFoot(Context ctx, String address, float targetX, float targetY, int course, WrapString msg, RoutePlanCallback callback) {

        int authResult = getAuthState(ctx);
        if (!SoftMobileHelper.isAuthSuccess(authResult)) {
            msg.value = SoftMobileHelper.getErrorMessage(ctx, authResult);
            return false;
        }

        if (!SoftMobileHelper.isSoftMobileInstalled(ctx) && !SoftMobileHelper.isSoftMobileTestInstalled(ctx)) {
            return false;
        }

        // Vehicle type 2 marks a walking route, and near-route search is always off.
        startRouteThread(ctx, address, targetX, targetY, 2, course, false, callback);
        return true;
    }

    protected static String getRemainingTime(Context ctx) {
        try {
            // A fresh struct is filled by the engine on each call, so every reading reflects the
            // current guidance state. A NullPointerException from the engine or the formatter
            // turns into the literal "Error".
            RG_REMAIN_INFO remain_info = new RG_REMAIN_INFO();
            evvovo_api.RG_GetRemainInfo(remain_info);
            return RemainDisplay.formatRemainTime(remain_info);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return "Error";
    }

    protected static String getRemainingDistance(Context ctx) {
        try {
            // Same pattern as getRemainingTime, but formatted as a distance.
            RG_REMAIN_INFO remain_info = new RG_REMAIN_INFO();
            evvovo_api.RG_GetRemainInfo(remain_info);
            return RemainDisplay.formatDistance(remain_info);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return "Error";
    }

    protected static String getRouteInfo(Context ctx) {
        try {
            // Same pattern again, formatted as the arrival text.
            RG_REMAIN_INFO remain_info = new RG_REMAIN_INFO();
            evvovo_api.RG_GetRemainInfo(remain_info);
            return RemainDisplay.formatEta(remain_info);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return "Error";
    }


    protected static String getAccumulatedMeter(Context ctx) {
        String drive_meter = DriveDistanceCalculator.getAccumulatedMeterText();
        return drive_meter;
    }

    protected static boolean setDriveDistanceCalc(Context ctx, boolean enabled) {
        if (enabled) {
            DriveDistanceCalculator.start();
        } else {
            DriveDistanceCalculator.stop();
        }

        return true;
    }

    protected static boolean resetDriveDistanceCalc(Context ctx) {
        DriveDistanceCalculator.reset();
        return true;
    }
}
