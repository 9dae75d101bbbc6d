package com.tortafen.utility.camera;

import com.tortafen.navi.jni.EvvovoApi;

public class CameraAngleControl {

    /**
     * 0 and 1 are passed through, 4 maps to 0, and every other value does nothing.
     */
    public static void applyAngle(int cameraAngle, boolean moveCamera) {
        switch (cameraAngle) {
            case 0:
            case 1:
                EvvovoApi.ZoomFactor.SetCameraAngle(cameraAngle);
                break;
            case 4:
                EvvovoApi.ZoomFactor.SetCameraAngle(0);
                break;

            default:
                break;
        }
    }

    /**
     * Only 0 and 1 take effect; 4 is ignored here.
     */
    public static void applyAngle(int cameraAngle) {
        if (cameraAngle == 0 || cameraAngle == 1) {
            EvvovoApi.ZoomFactor.SetCameraAngle(cameraAngle);
        }
    }

    /** After a zoom button: the camera angle of the view mode (rotate state), bird view as standard. */
    public static void onZoom(int rotateState, boolean zoomIn) {
        applyAngle(rotateState, zoomIn);
    }

    /** After a pinch: only the standard and driver views set their angle. */
    public static void onPinch(int rotateState) {
        applyAngle(rotateState);
    }
}
