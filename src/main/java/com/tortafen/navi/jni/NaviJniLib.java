/*
 * Static gateway between the app and the navigation engine. The static block loads the "nuro"
 * library once, at class initialization. Each engine method passes its arguments unchanged to the
 * NuroNatives method of the same name and returns that method's result. The UI and notify handlers
 * at the end work in the other direction: each hands its values to a NaviEngine static method and
 * returns 1. The int constants are command codes kept in separate CM2_, CM_ and SND_ sets.
 */
package com.tortafen.navi.jni;

import com.tortafen.jni.natives.NuroNatives;

import android.util.Log;

import java.nio.ShortBuffer;

public class NaviJniLib {

    /**
     * Name given to System.loadLibrary; on Android the platform maps it to a file named
     * libnuro.so.
     */
    static final String ENGINE_LIB = "nuro"; // navi library
    static final String TAG = "NaviJniLib";

    /**
     * The CM2_ codes run from 1 to 11 with no gaps. The CM_ codes below are numbered on their own,
     * so the same value appears in both sets (2 is both CM2_SET_SIMSPEED and CM_SET_AUTODAYNIGHT),
     * and a bare value does not show which set it came from.
     */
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
     * Each SND_ value is a single high bit (bit 24 and bit 25), far above every CM and CM2 code in
     * this class.
     */
    public static final int SND_STARTPLAY = 0x01000000;
    public static final int SND_ENDPLAY = 0x02000000;

    // CM
    public static final int CM_SET_MAPCINFG = 26;
    /**
     * Not declared in numeric order: CM_SET_MAPCINFG is 26, the NIGHTDAY pair is 0 and 1, the
     * route pair is 6 and 11, the SIM group is 7 to 10 and the MAPMODE group is 19 to 22.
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
        // A load failure is only logged. The class still initializes, and its entry points hand
        // on to the engine stand-in.
        try {
            // Runs once, when the class is first initialized, before any method below can execute.
            System.loadLibrary(ENGINE_LIB);
            // Success and failure are both logged at info level under TAG, so only the message
            // text tells them apart.
            Log.i(TAG, "NaviJNI Load Success!");
        } catch (UnsatisfiedLinkError e) {
            Log.i(TAG, "NaviJNI Load Failed!");
        }

    }

    /**
     * The engine's entry points. Each hands on to the stand-in of the native engine, which keeps
     * the library's names, parameter types and static-ness.
     */
    public static void OpenLog(boolean blogopen) { NuroNatives.OpenLog(blogopen); }

    public static int Test() { return NuroNatives.Test(); }

    public static int Test3D() { return NuroNatives.Test3D(); }

    /**
     * Sends the package path, width and height as given; nothing here checks the int result.
     */
    public static int NaviInit(String PackagePath, int nWidth, int nheight) { return NuroNatives.NaviInit(PackagePath, nWidth, nheight); }

    public static int NaviInit2() { return NuroNatives.NaviInit2(); }

    public static int SetPoiDisplay(String name) { return NuroNatives.SetPoiDisplay(name); }

    /**
     * Coordinates are longs here, while setMouseDown, GoTo and SetShiftCenter take int
     * coordinates.
     */
    public static int GetSelectPoiInfo(long x, long y) { return NuroNatives.GetSelectPoiInfo(x, y); }

    public static boolean IsNavigation() { return NuroNatives.IsNavigation(); }

    public static void SetGpsData(GPSDATA gps) { NuroNatives.SetGpsData(gps); }

    public static void SetGpsDataByGyro(GPSDATA gps) { NuroNatives.SetGpsDataByGyro(gps); }

    public static int GetScale() { return NuroNatives.GetScale(); }

    public static long[] ConvertCoor(long x, long y) { return NuroNatives.ConvertCoor(x, y); }

    public static int SetKernalConst(long Distance_Calx_Tol,
                                            long Distance_Calx_Range) { return NuroNatives.SetKernalConst(Distance_Calx_Tol, Distance_Calx_Range); }

    /**
     * The parameter order is x1, x2, y1, y2, with both x values first, and it is passed in that
     * order. Calling it as x1, y1, x2, y2 would send the wrong values to each slot.
     */
    public static int GetSuitLevel(int x1, int x2, int y1, int y2) { return NuroNatives.GetSuitLevel(x1, x2, y1, y2); }

    public static void SetShiftCenter(int x, int y) { NuroNatives.SetShiftCenter(x, y); }

    public static double[] GetMinAndMaxCoor() { return NuroNatives.GetMinAndMaxCoor(); }

    /**
     * Takes a byte and returns the boolean reported by NuroNatives.
     */
    public static boolean ShilftNaviThread(byte nback) { return NuroNatives.ShilftNaviThread(nback); }

    public static int PassPosition(long x, long y) { return NuroNatives.PassPosition(x, y); }

    public static boolean TMCRoute(long kWPassRoadId) { return NuroNatives.TMCRoute(kWPassRoadId); }

    /**
     * Passes a char array in and returns the short array produced by NuroNatives.
     */
    public static short[] GetTTSBuffer(char[] buf) { return NuroNatives.GetTTSBuffer(buf); }

    public static int SetToTargetLine(int x, int y, int zoomlevel,
                                             byte line_color, boolean go_target) { return NuroNatives.SetToTargetLine(x, y, zoomlevel, line_color, go_target); }

    /**
     * The ShortBuffer reference is passed as is, with its current position and limit; this method
     * does not allocate or resize it.
     */
    public static int getCBmp(int width, int height, ShortBuffer image) { return NuroNatives.getCBmp(width, height, image); }

    /**
     * function: SetShow3DModel param name: open, false = no show, true = show
     */
    public static int SetShow3DModel(boolean open) { return NuroNatives.SetShow3DModel(open); }

    /**
     * Package-private natives can be reached only from com.tortafen.navi.jni.
     */
    static void SetRouteMethod(int type) { NuroNatives.SetRouteMethod(type); }

    /**
     * Package-private, like setMouseMove and setMouseUp, so touch input has to go through a class
     * in com.tortafen.navi.jni.
     */
    static int setMouseDown(int x, int y) { return NuroNatives.setMouseDown(x, y); }

    static int setMouseMove(int x, int y) { return NuroNatives.setMouseMove(x, y); }

    static int setMouseUp(int x, int y) { return NuroNatives.setMouseUp(x, y); }

    /**
     * Package-private, while SetCallMsg2 below also receives a widget width and height and is
     * public.
     */
    static int ReSize(int width, int height) { return NuroNatives.ReSize(width, height); }

    static int GoTo(int x, int y, int scale) { return NuroNatives.GoTo(x, y, scale); }

    static int[] GetMapRect() { return NuroNatives.GetMapRect(); }

    /**
     * Package-private, unlike SetCallMsg2 directly below.
     */
    static int SetCallMsg(int handle) { return NuroNatives.SetCallMsg(handle); }

    public static int SetCallMsg2(int handle, int widgetWidth,
                                         int widgetHeight) { return NuroNatives.SetCallMsg2(handle, widgetWidth, widgetHeight); }

    /**
     * Passes the point, its number, the boolean flag and the road id straight through and returns
     * the boolean result.
     */
    static boolean SetRoutePoint(long x, long y, int number,
                                        boolean netopen, long iKWRoadID) { return NuroNatives.SetRoutePoint(x, y, number, netopen, iKWRoadID); }

    static boolean DeleteRoutePoint() { return NuroNatives.DeleteRoutePoint(); }

    static int GetRoutingListSize() { return NuroNatives.GetRoutingListSize(); }

    /**
     * GetRoutingListSize, GetRoutingPOIListSize and GetKWRoutingListSize sit beside their list
     * getters. The int arguments of each getter are passed on with no range check against those
     * sizes here.
     */
    static KWRoutingListNode[] GetRoutingList(int i, int j) { return NuroNatives.GetRoutingList(i, j); }

    static long GetDistanceFromCurrent(long x, long y, long z) { return NuroNatives.GetDistanceFromCurrent(x, y, z); }

    static int GetRoutingPOIListSize() { return NuroNatives.GetRoutingPOIListSize(); }

    /**
     * start and count go to NuroNatives unchanged; a count past the list size is not clipped here.
     */
    static RoutingPoiListNode[] GetRoutingPOIList(int start, int count) { return NuroNatives.GetRoutingPOIList(start, count); }

    static int GetRoutingPOIListIndex() { return NuroNatives.GetRoutingPOIListIndex(); }

    static int GetKWRoutingListSize() { return NuroNatives.GetKWRoutingListSize(); }

    static KWShowListNode[] GetKWRoutingList(int count, int limit_nline_twice) { return NuroNatives.GetKWRoutingList(count, limit_nline_twice); }

    static String KwRoadIDToRoadInfo(int itype, long roadId) { return NuroNatives.KwRoadIDToRoadInfo(itype, roadId); }

    static short[] GetPoiIcon(String pIconString) { return NuroNatives.GetPoiIcon(pIconString); }

    /**
     * Passes the DrawPolygonData reference itself. Its counts and arrays are not checked against
     * each other here.
     */
    public static int DrawPolygon(int FrameType, boolean vert, DrawPolygonData data) { return NuroNatives.DrawPolygon(FrameType, vert, data); }

    public static int SetShowIconConst(int num, boolean value,
                                              long dis, long alpha) { return NuroNatives.SetShowIconConst(num, value, dis, alpha); }

    /**
     * Forwards a single boolean and returns the int result.
     */
    public static int DragHandle(boolean isHandled) { return NuroNatives.DragHandle(isHandled); }

    // 取得目前搜尋結果的資訊
    private static int UIGetPoiInformation(String poiName,
                                           String phoneNum, String roadName, long x, long y) {
        // Passes all five values to NaviEngine in the same order. It returns 1 whenever the
        // callback returns normally; if the callback throws, the exception propagates and nothing
        // is returned.
        NaviEngine.UIGetPoiInformationCallBack(poiName, phoneNum, roadName, x,
                y);
        return 1;
    }

    /**
     * Private, so no other Java class can call it. Like the other handlers, it returns 1 after
     * forwarding.
     */
    private static int UIGetRouteState(int RouteState) {
        NaviEngine.RoutingResultCallBack(RouteState);
        return 1;
    }

    // 語音播放狀態通知
    private static int PlayWaveNotify(int type) {
        // The type value reaches NaviEngine.audioPlayNotify unchanged.
        NaviEngine.audioPlayNotify(type);
        return 1;
    }

    // 取得長/短語音檔
    private static int UIPlayWave(String file) {
        // The file string goes to NaviEngine.audioPlayer unchanged.
        NaviEngine.audioPlayer(file);
        return 1;
    }

    /**
     * Hands the StrDrawInfo object itself to NaviEngine. Which holders are set depends on the
     * StrDrawInfo constructor that built it, so DrawMapInfo or DrawNaviInfo may be null.
     */
    public static int UIGetMapDataInfo(StrDrawInfo DrawInfo) {
        NaviEngine.UIGetMapDataInfoCallBack(DrawInfo);
        return 1;
    }

    // 地圖存檔
    private static int UISaveMapBmp(int w, int h) {
        // Width and height go to NaviEngine.proc in that order.
        NaviEngine.proc(w, h);
        return 1;
    }

    /**
     * Public, and forwards both ints to NaviEngine in the same order.
     */
    public static int UIGetRouteListIndex(int iRouteLstIdx, int roadId) {
        NaviEngine.UIGetRouteListIndexCallBack(iRouteLstIdx, roadId);
        return 1;
    }

    // 拖曳地圖後回傳所在城市ID
    public static int UIGetDragMovingCityID(String sCityID) {
        // The city id string reaches NaviEngine as given; a null is passed on as null.
        NaviEngine.UIGetDragMovingCityIDCallBack(sCityID);
        return 1;
    }
}
