// Stand-in for the proprietary 3D map/route engine (native, not served): no map data, neutral answers.
package kr.co.evvovo.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kr.co.evvovo.engine.struct.BOUND_BOX;
import kr.co.evvovo.engine.struct.IPOINT;
import kr.co.evvovo.engine.struct.POI_INFO;
import kr.co.evvovo.engine.struct.RG_REMAIN_INFO;
import kr.co.evvovo.engine.wrap.WrapDouble;
import kr.co.evvovo.engine.wrap.WrapInt;
import kr.co.evvovo.engine.wrap.WrapString;

/**
 * Holds no map: nothing is drawn, no road is matched, no POI is found and every route plan is
 * refused with error 1000. Map coordinates are millionths of a degree, so positions survive a
 * round trip through the projection calls.
 */
public class evvovo_api {
    /** Error code of a refused route plan (no map data). */
    public static final int RP_ERROR_NO_MAP = 1000;

    public static final List<Integer> mAvoid_Road_Id = new ArrayList<Integer>();
    public static final List<IPOINT> mAvoid_Position = new ArrayList<IPOINT>();
    public static final List<BOUND_BOX> mAvoid_Area = new ArrayList<BOUND_BOX>();

    public static void setEnginePath(String enginePath, String filesPath) {
    }

    public static int UI_InitializeAll(Context context, evvovo_listener listener, int width, int height) {
        return 0;
    }

    public static void SetCallbackClass(String className) {
    }

    public static void SYS_SetResolution(int resolution) {
    }

    public static void MV3D_SetPixelPerCentimeter(float pixelPerCm) {
    }

    public static void SYS_SetAutoZoom(int autoZoom) {
    }

    public static boolean SYS_ResetRPPos(int index, boolean redraw) {
        return true;
    }

    public static void SYS_SetSearchPos(int x, int y, int roadId, String name, String tel) {
    }

    /** No map: a search position never lies on a road. */
    public static boolean SYS_GetSearchPos(POI_INFO info) {
        return false;
    }

    public static int SYS_GetHouseNumber_CurrMMPos(WrapString soddi, WrapString houseNumber) {
        return 0;
    }

    public static int UI_CheckEndPos() {
        return 0;
    }

    public static void UI_SetEndPos(boolean cancel, boolean forceVoice) {
    }

    public static void UI_SetRpIdx(int index) {
    }

    public static void UI_SetRoutePlanOption(int index, int vehicle, int option, boolean useToll, boolean fire) {
    }

    public static void UI_RoutePlan(boolean autoStart, boolean autoReroute, boolean fire, int mode, WrapInt error, boolean callback) {
        error.value = RP_ERROR_NO_MAP;
    }

    public static void RG_GuideRemoveAll() {
    }

    /** No route: nothing remains. */
    public static boolean RG_GetRemainInfo(RG_REMAIN_INFO info) {
        info.dist = 0;
        info.time = 0;
        info.etaTime = 0;
        return false;
    }

    public static void UI_SetMapMoveMode(byte mode, boolean rotate, boolean callback) {
    }

    public static void UI_ZoomIn() {
    }

    public static void MVR_SetZoom(int x, int y) {
    }

    public static void MV3D_SetVehicleMark(int mark, int state) {
    }

    public static void PROJ_MAPtoWGS84(int x, int y, WrapDouble lon, WrapDouble lat) {
        lon.value = x / 1e6;
        lat.value = y / 1e6;
    }

    public static void PROJ_WGS84toMAP(double lat, double lon, WrapInt x, WrapInt y) {
        x.value = (int) Math.round(lon * 1e6);
        y.value = (int) Math.round(lat * 1e6);
    }

    public static void SND_SetResPrefix(String prefix) {
    }

    public static void GPS_Android_SetInfo(int provider, int countdown, double speed, double bearing,
                                           double lon, double lat, double accuracy, double altitude) {
    }

    public static void GPS_LogEnd() {
    }

    public static int RP_AddAvoidanceWithRoadId(int roadId) {
        return 0;
    }

    public static int RP_AddAvoidanceWithNodePosition(int x, int y) {
        return 0;
    }

    public static int RP_AddAvoidanceWithArea(int xmin, int ymin, int xmax, int ymax) {
        return 0;
    }
}
