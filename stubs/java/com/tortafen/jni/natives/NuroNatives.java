// Stand-in for the native legacy 2D map engine "nuro" (proprietary, not served): no map, no route, no lists.
package com.tortafen.jni.natives;

import com.tortafen.navi.jni.DrawPolygonData;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.navi.jni.KWRoutingListNode;
import com.tortafen.navi.jni.KWShowListNode;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.RoutingPoiListNode;

import java.nio.ShortBuffer;

import kr.co.evvovo.engine.evvovo_api;

/**
 * Every call answers 0, false, null or an empty list; the map rectangle and converted
 * coordinates are all zero. A routing request (message 6) is answered through the route-state
 * callback with the refusal of a plan without map data (1000). Its handwriting recognizer (in the
 * same library) knows no character.
 */
public class NuroNatives {
    public static void OpenLog(boolean blogopen) {}
    public static int Test() { return 0; }
    public static int Test3D() { return 0; }
    public static int NaviInit(String PackagePath, int nWidth, int nheight) { return 0; }
    public static int NaviInit2() { return 0; }
    public static int SetPoiDisplay(String name) { return 0; }
    public static int GetSelectPoiInfo(long x, long y) { return 0; }
    public static boolean IsNavigation() { return false; }
    public static void SetGpsData(GPSDATA gps) {}
    public static void SetGpsDataByGyro(GPSDATA gps) {}
    public static int GetScale() { return 0; }
    public static long[] ConvertCoor(long x, long y) { return new long[2]; }
    public static int SetKernalConst(long Distance_Calx_Tol, long Distance_Calx_Range) { return 0; }
    public static int GetSuitLevel(int x1, int x2, int y1, int y2) { return 0; }
    public static void SetShiftCenter(int x, int y) {}
    public static double[] GetMinAndMaxCoor() { return new double[4]; }
    public static boolean ShilftNaviThread(byte nback) { return false; }
    public static int PassPosition(long x, long y) { return 0; }
    public static boolean TMCRoute(long kWPassRoadId) { return false; }
    public static short[] GetTTSBuffer(char[] buf) { return null; }
    public static int SetToTargetLine(int x, int y, int zoomlevel, byte line_color, boolean go_target) { return 0; }
    public static int getCBmp(int width, int height, ShortBuffer image) { return 0; }
    public static int SetShow3DModel(boolean open) { return 0; }
    public static void SetRouteMethod(int type) {}
    public static int setMouseDown(int x, int y) { return 0; }
    public static int setMouseMove(int x, int y) { return 0; }
    public static int setMouseUp(int x, int y) { return 0; }
    public static int ReSize(int width, int height) { return 0; }
    public static int GoTo(int x, int y, int scale) { return 0; }
    public static int[] GetMapRect() { return new int[4]; }
    public static int SetCallMsg(int handle) {
        if (handle == 6) {
            NaviEngine.RoutingResultCallBack(evvovo_api.RP_ERROR_NO_MAP);
        }
        return 0;
    }
    public static int SetCallMsg2(int handle, int widgetWidth, int widgetHeight) { return 0; }
    public static boolean SetRoutePoint(long x, long y, int number, boolean netopen, long iKWRoadID) { return false; }
    public static boolean DeleteRoutePoint() { return false; }
    public static int GetRoutingListSize() { return 0; }
    public static KWRoutingListNode[] GetRoutingList(int i, int j) { return new KWRoutingListNode[0]; }
    public static long GetDistanceFromCurrent(long x, long y, long z) { return 0; }
    public static int GetRoutingPOIListSize() { return 0; }
    public static RoutingPoiListNode[] GetRoutingPOIList(int start, int count) { return new RoutingPoiListNode[0]; }
    public static int GetRoutingPOIListIndex() { return 0; }
    public static int GetKWRoutingListSize() { return 0; }
    public static KWShowListNode[] GetKWRoutingList(int count, int limit_nline_twice) { return new KWShowListNode[0]; }
    public static String KwRoadIDToRoadInfo(int itype, long roadId) { return null; }
    /** No map icons: only the default icon "00" is there, as one transparent pixel (width, height, key colour, pixel). */
    public static short[] GetPoiIcon(String pIconString) { return "00".equals(pIconString) ? new short[] { 1, 1, 0, 0 } : null; }
    public static int DrawPolygon(int FrameType, boolean vert, DrawPolygonData data) { return 0; }
    public static int SetShowIconConst(int num, boolean value, long dis, long alpha) { return 0; }
    public static int DragHandle(boolean isHandled) { return 0; }
}
