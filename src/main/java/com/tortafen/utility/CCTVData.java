package com.tortafen.utility;

import com.tortafen.navi.DetourPoint;
import com.tortafen.navi.MyLocation;

/**
 * A traffic camera on a route or detour: its id (-1 for a plain route point), the speed it
 * reports, where it stands, the route point it belongs to, and its name.
 */
public class CCTVData {
	public int mCameraID;
	public int mSpeed;
	public MyLocation mLocationCamera;
	public DetourPoint mLocationRoad;
	public String mCameraName;

	public CCTVData(int cameraID, int speed, MyLocation locationCamera, DetourPoint detourPoint, String cameraName) {
		mCameraID = cameraID;
		mSpeed = speed;
		mLocationCamera = locationCamera;
		mLocationRoad = detourPoint;
		mCameraName = cameraName;
	}
}
