package com.tortafen.model.guide;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A traffic camera on a road of the route (GetCCTVByRoadID): its id and name, the road it watches,
 * its position in degrees, the distance to it in metres (-1 when unknown) and the road's TMC speed.
 */
public class CameraInfo implements Parcelable {

	int cameraId;
	String cameraName = "";
	int roadId;
	String roadName = "";
	double latitude;
	double longitude;
	int distance = -1;
	int speed;

	public CameraInfo(JSONObject targetObj) throws JSONException {
		cameraId = targetObj.getInt("Camera_ID");
		cameraName = targetObj.optString("Camera_Name", "");
		roadId = targetObj.getInt("RoadID");
		roadName = targetObj.optString("RoadName", "");
		latitude = targetObj.optDouble("Lat", 0);
		longitude = targetObj.optDouble("Lon", 0);
		distance = targetObj.optInt("Distance", -1);
		speed = targetObj.optInt("Speed", 0);
	}

	protected CameraInfo(Parcel in) {
		cameraId = in.readInt();
		cameraName = in.readString();
		roadId = in.readInt();
		roadName = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		distance = in.readInt();
		speed = in.readInt();
	}

	public int getCameraId() { return cameraId; }
	public int getId() { return cameraId; }
	public String getCameraName() { return cameraName; }
	public String getName() { return cameraName; }
	public int getRoadId() { return roadId; }
	public String getRoadName() { return roadName; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public int getDistance() { return distance; }
	public int getSpeed() { return speed; }
	public void setTmcSpeed(int speed) { this.speed = speed; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cameraId);
		dest.writeString(cameraName);
		dest.writeInt(roadId);
		dest.writeString(roadName);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(distance);
		dest.writeInt(speed);
	}

	public static final Parcelable.Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
		public CameraInfo createFromParcel(Parcel source) {
			return new CameraInfo(source);
		}

		public CameraInfo[] newArray(int size) {
			return new CameraInfo[size];
		}
	};
}
