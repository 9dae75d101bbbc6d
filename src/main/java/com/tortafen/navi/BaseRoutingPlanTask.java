/*
 * Abstract base for route calculation that runs as an AsyncTask and also serves as the
 * RoutePlanCallback the engine reports to. Before the work it shows a progress dialog and fixes
 * the screen orientation; afterwards it dismisses the dialog and releases the orientation. The
 * activity is held weakly, and every step first checks that it still exists and otherwise does
 * nothing. On success it sets the vehicle mark and then shows the route alert or opens the route
 * screen. On failure it reports, shows an error dialog, and may cancel the route and clear
 * targets, as decided by hooks that subclasses override.
 */
package com.tortafen.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.navi.RouteActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.tortafen.utility.prefs.AirwavesAdManager;
import com.tortafen.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;

public abstract class BaseRoutingPlanTask extends AsyncTask<Object, Object, Object> implements RoutePlanCallback {

    /**
     * Set at construction, from the engine or by the caller; on success it selects between the
     * in-place route alert and starting the route screen.
     */
    private boolean engineAble;

    protected WeakReference<Activity> activityRef;

    private AlertDialog m_dialogProgress;

    public BaseRoutingPlanTask(Activity activity) {
        // A weak reference lets a destroyed activity be collected while the task is still running;
        // isActivityGone detects that case.
        activityRef = new WeakReference<>(activity);
        engineAble = EngineApi.RG_IsAble();
    }

    public BaseRoutingPlanTask(Activity activity, boolean engineAble) {
        activityRef = new WeakReference<>(activity);
        this.engineAble = engineAble;
    }

    public boolean isActivityGone() {
        return activityRef == null || activityRef.get() == null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With no activity no dialog is created, so m_dialogProgress stays null and the later
        // dismissDialog does nothing.
        if (isActivityGone()) {
            return;
        }
        Activity activity = activityRef.get();
        showProgressDialog(activity);
        // Keep the current orientation while routing, except on these Sony devices
        if (isSonyDevice()) {
            return;
        }
        // Fixes the orientation to the value derived from the current rotation; onPostExecute sets
        // it back to unspecified.
        activity.setRequestedOrientation(AppUtils.getRotationOrientation(activity));
    }

    private boolean isSonyDevice() {
        return NaviTypeHelper.matchesDevice("SGP521", "sony") ||
                NaviTypeHelper.matchesDevice("SGP311", "sony");
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (isActivityGone()) {
            return;
        }
        Activity activity = activityRef.get();
        // The dialog is closed before the orientation is released; both steps are skipped when the
        // activity is gone.
        dismissDialog();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onRouteSucceeded() {
        if (isActivityGone()) {
            return;
        }
        final Activity activity = activityRef.get();
        // UI work is posted with runOnUiThread so this callback can run from any thread.
        activity.runOnUiThread(() -> {
            // The vehicle mark follows the index the engine reports for the planned route.
            applyVehicleMark(activity, EngineApi.RG_GetIndex());
            boolean rerouting = isRerouting();
            if (engineAble) {
                RouteActivity.showRouteAlert((BaseActivity) activity, rerouting,
                        IndexHolder.getIndex(), RouteActivity.dismissListener);
            } else {
                activity.startActivity(RouteActivity.createIntent(activity, rerouting));
            }
        });
    }

    @Override
    public void onRouteFailed(RoutePlanError routePlanError) {
        if (isActivityGone()) {
            return;
        }
        Activity activity = activityRef.get();
        // The hooks are read here, before anything is posted, so each subclass decides per task
        // whether to cancel the route and clear targets.
        boolean shouldStop = shouldStopRoute();
        boolean clearTarget = shouldClearTarget();
        DialogInterface.OnClickListener clickListener = getClickListener();

        // Only failures of a first plan are uploaded; reroute failures are not.
        if (!isRerouting()) {
            NaviKingTrackingUploader.TrackingUploads.uploadStartAndDestRouteFail2(activity, routePlanError);
        }
        applyRouteStateWithDialog(activity, routePlanError, clearTarget, shouldStop, clickListener);
    }

    public static void applyRouteStateWithDialog(Activity activity, RoutePlanError routePlanError,
                                                 boolean clearTarget, boolean stopRoute,
                                                 DialogInterface.OnClickListener clickListener) {
        applyRouteState(activity, routePlanError, clearTarget, stopRoute, clickListener, true);
    }

    /**
     * On the UI thread, the steps run in this order: optional error dialog, route cancel, then
     * clearing both the main and the temporary route. With showDialog false only the state changes
     * apply. The default getClickListener supplies null as clickListener.
     */
    public static void applyRouteState(Activity activity, RoutePlanError routePlanError,
                                       boolean clearTarget, boolean stopRoute,
                                       DialogInterface.OnClickListener clickListener,
                                       boolean showDialog) {
        activity.runOnUiThread(() -> {
            DebugLog.logDebug("BaseRoutingPlanTask", "ClearTarget:" +
                    clearTarget + ",StopRoute:" + stopRoute);
            if (showDialog) {
                DialogUtils.createMessageDialog(activity,
                        routePlanError.getErrorMessage(activity),
                        routePlanError.describeError(activity), clickListener).show();
            }
            if (stopRoute) {
                NaviEngine.cancelRoute();
            }

            if (clearTarget) {
                NaviEngine.getMainRoute().clear();
                NaviEngine.getTempRoute().clear();
            }
        });
    }

    private void showProgressDialog(Activity activity) {
        m_dialogProgress = createProgressDialog(activity);
    }

    /**
     * With ads enabled a custom dialog is shown; otherwise a non-cancelable ProgressDialog with
     * the calculation title and wait message.
     */
    private AlertDialog createProgressDialog(Activity activity) {
        if (AirwavesAdManager.isAdEnabled(activity)) {
            return CustomProgressDialog.Starter.show(activity, true);
        }
        return ProgressDialog.show(activity,
                activity.getString(R.string.ui_dialog_body_msg_navi_route_calculation),
                activity.getString(R.string.ui_dialog_body_msg_wait), false, false);
    }

    /**
     * Dismissing can throw IllegalArgumentException when the dialog's window is no longer
     * attached; that and any other exception are logged, so finishing the task does not end with a
     * crash from this method.
     */
    private void dismissDialog() {
        try {
            if (m_dialogProgress != null && m_dialogProgress.isShowing()) {
                try {
                    m_dialogProgress.dismiss();
                } catch (IllegalArgumentException e) {
                    Log.e("BaseRoutingPlanTask", "IllegalArgumentException", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the stored mark pair for the engine index, derives the type index for that pair,
     * and passes both to the vehicle API.
     */
    private void applyVehicleMark(final Context context, int index) {
        final int vehicleMarkIndex = index;
        final int vehicleMarkPair = NaviSettings.VehicleMark.getVehicleMarkPair(context, vehicleMarkIndex);
        final VehicleKey vehicleKey = new VehicleKey(vehicleMarkPair);
        final int type = NaviSettings.VehicleMark.getVehicleMarkIndex(context, vehicleKey);
        Log.d("BaseRoutingPlanTask", "BaseRoutingPlanTask:" + vehicleMarkIndex + ",vehicleType:" + vehicleKey.getTypeIndex());
        EvvovoApi.VehicleApi.setVehicleMark(vehicleMarkPair, type);
    }

    public boolean isEngineAvailable() {
        return engineAble;
    }

    /**
     * Default hooks: no click handler, cancel the route and clear targets on failure, and treat
     * the task as a first plan rather than a reroute.
     */
    public DialogInterface.OnClickListener getClickListener() {
        return null;
    }

    protected boolean shouldClearTarget() {
        return true;
    }

    protected boolean shouldStopRoute() {
        return true;
    }

    protected boolean isRerouting() {
        return false;
    }
}
