/*
 * Pairs a mode with a mark ID; resolveMarkId returns the fixed ID 101 only when mode is 0 and the
 * mark ID is 3, and otherwise returns the mark ID unchanged.
 */
package com.tortafen.navi.callbacks;

public class VehicleMark {
    private int mode;
    private int markId;
    private final int fixedMarkId = 101;

    public VehicleMark(int mode, int markId) {
        this.mode = mode;
        this.markId = markId;
    }

    private boolean isModeZero() {
        return mode == 0;
    }

    private boolean isMarkIdThree() {
        return markId == 3;
    }

    public int resolveMarkId() {
        if (isModeZero() && isMarkIdThree()) {
            return fixedMarkId;
        }

        return markId;
    }
}
