package com.tortafen.navi.jni;

import android.util.Log;

import java.nio.ShortBuffer;

/**
 * Java side of the native "nuro" engine. It holds the native entry points and static methods that
 * pass engine events on to NaviEngine.
 */
public class NaviJniLib {

    static final String ENGINE_LIB = "nuro"; // navi library
    static final String TAG = "NaviJniLib";

    public static final int CM2_SET_MAPCINFG = 0x01;
    public static final int CM2_SET_SIMSPEED = 0x02;
    public static final int CM2_SET_POIICON_SIZE = 0x03;
    public static final int CM2_SET_3DMODEANGLE = 0x04;
    public static final int CM2_SET_SCALE = 0x05;
    public static final int CM2_SET_MAP_MAPMODE_2D = 0x06;
    public static final int CM2_SET_MAP_MAPMODE_3D = 0x07;
    public static final int CM2_SET_SPEEDWARNING = 0x08;
    public static final int CM2_SET_VOICECONTROL = 0x09;
    public static final int CM2_SET_CCDVOICE = 0x0A;
    public static final int CM2_SET_LANGUAGE = 0x0B;

    /**
     * Each of these sets one distinct bit: 0x01000000 is 1 << 24 and 0x02000000 is 1 << 25.
     */
    public static final int SND_STARTPLAY = 0x01000000;
    public static final int SND_ENDPLAY = 0x02000000;

    // CM
    public static final int CM_SET_MAPCINFG = 26;
    /**
     * CM_ codes are not contiguous and are a separate set from the CM2_ codes. Some values appear
     * in both: 0x0B is both CM_SET_ROUTE_STOP and CM2_SET_LANGUAGE, so do not mix the two sets.
     */
    public static final int CM_SET_AUTODAYNIGHT = 2;
    public static final int CM_SET_MAP_ZOOM_IN = 0xc;// 12
    public static final int CM_SET_MAP_ZOOM_OUT = 0xd; // 13
    public static final int CM_SET_NIGHTDAY_DAY = 0;
    public static final int CM_SET_NIGHTDAY_NIGHT = 1;
    public static final int CM_SET_ROUTE_START = 6;
    public static final int CM_SET_ROUTE_STOP = 0xb;// 11
    public static final int CM_SET_SIM_CONTINUE = 9;
    public static final int CM_SET_SIM_PAUSE = 8;
    public static final int CM_SET_SIM_START = 7;
    public static final int CM_SET_SIM_STOP = 0xa;// 10
    public static final int CM_SET_MAP_BACKTOCAR = 4;
    public static final int CM_SET_MAPMODE_MAPVIEW = 19;
    public static final int CM_SET_MAPMODE_BACKGROUNDNAVI = 20;
    public static final int CM_SET_MAPMODE_STOPALL = 21;
    public static final int CM_SET_MAPMODE_NAVIMODE = 22;

    static {
        // A load failure is only logged. The class still initializes, and each native method then
        // throws UnsatisfiedLinkError when it is first called.
        try {
            System.loadLibrary(ENGINE_LIB);
            Log.i(TAG, "NaviJNI Load Success!");
        } catch (UnsatisfiedLinkError e) {
            Log.i(TAG, "NaviJNI Load Failed!");
        }

    }

    /**
     * Native method names, parameter types and static-ness must match the library's JNI bindings.
     * Renaming or retyping any of them breaks linking at the first call.
     */
    public static native void OpenLog(boolean blogopen);

    public static native int Test();

    public static native int Test3D();

    public static native int NaviInit(String PackagePath, int nWidth, int nheight);

    public static native int NaviInit2();

    public static native int SetPoiDisplay(String name);

    public static native int GetSelectPoiInfo(long x, long y);

    public static native boolean IsNavigation();

    public static native void SetGpsData(GPSDATA gps);

    public static native void SetGpsDataByGyro(GPSDATA gps);

    public static native int GetScale();

    public static native long[] ConvertCoor(long x, long y);

    public static native int SetKernalConst(long Distance_Calx_Tol,
                                            long Distance_Calx_Range);

    public static native int GetSuitLevel(int x1, int x2, int y1, int y2);

    public static native void SetShiftCenter(int x, int y);

    public static native double[] GetMinAndMaxCoor();

    public native static boolean ShilftNaviThread(byte nback);

    public native static int PassPosition(long x, long y);

    public native static boolean TMCRoute(long kWPassRoadId);

    public static native short[] GetTTSBuffer(char[] buf);

    public native static int SetToTargetLine(int x, int y, int zoomlevel,
                                             byte line_color, boolean go_target);

    public native static int getCBmp(int width, int height, ShortBuffer image);

    /**
     * function: SetShow3DModel param name: open, false = no show, true = show
     */
    public static native int SetShow3DModel(boolean open);

    /**
     * Package-private natives can be reached only from com.tortafen.navi.jni.
     */
    static native void SetRouteMethod(int type);

    static native int setMouseDown(int x, int y);

    static native int setMouseMove(int x, int y);

    static native int setMouseUp(int x, int y);

    static native int ReSize(int width, int height);

    static native int GoTo(int x, int y, int scale);

    static native int[] GetMapRect();

    static native int SetCallMsg(int handle);

    public static native int SetCallMsg2(int handle, int widgetWidth,
                                         int widgetHeight);

    static native boolean SetRoutePoint(long x, long y, int number,
                                        boolean netopen, long iKWRoadID);

    static native boolean DeleteRoutePoint();

    static native int GetRoutingListSize();

    static native KWRoutingListNode[] GetRoutingList(int i, int j);

    static native long GetDistanceFromCurrent(long x, long y, long z);

    static native int GetRoutingPOIListSize();

    static native RoutingPoiListNode[] GetRoutingPOIList(int start, int count);

    static native int GetRoutingPOIListIndex();

    static native int GetKWRoutingListSize();

    static native KWShowListNode[] GetKWRoutingList(int count, int limit_nline_twice);

    static native String KwRoadIDToRoadInfo(int itype, long roadId);

    static native short[] GetPoiIcon(String pIconString);

    public static native int DrawPolygon(int FrameType, boolean vert, DrawPolygonData data);

    public static native int SetShowIconConst(int num, boolean value,
                                              long dis, long alpha);

    public static native int DragHandle(boolean isHandled);

    // 取得目前搜尋結果的資訊
    private static int UIGetPoiInformation(String poiName,
                                           String phoneNum, String roadName, long x, long y) {
        // This method is private and has no Java caller here. JNI finds a method by name and
        // signature, so keep both unchanged. Always returns 1.
        NaviEngine.UIGetPoiInformationCallBack(poiName, phoneNum, roadName, x,
                y);
        return 1;
    }

    /**
     * Like the other callbacks here, this passes its arguments to NaviEngine unchanged and returns
     * 1 whatever NaviEngine does.
     */
    private static int UIGetRouteState(int RouteState) {
        NaviEngine.RoutingResultCallBack(RouteState);
        return 1;
    }

    // 語音播放狀態通知
    private static int PlayWaveNotify(int type) {
        NaviEngine.audioPlayNotify(type);
        return 1;
    }

    // 取得長/短語音檔
    private static int UIPlayWave(String file) {
        NaviEngine.audioPlayer(file);
        return 1;
    }

    /**
     * Passes the StrDrawInfo reference through as is. NaviEngine receives the same object, not a
     * copy.
     */
    public static int UIGetMapDataInfo(StrDrawInfo DrawInfo) {
        NaviEngine.UIGetMapDataInfoCallBack(DrawInfo);
        return 1;
    }

    // 地圖存檔
    private static int UISaveMapBmp(int w, int h) {
        NaviEngine.proc(w, h);
        return 1;
    }

    public static int UIGetRouteListIndex(int iRouteLstIdx, int roadId) {
        NaviEngine.UIGetRouteListIndexCallBack(iRouteLstIdx, roadId);
        return 1;
    }

    // 拖曳地圖後回傳所在城市ID
    public static int UIGetDragMovingCityID(String sCityID) {
        NaviEngine.UIGetDragMovingCityIDCallBack(sCityID);
        return 1;
    }
}
