/*
 * Holds the latest recognition result in a static field, which clearResult sets to null.
 */
package com.tortafen.vr.recog;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

public class AsrResultHolder {
    public static AsrRecogResult result;

    public static void clearResult() {
        result = null;
    }
}
