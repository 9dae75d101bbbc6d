/*
 * Formats the fields of traffic upload records as comma-separated text, mixing hex and decimal.
 * Sources are the road ID from the current draw info, GPS position and speed, the route method
 * setting and GPS times. The record classes nested in UploadTMCThread supply the parts.
 */
package com.tortafen.navi;

import android.text.format.Time;

import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.ui.navi.NaviPaint;
import com.tortafen.utility.SettingsManager;

public class TmcUploadThreadHelper {
    protected static final String TAG = "TmcUploadThreadHelper";

    /**
     * The road ID is negated unless nOneWay is 1. Example: 1234 with nOneWay 0 gives -1234.
     */
    public static int getRoadId() {
        long oneway = NaviPaint.strDrawInfo.DrawMapInfo.nOneWay;
        int roadID = (int) NaviPaint.strDrawInfo.DrawMapInfo.nKWRoadID;

        if(oneway != 1)
        {
            //wrong direction RoadID should be minus value
            roadID = -roadID;
        }
        return roadID;
    }

    public static String getTmcInfoString(GPSDATA gpsData, int roadID) {
        // Latitude (y) and longitude (x) are multiplied by one million and truncated to int.
        // Example: 25.033 becomes 25033000, printed as 17DF928. A negative road ID prints in two's
        // complement, so -1234 becomes FFFFFB2E.
        String strTMCInfo = String.format("%X,%X,%X,%X",
                (int)(gpsData.y*1000000.0),
                (int)(gpsData.x*1000000.0),
                roadID,
                (int)gpsData.speed);
        return strTMCInfo;

    }

    public static String getDrawInfo() {
        int nRouteMathod =  getUploadTMCRouteMethod();
        String strDrawInfo = String.format("%X", nRouteMathod);
        return strDrawInfo;
    }

    public static String getDotAppendData(UploadTMCThread.TMCInfo info) {
        // Layout: TMC info, then epoch seconds in decimal, then draw info.
        String strTime =  ","+getEpochTimeFormatByGpsTime(info.curGpsTimeForOffline) +",";
        String strDot = info.strTMCInfo + strTime + info.strDrawInfo;
        return strDot;
    }

    public static String appendLineSpeedData(UploadTMCThread.TMCSpeedInfo info, int DRStatus) {
        // RoadID, Speed, ElapseTime and NextRoadID are printed in hex, while the epoch seconds and
        // DRStatus stay decimal.
        String strLine = String.format("%X,%X,%X,", info.RoadID, info.Speed, info.ElapseTime);
        strLine = strLine + getEpochTimeFormatByGpsTime(info.GPSTime);
        strLine = strLine + "," + DRStatus;//function 要把車速訊號啟不啟用 normal(0)  / vehicle speed(1),
        strLine = strLine + "," + String.format("%X", info.NextRoadID);
        return strLine;
    }

    public static String getTimeFormatByGpsTime(long gpsTime) //毫秒
    {
        String strTime = "";
        try{
            // Time.month counts from zero, hence the +1; fields are not zero-padded.
            Time tm = new Time();
            tm.set(gpsTime);
            strTime = String.format("%d-%d-%d %d:%d:%d", tm.year, tm.month+1, tm.monthDay, tm.hour, tm.minute, tm.second );
        }catch(Exception e) {
            e.printStackTrace();
        }
        return strTime;
    }

    public static String getEpochTimeFormatByGpsTime(long gpsTime) //秒
    {
        String strTime = "";
        try{
            // Converts milliseconds to whole seconds by truncation; 1999 ms gives "1".
            strTime = String.valueOf(gpsTime / 1000); // Epoch時間
        }catch(Exception e) {
            e.printStackTrace();
        }
        return strTime;
    }

    public static int getUploadTMCRouteMethod() {
        // Maps the stored values 3000, 4000, 300 and 400 to 5, 6, 8 and 9; any other value gives
        // 0.
        int storeVal = SettingsManager.getRouteMethodValue();
        int routeMethodVal = 0;
        switch(storeVal){
            case 3000:
                routeMethodVal = 5;
                break;
            case 4000:
                routeMethodVal = 6;
                break;
            case 300:
                routeMethodVal = 8;
                break;
            case 400:
                routeMethodVal = 9;
                break;
            default:
                routeMethodVal = 0;
                break;

        }

        return routeMethodVal;
    }
}
