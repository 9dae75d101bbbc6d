/*
 * Computes a vertical offset from a gravity pixel position and the real display height, with fixed
 * defaults when gravity is 0.
 */
package com.tortafen.ui.navi;

import android.app.Activity;

import com.tortafen.utility.AppUtils;

class NaviOffsetCalc {

    private static final float DEFAULT_LEVEL2 = -0.5f;
    private static final float DEFAULT_OTHERS = -.4f;

    static float getVerticalOffset(Activity host, boolean isHighResolution, int gravity) {
        if (gravity == 0) {
            return isHighResolution ?
                    DEFAULT_LEVEL2 :
                    DEFAULT_OTHERS;
        }

        float target;
        float margin;
        if (isHighResolution) {
            target = 1.0f;
            margin = 0.035f;
        } else {
            target = 0.97f;
            margin = 0.025f;
        }

        // Despite its name, this holds half the real display height.
        float screenHeight = (float) AppUtils.getRealDisplaySize(host).y / 2;
        // Example, high resolution with a 1920-pixel display: half is 960, and gravity 480 gives
        // (0.5 - 1) * 1.0 + 0.035 = -0.465. A gravity at exactly half the height gives just the
        // margin.
        return (((float) gravity) / screenHeight - 1.0f) * target + margin;
    }
}
