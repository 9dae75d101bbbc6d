package com.tortafen.navi;

import com.tortafen.NaviKing;
import com.tortafen.navi.callbacks.TmcLineSpeed;
import com.tortafen.ui.navi.NaviPaint;

/**
 * The probe-speed upload thread under the name the legacy navigation uses; it runs on the host
 * screen's context.
 */
public class UploadTMCThread extends UploadTmcThread {
    public UploadTMCThread() {
        super(NaviKing.getInstance());
    }

    /**
     * Queues the road the legacy guidance just left: its length on the legacy route over the time
     * spent on it. A road that is not on the route, or no time spent, records nothing.
     */
    public void InsertRoadSpeed(NaviPaint.NowRoadInfo road) {
        RoadState state = new RoadState();
        state.roadId = road.RoadID;
        state.enterTime = road.EnterTick;
        state.exitTime = road.LeaveTick;
        state.timestamp = road.EnterGPSTime;
        for (Path path : NaviKing.pathManager.getRoutingPath()) {
            for (PathID_Speed part : path.roadsInfo.aryID_SpeedLimit) {
                if (part.getUID() == road.RoadID) {
                    state.distance += part.nDistance;
                }
            }
        }
        if (state.distance <= 0 || state.exitTime <= state.enterTime) {
            return;
        }
        TmcLineSpeed line = TmcUploadHelper.buildLineInfo(state, 0, -1);
        if (line.speed <= 150) {
            queueLineSpeed(line);
        }
    }
}
