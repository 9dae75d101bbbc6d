/*
 * Wraps the evvovo native navigation engine in static Java helpers for coordinate conversion,
 * distances, map picking, map marks, vehicle marks, zoom values, speed cameras, sound data and GPS
 * logging. Most helpers forward straight to EngineApi. The conversions call evvovo_api and read
 * their results from WrapInt or WrapDouble output holders that the engine fills. The vehicle
 * helpers combine NaviSettings, VehicleTable and VehicleMark before calling the engine. The nested
 * classes only group calls and hold no state beyond ZoomFactor's cached values.
 */
package com.tortafen.navi.jni;

import android.content.Context;
import android.graphics.Point;

import com.geo.model.GeoCoordinate;
import com.tortafen.model.GeoPoint;
import com.tortafen.navi.IndexHolder;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.callbacks.VehicleInfo;
import com.tortafen.navi.callbacks.VehicleKey;
import com.tortafen.navi.callbacks.VehicleMark;
import com.tortafen.navi.callbacks.VehicleTable;
import com.tortafen.utility.NaviSettings;

import kr.co.evvovo.engine.evvovo_api;
import kr.co.evvovo.engine.struct.MAP_PICK_INFO;
import kr.co.evvovo.engine.struct.RG_TRAFFIC_INFO;
import kr.co.evvovo.engine.wrap.WrapDouble;
import kr.co.evvovo.engine.wrap.WrapInt;
import kr.co.evvovo.engine.wrap.WrapString;

public class EvvovoApi {
    public static final String TAG = "EvvovoApi";

    // 將Citus座標系統的座標，轉系成為WGS84座標系統的座標。
    public static GeoPoint PROJ_MaptoWGS84(int mapX, int mapY) {

        // The origin (0, 0) returns (0.0, 0.0) directly without calling the engine.
        if (mapX == 0 && mapY == 0) {
            return new GeoPoint(0.0, 0.0);
        }

        GeoCoordinate geoCoordinate = new GeoCoordinate();
        WrapDouble longitude = new WrapDouble();
        WrapDouble latitude = new WrapDouble();
        // The engine writes its results into the two holders, longitude first and then latitude,
        // while GeoPoint is built with latitude first.
        evvovo_api.PROJ_MAPtoWGS84(mapX, mapY, longitude, latitude);

        geoCoordinate.lat = latitude.value;
        geoCoordinate.lon = longitude.value;
        return new GeoPoint(geoCoordinate.lat, geoCoordinate.lon);
    }

    //將WGS84座標系統的座標，轉系成為Citus座標系統的座標。
    public static Point convertWgs84LonLatToMap(double longitude, double latitude) {
        Point mapPoint = new Point();

        WrapInt mapX = new WrapInt();
        WrapInt mapY = new WrapInt();

        // The engine takes latitude before longitude, the reverse of this method's parameters, so
        // the swap happens here.
        evvovo_api.PROJ_WGS84toMAP(latitude, longitude, mapX, mapY);
        mapPoint.x = mapX.value;
        mapPoint.y = mapY.value;

        return mapPoint;
    }

    public static Point convertWgs84LonLatToMap(GeoPoint geoPoint) {
        return convertWgs84LonLatToMap(geoPoint.getLongitude(), geoPoint.getLatitude());
    }

    public static Point convertWgs84LonLatToMap(long longitude, long latitude) {
        // Inputs are in millionths of a degree, so 121500000 becomes 121.5. The division is done
        // in float and then widened to double, so only about seven significant digits are kept.
        double _longitude = longitude / 1000000f;
        double _latitude = latitude / 1000000f;

        return convertWgs84LonLatToMap(_longitude, _latitude);
    }

    /**
     * 依據螢幕寬度比與高度比，平移螢幕中心點座標
     *
     * @param wPercent 螢幕長 (0~1.0)
     * @param hPercent 螢幕寬 (0~1.0)
     */
    public static void shiftScreenCenterByPrecentWidthAndHeight(float wPercent, float hPercent) {
        EngineApi.MV3D_SetScreenCenter(wPercent, hPercent);
    }

    public static int calcDistanceByEvvovoXY(int x1, int y1, int x2, int y2) {
        return EngineApi.SYS_CalcDistance(x1, y1, x2, y2);
    }

    public static int calcDistanceByWGS84(GeoPoint p1, GeoPoint p2) {
        return EngineApi.SYS_CalcDistanceWithWGS84(p1.getLongitude(), p1.getLatitude(), p2.getLongitude(), p2.getLatitude());
    }

    public static MAP_PICK_INFO getPickOnMap(int x, int y) {
        MAP_PICK_INFO pickInfo = new MAP_PICK_INFO();
        // On success the picked map point becomes the search position with empty type and POI
        // names, the map move mode is set to 2 and centering is paused. pickInfo is returned
        // whether or not the pick succeeded.
        boolean success = EngineApi.MV_GetPickOnMap(x, y, 5, pickInfo);

        if (success) {
            // Set search pos, move the sign
            final String TYPE_NAME = "";
            final String POI_NAME = "";
            EngineApi.SYS_SetSearchPos(pickInfo.map_x, pickInfo.map_y, 0, TYPE_NAME, POI_NAME);
            EngineApi.UI_SetMapMoveMode((byte) 2, true, true);
            EngineApi.SYS_PauseMoveCenter();
        }

        return pickInfo;
    }

    public static String ADMIN_GetName(int type, int level) {
        WrapString wsName = new WrapString();

        EngineApi.ADMIN_GetName(type, level, wsName);
        // The engine's raw name is passed through PoiSearch.AddressFormatter before it is
        // returned.
        return PoiSearch.AddressFormatter.formatAddress(wsName.value);
    }

    public static int MV_GetZoomInfo() {
        WrapInt strWrapInt = new WrapInt();
        WrapInt typeIdxWrapInt = new WrapInt();
        WrapInt zfWrapInt = new WrapInt();

        EngineApi.MV_GetZoomInfo(strWrapInt, typeIdxWrapInt, zfWrapInt);
        // Only the zf output is kept; the other two outputs are discarded.
        return zfWrapInt.value;
    }

    public static boolean setGuideTrafficInfo(int length, RG_TRAFFIC_INFO[] trafficInfos) {
        return EngineApi.RG_SetGuideTrafficInfo(length, trafficInfos);
    }

    public static void setTmcEnable(boolean enable) {
        EngineApi.MV3D_SetTMCEnable(enable);
    }

    /**
     * Inside EvvovoApi this name hides java.util.Map.
     */
    public static class Map {
        /**
         * Each mark kind (search, parking lot, gas station) has the same clear, add, zoom-to-all
         * and pick-lookup calls, all forwarded to EngineApi without checks.
         */
        public static void clearSearchMark() {
            EngineApi.MV3D_ClearSearchMark();
        }

        public static void addSearchMark(int x, int y, int pinType, boolean barShow) {
            EngineApi.MV3D_AddSearchMark(x, y, pinType, barShow);
        }

        public static void zoomAllSearchMark() {
            EngineApi.MV3D_ZoomAllSearchMark();
        }

        public static int getSearchResultOnPick(int x, int y) {
            return EngineApi.MV3D_GetSearchResultOnPick(x, y);
        }

        // 查找附近停車場
        public static void clearParkingLotMark() {
            EngineApi.MV3D_ClearParkingLotMark();
        }

        public static void addParkingLotMark(int x, int y, int price, int type, boolean roll, int nextCarSpace) {
            EngineApi.MV3D_AddParkingLotMark(x, y, price, type, roll, nextCarSpace);
        }

        public static void zoomAllParkingLotMark() {
            EngineApi.MV3D_ZoomAllParkingLotMark();
        }

        public static int getParkingLotResultOnPick(int x, int y) {
            return EngineApi.MV3D_GetParkingLotResultOnPick(x, y);
        }

        // 查找附近加油站
        public static void clearGasStationMark() {
            EngineApi.MV3D_ClearGasStationMark();
        }

        public static void addGasStationMark(int x, int y, int iconID, int productID, boolean roll) {
            EngineApi.MV3D_AddGasStationMark(x, y, iconID, productID, roll);
        }

        public static void zoomAllGasStationMark() {
            EngineApi.MV3D_ZoomAllGasStationMark();
        }

        public static int getGasStationResultOnPick(int x, int y) {
            return EngineApi.MV3D_GetGasStationResultOnPick(x, y);
        }

        public static void pauseMoveCenter() {
            EngineApi.SYS_PauseMoveCenter();
        }

        public static void setZf(int zf) {
            EngineApi.MV3D_SetZf(zf);
        }

        public static int getZf() {
            return EngineApi.MV3D_GetZf();
        }

        public static void clearFlag() {
            EngineApi.MV3D_ClearFlag();
        }


    }

    public static class VehicleApi {
        public static void setVehicle3dModelByIndex(Context context, int typeIndex) {
            // The UI index is first turned into a vehicle type through the settings pair. The
            // stored mark index for that type is then read, and both values go to setVehicleMark.
            int vehicleType = NaviSettings.VehicleMark.getVehicleMarkPair(context, typeIndex);
            setVehicleMark(vehicleType, NaviSettings.VehicleMark.getVehicleMarkIndex(context, new VehicleKey(vehicleType)));
        }

        public static void setVehicleMark(int type, int index) {
            // A negative type or index returns without calling the engine.
            if (type < 0 || index < 0)
                return;

            VehicleInfo vehicleInfo = VehicleTable.findByTypeIndex(new VehicleKey(type));
            // The type is translated to the table's engineMark. Type 0 (car) gives 0, so
            // setVehicleMark(0, 3) sends model 0 with a VehicleMark whose resolveMarkId is 101,
            // while setVehicleMark(2, 3) sends model 1 and mark 3. An unknown type makes the
            // lookup null, and this line then throws NullPointerException.
            int modelType = vehicleInfo.getEngineMark();

            if (modelType >= 0) {
                EngineApi.MV3D_SetVehicleMark(modelType, new VehicleMark(modelType, index));
            }
        }

        public static void setVehicleMarkIndex(Context context, int idx) {
            int n, key;

            // The type comes from IndexHolder rather than from a parameter. The settings pair
            // value goes to the engine as is, with neither the engineMark translation nor the
            // negative check that setVehicleMark applies.
            n = IndexHolder.getIndex();
            key = NaviSettings.VehicleMark.getVehicleMarkPair(context, n);

            EngineApi.MV3D_SetVehicleMark(key, new VehicleMark(key, idx));
        }

        public static int getVehicleMark(int type) {
            return EngineApi.MV3D_GetVehicleMark(type);
        }
    }

    public static class ZoomFactor {
        /**
         * These values are read from the engine once, when ZoomFactor is first initialized, so the
         * engine must be ready before any field is touched. Later engine changes are not seen
         * unless a field is reassigned.
         */
        public static int DRIVING_CHANGE_TO_BRID_ZOOM_FACTOR = EngineApi.MV3D_GetZFValue3D();
        public static int BRID_CHANGE_TO_DRIVING_ZOOM_FACTOR = EngineApi.MV3D_GetZFValueDrive();
        public static int FINGER_SCALE_DRIVING_CHANGE_TO_BRID_ZOOM_FACTOR = EngineApi.MV3D_GetZFValue3DPinch();
        public static int FINGER_SCALE_BRID_CHANGE_TO_DRIVING_ZOOM_FACTOR = EngineApi.MV3D_GetZFValueDrivePinch();

        public static int DRIVING_MODE_ZOOM_COUNT = EngineApi.MV3D_GetDriveZoomCount();
        public static int BRID_MODE_ZOOM_COUNT = EngineApi.MV3D_Get3DZoomCount();

        public static void SetCameraAngle(int angle) {
            EngineApi.MV3D_SetCameraAngle(angle);
        }
    }

    public static class SpeedCam {
        public static final int KWT_NET_CAMERA_TYPE_FIXED = 0;
        public static final int KWT_NET_CAMERA_TYPE_MOBILE = 1;
        public static final int KWT_NET_CAMERA_TYPE_DISTANCE = 2;
        public static final int KWT_NET_CAMERA_TYPE_RED_LIGHT = 3;
        public static final int KWT_NET_CAMERA_TYPE_SECTION = 4;

        public static final int SET_SOUND_OFF = 0;
        public static final int SET_SOUND_ON = 1;

        /**
         * The SET_SOUND_OFF (0) and SET_SOUND_ON (1) constants above are the values this class
         * offers for enable.
         */
        public static void CAMERA_SetSound(int index, int enable) {
            EngineApi.CAMERA_SetSound(index, enable);
        }

        public static int CAMERA_IsSound(int index) {
            int n = 0;
            n = EngineApi.CAMERA_IsSound(index);
            return n;
        }
    }

    public static class NaviSound {
        public static void reloadSoundDataPath(String path) {
            // A null path returns without asking the engine to reload.
            if (path == null)
                return;

            EngineApi.SYS_ReloadSNDData(path);
        }

        public static void resetToDefault() {
            EngineApi.SYS_ReloadSNDData("");
        }
    }

    public static class RecoredGpsLog {
        /**
         * start and end only forward to the engine; nothing here tracks whether a log is running,
         * so calling them in order is up to the caller.
         */
        public static void start(String path) {
            EngineApi.GPS_LogStart(path);
        }

        public static void end() {
            EngineApi.GPS_LogEnd();
        }
    }
}
