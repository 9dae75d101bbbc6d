package com.tortafen.navi;

import java.io.Serializable;

/**
 * A traffic camera on a road of the route and the speed it last measured (-1 while unknown);
 * its position in millionths of a degree.
 */
public class CCTV_Speed implements Serializable {
    public int CCTVCameraID;
    public int CurrentSpeed;
    public int CameraLon;
    public int CameraLat;
    public String Name;

    public CCTV_Speed(int cameraId, int currentSpeed, int lon, int lat, String name) {
        this.CCTVCameraID = cameraId;
        this.CurrentSpeed = currentSpeed;
        this.CameraLon = lon;
        this.CameraLat = lat;
        this.Name = name;
    }
}
