// Stand-in for the native transit/CCTV database engine (proprietary library, not served): no database opens, nothing is found.
package com.tortafen.jni.natives;

import com.tortafen.jni.CITYInfoEx;
import com.tortafen.jni.CameraInfoEx;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.jni.Coordinate;
import com.tortafen.jni.OnlyExpressPathInfo;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.jni.RouteInfoEx;
import com.tortafen.jni.StationArray;
import com.tortafen.jni.TimeTable;
import com.tortafen.jni.TimeTableEx;

/**
 * Engines open to handle 0 (no database), every count is 0, every list is empty, every name is
 * empty and every fee is 0; a database version is null, as for a missing file.
 */
public class TransitEngineNatives {
    public static int NewBusEngine(String path) { return 0; }
    public static void DestroyBusEngine(int handle) { }
    public static int NewCCTVEngine(String path) { return 0; }
    public static void DestroyCCTVEngine(int handle) { }
    public static int NewJVPEngine(String path) { return 0; }
    public static void DestroyJVPEngine(int handle) { }
    public static byte[] GetDataBaseVersion(String path) { return null; }

    public static int GetAllCity(int handle) { return 0; }
    public static CITYInfoEx[] ReadCityData(int handle, int count) { return new CITYInfoEx[0]; }

    public static int GetPOIbyCategory(int handle, int category) { return 0; }
    public static int GetPOIbyCategoryCityId(int handle, int category, int cityId) { return 0; }
    public static int GetPOIbyCategoryLocationBound(int handle, int category, int lat, int lon, int range) { return 0; }
    public static int GetPOIbyID(int handle, int poiId) { return 0; }
    public static POIInfoEx[] ReadPOIData(int handle, int count) { return new POIInfoEx[0]; }
    public static Coordinate GetPOILocation(int handle, int poiId, int type) { return null; }
    public static int GetServerPOIID(int handle, int poiId) { return 0; }

    public static int GetRouteCount(int handle, char[] name, short category, int cityId) { return 0; }
    public static int GetRouteCountByArea(int handle, char[] name, short category, int area) { return 0; }
    public static RouteInfoEx[] ReadRouteData(int handle, int count) { return new RouteInfoEx[0]; }
    public static RouteInfoEx GetRouteInfo(int handle, int routeId) { return null; }
    public static String GetRouteNameByRouteID(int handle, int routeId) { return ""; }
    public static String GetTrainRouteNameByRouteID(int handle, int routeId) { return ""; }
    public static String GetRouteNameByRouteNameID(int handle, int routeNameId) { return ""; }
    public static String GetTrainTypeName(int handle, int type) { return ""; }
    public static int GetServerRouteID(int handle, int routeId) { return 0; }

    public static int GetFStationCount(int handle, int routeId, int category, int direction) { return 0; }
    public static int GetRStationCount(int handle, int routeId, int category) { return 0; }
    public static StationArray[] ReadStationData(int handle, int count) { return new StationArray[0]; }

    public static int GetBusinessIDCount(int handle, int routeId) { return 0; }
    public static int[] ReadBusinessIDData(int handle, int count) { return new int[0]; }
    public static int GetTypeBusinessCount(int handle, short category) { return 0; }
    public static int[] ReadBusinessData(int handle, int count) { return new int[0]; }
    public static String GetBusinessName(int handle, int businessId) { return ""; }
    public static String GetDateTypeName(int handle, int dateType) { return ""; }

    public static int GetExpressPathCount(int handle, short category, int departId, int arriveId, int type, int day) { return 0; }
    public static OnlyExpressPathInfo[] ReadExpressPathData(int handle, int count) { return new OnlyExpressPathInfo[0]; }
    public static int GetTimeScheduleCount(int handle, int routeId, byte direction, int category) { return 0; }
    public static TimeTableEx[] ReadTimeScheduleData(int handle, int count) { return new TimeTableEx[0]; }
    public static int GetRSTimeSchedule(int handle, int routeId, short sort, int category) { return 0; }
    public static TimeTable[] ReadRSTimeScheduleData(int handle, int count) { return new TimeTable[0]; }
    public static int GetSScheduleSortCount(int handle, int routeId, int category) { return 0; }
    public static short[] ReadSScheduleSortData(int handle, int count) { return new short[0]; }
    public static boolean HaveReturnPass(int handle, int routeId, int category) { return false; }

    public static float GetTicketFee(int handle, int routeId, int startSort, int endSort) { return 0; }
    public static float GetAirPlaneTicketFee(int handle, int routeId, int startSort, int endSort) { return 0; }
    public static float GetShipTicketFee(int handle, int routeId, int startSort, int endSort) { return 0; }
    public static float GetHSRTicketFee(int handle, int startSort, int endSort) { return 0; }
    public static float GetSubwayTicketFee(int handle, int startSort, int endSort) { return 0; }
    public static float GetTrainTicketFee(int handle, int startSort, int endSort, byte type) { return 0; }

    public static int GetCameraByHWID(int handle, int hwId, int lat, int lon) { return 0; }
    public static CameraInfoEx[] ReadCameraData(int handle, int count) { return new CameraInfoEx[0]; }
    public static int CCTVGetCameraByHWID(int handle, int hwId, int lat, int lon) { return 0; }
    public static CameraInfoEx_CCTV[] CCTVReadCameraData(int handle, int count) { return new CameraInfoEx_CCTV[0]; }

    public static int GetJVPPhotoInfoById(int handle, int photoId) { return 0; }
    public static byte[] ReadJVPPhotoData(int handle, int size) { return new byte[0]; }
}
