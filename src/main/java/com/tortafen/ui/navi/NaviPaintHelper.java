/*
 * Holds compile-time switches for navigation painting features, all set to false, and a DEBUG
 * flag.
 */
package com.tortafen.ui.navi;

import com.tortafen.utility.DebugHelper;

public class NaviPaintHelper {
    /**
     * Read once from DebugHelper.checkOpen when the class is initialized, and not updated
     * afterwards.
     */
    static final boolean DEBUG = DebugHelper.checkOpen();

    /**
     * 限速路徑
     */
    public static final boolean OPEN_SPEED_LIMIT_HINT = false;

    /**
     * 開啟左右線
     */
    public static final boolean OPEN_1ST_LANE_HINT = false;

    /**
     * 開啟聲控顯示路口資訊(小圖)
     */
    public static final boolean OPEN_VR_SMALL_PIC = false;


    /**
     * 開啟聲控顯示路口資訊(大圖)
     */
    public static final boolean OPEN_VR_BIG_PIC =  false;

    /**
     * 僅顯示交通事件的標題
     */
    public static final boolean OPEN_CMS_LITE = false;

    /**
     * 顯示交通事件
     */
    public static final boolean OPEN_CMS = false;


    /**
     * 顯示 LOG
     */
    public static final boolean OPEN_LOG = false;
}
