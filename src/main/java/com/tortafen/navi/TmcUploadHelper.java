/*
 * Static helpers that turn engine map-match results, GPS fixes and road-passage timings into the
 * comma-separated, mostly hexadecimal text records that UploadTmcThread batches and uploads. For a
 * single point, buildRecord combines getSignedRoadId, formatMatchLine, formatCurrentGpsXy and the
 * road kind into a TmcRecord, and formatRecord later renders it with a seconds timestamp. For a
 * finished road, buildLineInfo turns a RoadState into a TmcLineSpeed with a derived speed, and
 * formatSpeedRecord renders it. Coordinates go through the engine's map-to-WGS84 projection and
 * are stored as integer micro-degrees.
 */
package com.tortafen.navi;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import com.tortafen.model.GeoPoint;
import com.tortafen.guidance.GuideDetail;
import com.tortafen.navi.callbacks.TmcLineSpeed;
import com.tortafen.navi.callbacks.TmcRecord;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugLog;

import kr.co.evvovo.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.evvovo.engine.struct.RG_GUIDE_INFO;

public class TmcUploadHelper {

    static String TAG = "TmcUploadThreadHelper";

    /**
     * Holds latitude in x and longitude in y as degrees times one million, truncated toward zero,
     * so 25.0339641 becomes 25033964.
     */
    static class MicroDegreePoint extends Point {

        public MicroDegreePoint(double latitude, double longitude) {
            x = (int) (latitude * 1E6);
            y = (int) (longitude * 1E6);
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * Returns 0 for a null result and negates kwt_roadId when link_dir is zero or negative, so the
     * direction travels in the sign; road 1234 with link_dir 0 gives -1234.
     */
    public static int getSignedRoadId(MAP_MATCH_RESULT_INFO matchResult) {
        final int roadId;
        if (matchResult == null) {
            roadId = 0;
        } else if (matchResult.link_dir <= 0)
            roadId = -matchResult.kwt_roadId;
        else
            roadId = matchResult.kwt_roadId;

        return roadId;
    }

    public static String formatMatchLine(MAP_MATCH_RESULT_INFO matchResult, Location location, int kwtRoadId) {
        String match_line = null;

        MicroDegreePoint pt = null;
        final int x, y, speed;
        // matchResult must not be null here, because is_match is read at once. A matched point
        // uses the snapped position and the engine's speed; otherwise the raw GPS position is
        // used, with the fix's speed converted from metres per second to km/h, so 10 m/s gives 36.
        boolean isMatched = matchResult.is_match == 1;

        if (isMatched) {
            GeoPoint mapPt = EvvovoApi.PROJ_MaptoWGS84((int) matchResult.x,
                    (int) matchResult.y);
            pt = new MicroDegreePoint(mapPt.getLatitude(), mapPt.getLongitude());

            x = pt.getX();
            y = pt.getY();
            speed = matchResult.speed;
        } else {
            GeoPoint mapPt = EvvovoApi.PROJ_MaptoWGS84((int) matchResult.gps_x,
                    (int) matchResult.gps_y);
            pt = new MicroDegreePoint(mapPt.getLatitude(), mapPt.getLongitude());
            x = pt.getX();
            y = pt.getY();
            speed = (int) (location.getSpeed() * 3.6F);
        }

        // All four fields are hex, and a negative road id prints as its 32-bit two's complement,
        // so -5 appears as FFFFFFFB.
        match_line = String.format("%X,%X,%X,%X", x, y, kwtRoadId, speed);
        return match_line;
    }

    public static String toHexString(int value) {
        return String.format("%X", value);
    }

    public static String formatRecord(TmcRecord record) {
        String sTime = "";

        // Picks the first time source above 1420070400, fix time first and then elapsedTime, or
        // else the wall clock, and renders it through toSeconds, which divides by 1000.
        if (record.locationTime > 1420070400)
            sTime = "" + toSeconds(record.locationTime);
        else if (record.elapsedTime > 1420070400)
            sTime = "" + toSeconds(record.elapsedTime);
        else
            sTime = "" + toSeconds(System.currentTimeMillis());

        return formatRecordWithTime(record, sTime);
    }

    public static String formatRecordWithTime(TmcRecord record, String sTime) {
        return record.matchLine + "," + sTime + "," + record.roadKind + "," + record.gpsInfo;
    }

    /**
     * Road id, speed and elapsed time are hex, the timestamp is decimal seconds, road kind is
     * decimal, and next road id and the TMC value are hex; roadId 255, speed 60, elapse 30000,
     * timestamp 1600000000000, kind 5, next 16 and tmc 40 give FF,3C,7530,1600000000,5,10,28.
     */
    public static String formatSpeedRecord(TmcLineSpeed record, int roadKind) {
        String data = String.format("%X,%X,%X,",
                record.roadId,
                record.speed,
                record.elapseTime)
                + toSeconds(record.timestamp)
                + ","
                + roadKind + ","
                + String.format("%X", record.nextRoadId)
                + "," + String.format("%X", record.tmcSpeed);

        return data;
    }

    public static String toSeconds(long tt)
    {
        String tTime = "";
        try {

            // Integer division truncates, so 1999 becomes "1" and 1600000000123 becomes
            // "1600000000".
            tTime = String.valueOf(tt / 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tTime;
    }

    /**
     * Uses the raw GPS position rather than the snapped one and appends the heading; a
     * NullPointerException, such as from a null matchResult, makes it return null instead of a
     * string.
     */
    public static String formatCurrentGpsXy(MAP_MATCH_RESULT_INFO matchResult) {
        String data = "";
        try {
            GeoPoint gps = EvvovoApi.PROJ_MaptoWGS84((int) matchResult.gps_x,
                    (int) matchResult.gps_y);
            MicroDegreePoint pt = new MicroDegreePoint(gps.getLatitude(),
                    gps.getLongitude());

            int latitude = pt.getX();
            int longitude = pt.getY();
            int angle = matchResult.angle;
            Log.i(TAG, "getTmcInfoCurrentGpsXy:" + angle);
            data = String.format("%X,%X,%X", latitude, longitude, angle);
        } catch (NullPointerException e) {
            data = null;
            e.printStackTrace();
        }

        return data;
    }

    public static int getRoadKindFor(Context context) {
        int avoidanceType = AvoidanceManager.getAvoidanceType();
        int vehicleTypeIndex = SettingEngine.VehicleRouting.getVehicleTypeIndex(
                context, avoidanceType);
        return mapRoadKind(avoidanceType, vehicleTypeIndex);
    }

    /**
     * Vehicle type indexes 1 to 4 map to road kinds 5, 6, 8 and 9; any other index, including 0
     * and negatives, gives 0.
     */
    public static int mapRoadKind(int avoidanceType, int vehicleTypeIndex) {
        int roadKind;

        switch (vehicleTypeIndex) {
            case 1:
                roadKind = 5;
                break;
            case 2:
                roadKind = 6;
                break;
            case 3:
                roadKind = 8;
                break;
            case 4:
                roadKind = 9;
                break;
            default:
                roadKind = 0;
                break;
        }
        return roadKind;
    }

    /**
     * Each part is computed from the same match result. formatMatchLine needs location for the
     * speed when the point is unmatched, and locationTime and elapsedTime later drive
     * formatRecord's choice of timestamp.
     */
    public static TmcRecord buildRecord(Context context, MAP_MATCH_RESULT_INFO matchResult, Location location, int mapRoadKind, long elapseTime) {
        int kwtRoadId = getSignedRoadId(matchResult);
        TmcRecord record = new TmcRecord();
        record.elapsedTime = elapseTime;
        record.matchLine = formatMatchLine(matchResult, location, kwtRoadId);
        record.roadKind = toHexString(mapRoadKind);
        record.locationTime = location.getTime();
        record.gpsInfo = formatCurrentGpsXy(matchResult);

        return record;
    }

    public static TmcLineSpeed buildLineInfo(UploadTmcThread.RoadState roadState,
                                             int nextRoadId,
                                             int roadKind) {
        TmcLineSpeed line = new TmcLineSpeed();
        line.roadId = roadState.roadId;
        line.nextRoadId = nextRoadId;
        line.timestamp = roadState.timestamp;
        // Elapsed time is in the caller's clock units, which are milliseconds from elapsedRealtime
        // in UploadTmcThread; a zero span is forced to 1 so the division below cannot divide by
        // zero.
        line.elapseTime = (int) (roadState.exitTime - roadState.enterTime);
        if (line.elapseTime == 0)
            line.elapseTime = 1;
        double targetDist = roadState.distance;
        // Speed is 3600 times distance divided by elapsed milliseconds, truncated, so distance 500
        // over 36000 ms gives 50.
        line.speed = (int) ((3600 * targetDist) / line.elapseTime);

        DebugLog.logDebug(TAG,
                "getTmcLineInfo,targetDist=" + targetDist
                        + ",elapseTime=" + line.elapseTime
                        + ",speed=" + line.speed);

        // tmcSpeed carries the caller's road code, which UploadTmcThread takes from
        // selectRoadCode.
        line.tmcSpeed = roadKind;
        return line;
    }

    /**
     * Measures the distance covered by a guide part. Part 0 counts as 1; otherwise the result is
     * this part's targDist minus the previous part's, and if that drops to -1 or below, this
     * part's own targDist is used instead. For example, 1200 after 800 gives 400, and 300 after
     * 900 gives 300.
     */
    public static double getTargetDistanceDiff(int partIndex, RG_GUIDE_INFO guide) {
        double distanceDiff;
        if (partIndex == 0) {
            distanceDiff = 1;
        } else {
            RG_GUIDE_INFO prevGuide = new RG_GUIDE_INFO();
            EngineApi.RG_GetGuideInfo(partIndex - 1, prevGuide, true, true);
            distanceDiff = guide.targDist - prevGuide.targDist;
            if (distanceDiff <= -1)
                distanceDiff = guide.targDist;

        }
        return distanceDiff;
    }

    /**
     * -1 marks that no TMC speed is in use for the road.
     */
    static int selectRoadCode(boolean isTmcUse, GuideDetail guide) {
        return isTmcUse ? guide.getTmcSpeed() : -1;
    }
}
