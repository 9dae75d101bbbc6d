/*
 * A named point in the map engine's integer x/y coordinates, with a road id. It is built from an
 * engine search result, from WGS84 latitude/longitude through EvvovoApi, or from a parcel.
 * toWgs84() converts back, and writeToParcel with the Parcel constructor carries it between
 * Android components.
 */
package com.tortafen.model;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class TargetPoint implements Parcelable {

    int x;
    int y;
    int roadId;
    String name;

    public TargetPoint(int x, int y, int roadId, String name) {
        this.x = x;
        this.y = y;
        this.roadId = roadId;
        this.name = name;
    }

    public TargetPoint(NDB_RESULT poiInfo) {
        // A null result leaves x, y and roadId at 0 and name null, so hasLocation() reports false.
        if (poiInfo == null) return;

        if (poiInfo != null) {
            name = PoiSearch.buildDetail(poiInfo).name;
            x = poiInfo.x;
            y = poiInfo.y;
            roadId = poiInfo.roadid_and_se;
        }

    }

    public TargetPoint(float wgs84Lat, float wgs84Lon, String name) {
        // The converter takes longitude first, the reverse of this constructor's order; roadId
        // stays 0.
        Point point = EvvovoApi.convertWgs84LonLatToMap(wgs84Lon, wgs84Lat);
        this.x = point.x;
        this.y = point.y;
        this.name = name;
    }

    public TargetPoint(GeoPoint wgs84LatLon, String name) {
        Point point = EvvovoApi.convertWgs84LonLatToMap(wgs84LatLon.longitude, wgs84LatLon.latitude);
        this.x = point.x;
        this.y = point.y;
        this.name = name;
    }

    public TargetPoint(GeoPoint wgs84LatLon, String name, int roadId) {
        Point point = EvvovoApi.convertWgs84LonLatToMap(wgs84LatLon.longitude, wgs84LatLon.latitude);
        this.x = point.x;
        this.y = point.y;
        this.name = name;
        this.roadId = roadId;
    }

    public boolean hasLocation() {
        // Both coordinates must be non-zero, so (0, 0) and also a point such as (0, 5) count as
        // having no location.
        return x != 0 && y != 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Runs the map-to-WGS84 conversion on every call.
        String latLon = toWgs84().toDisplayString();
        return "TargetPoint@" + "name:" + name + ",latLon:" + latLon;
    }

    public static final Parcelable.Creator<TargetPoint> CREATOR = new Parcelable.Creator<TargetPoint>() {
        public TargetPoint createFromParcel(Parcel in) {
            return new TargetPoint(in);
        }

        public TargetPoint[] newArray(int size) {
            return new TargetPoint[size];
        }
    };

    /**
     * Reads name, x, y and roadId in the order writeToParcel writes them; both must change
     * together.
     */
    public TargetPoint(Parcel in) {
        name = in.readString();
        x = in.readInt();
        y = in.readInt();
        roadId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(roadId);
    }

    /**
     * Map coords to WGS84 latitude & longitude
     */
    public GeoPoint toWgs84() {
        return EvvovoApi.PROJ_MaptoWGS84(x, y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getName() {
        return name;
    }

    public int getRoadId() {
        return roadId;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
