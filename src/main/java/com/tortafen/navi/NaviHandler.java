package com.tortafen.navi;

import android.os.Handler;
import android.os.Message;

import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.geo.DriveDistanceCalculator;

public class NaviHandler extends Handler {
    final String logTag;

    public NaviHandler() {
        logTag = "NaviHandler";
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 8, 4 and 5 are the touch-down-end, reroute-start and reroute-done callbacks named
        // in the logs; any other code reaches only the base handler.
        switch(msg.what) {
            case 8:
                onTouchDownEnd();
                break;
            case 4:
                onReRouteStart();
                break;
            case 5: {
                onReRouteDone();
                break;
            }
        }

        super.handleMessage(msg);
    }

    void onReRouteStart(){
        DebugHelper.logDebug(logTag, "CallBackFunction ENGINE_CALLBACK_RE_ROUTE_START");
        // Distance tracking is paused during the reroute, and onReRouteDone resumes it.
        DriveDistanceCalculator.pause();
        DriveDistanceCalculator.markRerouteStarted();
    }

    void onReRouteDone(){
        DebugHelper.logDebug(logTag, "CallBackFunction ENGINE_CALLBACK_RE_ROUTE_DONE");
        DriveDistanceCalculator.resume();
    }

    void onTouchDownEnd(){
        DebugHelper.logDebug(logTag,"CallBackFunction ENGINE_CALLBACK_TOUCH_DOWN_END");

        NaviEngine.releaseMainRoute();
    }
}
