/*
 * Plans a route in the background using the avoidance index from AvoidanceManager, then passes the
 * result and itself to NaviEngine once finished. Its onRouteSucceeded replaces the base version,
 * so no vehicle mark or route alert is shown from here.
 */
package com.tortafen.navi;

import android.app.Activity;

import kr.co.evvovo.engine.wrap.WrapInt;

public class RoutePlanTask extends BaseRoutingPlanTask {

    boolean clearAvoidance;

    public RoutePlanTask(Activity activity) {
        super(activity);
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (params != null && params.length > 0) {
            // An optional first argument, which must be a Boolean, sets clearAvoidance; when set,
            // a successful route starts the guide demo.
            clearAvoidance = (Boolean) params[0];
        }
        return planRoute();
    }

    WrapInt planRoute() {
        boolean p2Value = NaviEngine.isStartPosUnset();
        NaviEngine.getGuideMode();
        int index = AvoidanceManager.getAvoidanceType();
        return NaviEngine.routePlanWithIndex(index, p2Value, this);
    }

    @Override
    public void onRouteSucceeded() {
        if (clearAvoidance) {
            NaviEngine.runGuideDemo();
        }
        SettingEngine.enableMapViewFlag();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        NaviEngine.handleRoutePlanResult((WrapInt) result, this);
    }
}
