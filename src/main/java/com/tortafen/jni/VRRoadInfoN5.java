/*
 * Road-info result carrying an address, distance and angle, plus a position built from integer
 * coordinates scaled by one million; FormatUtil formats the distance for display.
 */
package com.tortafen.jni;

import com.tortafen.model.GeoPoint;
import com.tortafen.utility.FormatUtil;

public class VRRoadInfoN5 extends VRRoadInfo {
	public String addr;
	public String region;
	public int dist;
	public int angle;
	public GeoPoint kwPosition;

	public VRRoadInfoN5(String retAddr, int latitude, int longtitude) {
		super();
		this.addr = retAddr;
		this.dist = 0;
		this.angle = 0;
		// Float division scales back, e.g. 25033000 / 1000000f gives about 25.033; a float keeps
		// only about seven significant digits.
		this.kwPosition = new GeoPoint(latitude/1000000f, longtitude/1000000f);
	}

	public VRRoadInfoN5() {
		super();
	}
	
	public String getDist() {
		return FormatUtil.formatDistance(dist);
	}
	
}
