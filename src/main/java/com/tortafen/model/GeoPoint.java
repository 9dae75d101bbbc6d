/*
 * Holds a latitude/longitude pair in degrees. It can be built directly, from integers scaled by a
 * divisor, from a Coordinate, or from engine map coordinates through EvvovoApi.PROJ_MaptoWGS84. It
 * is Parcelable, writing and reading latitude then longitude, and can format itself as an
 * east/north string. currentOrDefault picks a position by falling back from the engine's car
 * position, to caller-supplied values, to a fixed default.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.jni.Coordinate;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugLog;

import java.text.DecimalFormat;

import kr.co.evvovo.engine.struct.IPOINT;
import kr.co.evvovo.engine.struct.NDB_RESULT;

public class GeoPoint implements Parcelable {
	
	double longitude;

	double latitude;
	
	public GeoPoint(double latitude, double longitude) {
		DebugLog.isDebugEnabled();
		
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setLatitude(double gpsLat) {
		this.latitude = gpsLat;
	}

	public void setLongitude(double gpsLon) {
		this.longitude = gpsLon;
	}

	public double getLat() {
		return getLatitude();
	}

	public double getLon() {
		return getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public static GeoPoint fromMicroDegrees(long lat, long lon) {
		return fromScaled(lat, lon, 1000000);
	}

	static GeoPoint fromScaled(long lat, long lon, float scale) {

		Double latDouble = 0.0;
		Double lonDouble = 0.0;

		try{
			// Dividing as float keeps only about seven significant digits; going through
			// Float.toString before Double.valueOf gives the float's shortest decimal form rather
			// than its widened binary value.
			Float floatLat = Float.valueOf(lat) / scale;
			Float floatLon = Float.valueOf(lon) / scale;

			latDouble = Double.valueOf(floatLat.toString());
			lonDouble = Double.valueOf(floatLon.toString());
		} catch(NumberFormatException e) {

			// On failure the point falls back to 0.0, 0.0.
			e.printStackTrace();
		}

		return new GeoPoint(latDouble, lonDouble);
	}

	public static GeoPoint fromCoordinate(Coordinate gcoord) {

		// gcoord holds millionths of a degree (CoordinateParser).
		return new GeoPoint(gcoord.lat / 1000000.0, gcoord.lon / 1000000.0);
	}

	public static GeoPoint fromPoi(PoiSearchResult poi) {

		return fromNdbResult(poi.result);
	}

	public static GeoPoint fromNdbResult(NDB_RESULT result) {

		return EvvovoApi.PROJ_MaptoWGS84(result.x, result.y);
	}

	public String toDisplayString() {
		// Six fixed decimals after the dot, so 121.5217781 prints as "121.521778"; longitude comes
		// first as "E", then latitude as "N".
		DecimalFormat longIxFormat = new DecimalFormat("###.000000");
		StringBuilder sb = new StringBuilder();
		sb.append("E ").append(longIxFormat.format(getLongitude()));
		sb.append(" ,N ").append(longIxFormat.format(getLatitude()));

		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel des, int flags) {
		// This order must match the Parcel constructor, which reads latitude first.
		des.writeDouble(latitude);
		des.writeDouble(longitude);
	}
	
	public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
		
		@Override
		public GeoPoint createFromParcel(Parcel src) {
			return new GeoPoint(src);
		}
		
		@Override
		public GeoPoint[] newArray(int size) {
			return new GeoPoint[size];
		}
	};
	
	public GeoPoint(Parcel src) {
		this.latitude = src.readDouble();
		this.longitude = src.readDouble();
	}

	public static GeoPoint defaultLocation() {
		return new GeoPoint(25.026383,  121.5217781);
	}

	public static GeoPoint currentOrDefault(double lat, double lon) {
		final IPOINT currentCarPos = EngineApi.Search.SYS_GetCarPos_ForSearch();

		// The car position is used only when both map coordinates are positive.
		if (currentCarPos != null && currentCarPos.x > 0 && currentCarPos.y > 0) {
			return EvvovoApi.PROJ_MaptoWGS84(currentCarPos.x, currentCarPos.y);
		}


		GeoPoint gp = null;

		// A zero in either argument counts as unset, so (0, 121.5) gives the default location.
		if (lat != 0d && lon != 0d) {
			gp = new GeoPoint(lat, lon);
		} else {
			gp = GeoPoint.defaultLocation();
		}

		return gp;
	}
}
