/*
 * Static helpers through which the engine service drives the native navigation engine in
 * evvovo_api. initEngine sets resolution, pixel density and engine paths, initializes
 * text-to-speech and then the engine itself. Only when the engine reports a zero result does it
 * set auto-zoom, reset route points and register the callback class. Other helpers replay stored
 * avoidances, build the house number string for the current map position, put a service in the
 * foreground, end the current process and turn route event codes into log labels.
 */
package com.tortafen.service;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.NaviEngine;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NotificationHelper;

import kr.co.evvovo.engine.ApiProxy;
import kr.co.evvovo.engine.evvovo_api;
import kr.co.evvovo.engine.evvovo_listener;
import kr.co.evvovo.engine.struct.BOUND_BOX;
import kr.co.evvovo.engine.wrap.WrapString;

public class EngineHelper {
    /**
     * Logs the process id and thread id, showing which process and thread handled a call.
     */
    static void logRemoteCall(String callbackName) {
        Log.i("EngineHelper", "Remote_" + callbackName + ","
                + "pid:" + android.os.Process.myPid() + ","
                + "Threadid:" + Thread.currentThread().getId());
    }

    static int initEngine(Context context, evvovo_listener engineListener, int resolution, float pixelPerCm, int width,
                          int height) {
        DebugHelper.logDebug(NaviKing.TAG, "EngineHelper,initEngine,resolution:" + resolution);
        // Resolution, pixel density and paths are applied before UI_InitializeAll, which is given
        // the listener and the screen size.
        evvovo_api.SYS_SetResolution(resolution);
        evvovo_api.MV3D_SetPixelPerCentimeter(pixelPerCm);
        evvovo_api.setEnginePath(DataDirectoryHelper.getNaviEnginePath(context),
                DataDirectoryHelper.getAppFilesPath(context));

        TtsEngine.initialize(context);

        int initResult = evvovo_api.UI_InitializeAll(context, engineListener, width, height);

        // Zero means success. Any other value skips the follow-up setup and is returned unchanged
        // for the caller to test.
        boolean engineInitialized = (initResult == 0);
        if (engineInitialized) {
            String mapViewsClass = NaviEngine.getMapViewPath();
            logRemoteCall("initEngine");
            evvovo_api.SYS_SetAutoZoom(0);
            evvovo_api.SYS_ResetRPPos(2, true);
            evvovo_api.SYS_ResetRPPos(1, true);
            evvovo_api.SYS_ResetRPPos(0, true);
            evvovo_api.SetCallbackClass(mapViewsClass);
        }
        return initResult;
    }

    static void applyAvoidances() {
        // Replays the three stored avoidance lists held in evvovo_api on the route planner: road
        // ids, node positions as x and y, and areas as bounding boxes. Empty lists send nothing.
        for (int i = 0; i < evvovo_api.mAvoid_Road_Id.size(); i++) {
            evvovo_api.RP_AddAvoidanceWithRoadId(evvovo_api.mAvoid_Road_Id.get(i));
        }
        for (int i = 0; i < evvovo_api.mAvoid_Position.size(); i++) {
            evvovo_api.RP_AddAvoidanceWithNodePosition(evvovo_api.mAvoid_Position.get(i).x,
                    evvovo_api.mAvoid_Position.get(i).y);
        }
        for (int i = 0; i < evvovo_api.mAvoid_Area.size(); i++) {
            BOUND_BOX boundBox = evvovo_api.mAvoid_Area.get(i);
            evvovo_api.RP_AddAvoidanceWithArea(boundBox.xmin, boundBox.ymin, boundBox.xmax, boundBox.ymax);
        }
    }

    static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * A positive result means a house number was found. The prefix from ApiProxy.getString(2, "")
     * is always included: with a result of 1 the method returns the prefix plus the number, and
     * with 0 the prefix alone.
     */
    static String getHouseNumberString() {
        WrapString soddiString = new WrapString();
        WrapString houseNumberString = new WrapString();
        int result = evvovo_api.SYS_GetHouseNumber_CurrMMPos(soddiString,
                houseNumberString);
        String houseNumberPrefix = ApiProxy.getString(2, "");
        return (result > 0 ? houseNumberPrefix + houseNumberString.value
                : houseNumberPrefix);
    }

    static void startForegroundNotification(Service service) {
        // Notification id 255, with a notification built from the app name and a resume hint
        // string.
        service.startForeground(255, NotificationHelper.buildNotification(service.getApplicationContext(),
                com.tortafen.naviking.std.R.string.app_name, R.string.notifycation_click_to_resume));
    }

    /**
     * Codes 1 to 9 map to a fixed label; any other code returns an empty string.
     */
    static String getCallbackName(int routeEvent) {
        String callbackString = "";
        switch (routeEvent) {
            case 1:
                callbackString = "CallbackFunction:ENGINE_CALLBACK_ROUTE_DELETE";
                break;
            case 2:
                callbackString = "CallbackFunction:ENGINE_CALLBACK_ROUTE_START";
                break;
            case 3:
                callbackString = "CallbackFunction:ENGINE_CALLBACK_ROUTE_END";
                break;
            case 4:
                callbackString = "CallbackFunction:ENGINE_CALLBACK_RE_ROUTE_START";
                break;
            case 5:
                callbackString = "CallbackFunction:ENGINE_CALLBACK_RE_ROUTE_DONE";
                break;
            case 6:
                callbackString = "CallbackFunction:ENGINE_CALLBACK_SIMULATION_START";
                break;
            case 7:
                callbackString = "CallbackFunction:ENGINE_CALLBACK_SIMULATION_END";
                break;
            case 8:
                callbackString = "ENGINE_CALLBACK_TOUCH_DOWN_END";
                break;
            case 9:
                callbackString = "CallbackFunction:ENGINE_CALLBACK_TOUCH_DOWN_VIA";
                break;
        }
        return callbackString;
    }
}
