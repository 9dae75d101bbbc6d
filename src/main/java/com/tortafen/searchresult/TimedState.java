/*
 * Holds a label, an integer state set to 303 or 304 by setEnabled, and a timestamp that stays -1
 * until recordTime runs.
 */
package com.tortafen.searchresult;

public class TimedState {
    long timestampMillis = -1;
    public int state;
    public String label;

    public void recordTime() {
        timestampMillis = currentTimeMillis();
    }

    public void setEnabled(boolean seen) {
        state = seen ? 303 : 304;
    }

    long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public boolean isDisabled() {
        return state == 304;
    }
}
