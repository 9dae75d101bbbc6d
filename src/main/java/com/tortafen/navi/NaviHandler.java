package com.tortafen.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tortafen.NaviKing;

import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.geo.DriveDistanceCalculator;

public class NaviHandler extends Handler {
    final String logTag;

    /** Set when the legacy engine's last route plan failed; the legacy navigation reads and clears it. */
    public static boolean bRoutingFailed;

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
        // The distance driven so far is banked and, while the route is replanned, estimated from
        // the speed; onReRouteDone adds the estimate.
        DriveDistanceCalculator.accumulateCount();
        DriveDistanceCalculator.startCountDown();
    }

    void onReRouteDone(){
        DebugHelper.logDebug(logTag, "CallBackFunction ENGINE_CALLBACK_RE_ROUTE_DONE");
        DriveDistanceCalculator.stopCountDown();
    }

    /** Shows a short debug text on the main thread, over the host screen. */
    public static void showTextOnUiThread(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = NaviKing.getInstance();
                if (context != null) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void onTouchDownEnd(){
        DebugHelper.logDebug(logTag,"CallBackFunction ENGINE_CALLBACK_TOUCH_DOWN_END");

        NaviEngine.releaseMainRoute();
    }
}
