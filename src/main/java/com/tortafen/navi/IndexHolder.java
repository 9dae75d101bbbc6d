/*
 * Holds one process-wide integer index that any caller can set and read.
 */
package com.tortafen.navi;

public class IndexHolder {

    private static int index;

    public static void setIndex(int index) {
        IndexHolder.index = index;
    }

    public static int getIndex() {
        return index;
    }
}
