/*
 * Drives the two speed-camera alert widgets from the engine's current camera distance, type and
 * limit, which both methods read fresh on each call. updateTimer shows the distance and alternates
 * between the limit and a camera icon. refresh shows a large limit alert when the current value
 * exceeds a type 67 or 30 camera's limit by more than 10. alertStep is the only state kept between
 * calls.
 */
package com.tortafen.utility.geo;

import android.view.View;

import com.tortafen.config.DebugFlags;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.widget.LargeSpeedAlertView;
import com.tortafen.ui.widget.SpeedAlertView;

import java.util.Locale;

public class SpeedCameraAlertHelper {

    static int alertStep;

    public static void updateTimer(SpeedAlertView speedView, int animationFrame) {

        int distance = EngineApi.UI_GetDisplayCPF_Dist();
        int type = EngineApi.UI_GetDisplayCPF_Type();
        int limit = EngineApi.UI_GetDisplayCPF_Limit();

        boolean shouldDisplay = (distance > 0) && isAnyCameraViewEnabled();

        if (DebugFlags.RELEASE_BUILD) {
            shouldDisplay = true;
            distance = 300;
            type = 30;
            limit = 180;
        }

        if (shouldDisplay) {

            speedView.setVisibility(View.VISIBLE);

            String limitText = limit + "";

            int iconId = getCameraIconRes(type);

            // A distance of 1500 gives "1.5km" and 999 gives "999m"; the Taiwan locale fixes the
            // decimal point.
            String distanceText = (distance >= 1000) ? String.format(Locale.TAIWAN, "%.1fkm", distance / 1000.0f) : distance + "m";

            speedView.setSpeedText(distanceText);

            // Alternate between the limit text and the camera icon
            int frame = (animationFrame != 0) ? animationFrame % 4 : 0;

            // Over a period of four frames, frames 0 and 1 show the limit and frames 2 and 3 the
            // icon, so frame 6 maps to 2 and shows the icon. A limit of 0 always shows the icon.
            if (frame < 2 && limit != 0)
                speedView.showWarning(limitText);
            else
                speedView.showSpeed(iconId);

            speedView.invalidate();
        } else {
            speedView.setVisibility(View.GONE);
        }
    }

    private static boolean isAnyCameraViewEnabled() {
        return SettingEngine.CameraView.isCameraFixedView() || SettingEngine.CameraView.isCameraMobileView() || SettingEngine.CameraView.isCameraRedLightView() || SettingEngine.CameraView.isCameraSectionView() || SettingEngine.CameraView.isCameraDistanceView();
    }

    public static void refresh(LargeSpeedAlertView view) {

        int distance = EngineApi.UI_GetDisplayCPF_Dist();
        int type = EngineApi.UI_GetDisplayCPF_Type();
        int limit = EngineApi.UI_GetDisplayCPF_Limit();
        int current = EngineApi.ApiProxy_getInteger(4, 0);

        boolean hasCameraView = SettingEngine.CameraView.isCameraFixedView() || SettingEngine.CameraView.isCameraMobileView();
        boolean shouldDisplay = (distance > 0) && hasCameraView;
        // Types 67 and 30 are the ones getCameraIconRes maps to the fixed and crossline icons.
        boolean isAlert = (type == 67) || (type == 30);

        // A limit of 100 needs a current value of at least 111. Because alertStep must be 0, the
        // call after a shown alert always hides the view: the step goes from 1 to 2 and wraps to
        // 0, and the next call may show the alert again.
        shouldDisplay = shouldDisplay && isAlert && (current > (limit + 10)) && (alertStep == 0);

        if (shouldDisplay) {
            alertStep++;
            LargeSpeedAlertView.Blinker.toggle(view);
            view.setSpeedText(String.valueOf(limit));
        } else {
            if (alertStep > 0)
                alertStep++;
            if (alertStep >= 2)
                alertStep = 0;

            view.setVisibility(View.GONE);
        }

    }


    private static int getCameraIconRes(int cameraType) {
        // Any type other than the four listed gets the cop icon.
        int iconRes = R.drawable.camera_type_cop;

        switch (cameraType) {
            case 67:
                iconRes = R.drawable.camera_type_fixed;
                break;
            case 22:
                iconRes = R.drawable.camera_type_interval;
                break;
            case 71:
                iconRes = R.drawable.camera_type_tooclose;
                break;
            case 30:
                iconRes = R.drawable.camera_type_crossline;
                break;
        }

        return iconRes;
    }
}
