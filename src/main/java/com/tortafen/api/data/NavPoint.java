/*
 * Parcelable navigation target, built either from coordinates or from an address. NavikingCaller
 * reads its command type and its comma-separated text form into the request extras.
 */
package com.tortafen.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.error.ApiException;

public class NavPoint implements Parcelable {
	double latitude = 0;
	double longitude = 0;
	int routeType = -1;
	String name, address;
	
	public NavPoint(double lat, double lon) throws ApiException{
		// Defaults to route type -1 and a name of a single space.
		this(lat, lon, -1, " ");
	}
	
	/**
	 * 
	 * @param routeType Routing type
	 * @param name Name of the place.
	 */
	public NavPoint(double lat, double lon, int routeType, String name) throws ApiException {
		super();
		// Rejects any point whose latitude exceeds its longitude. For example, lat 25.0 with lon
		// 121.5 passes, while lat 50 with lon 10 throws.
		if (Validator.isLatGreaterThanLon(lat, lon)) {
			throw new ApiException("Lat can't be large then lon.");
		}
		
		this.latitude = lat;
		this.longitude = lon;
		this.routeType = routeType;
		this.name = name;
		address = null;
	}
	
	/**
	 * 
	 * @param address Address of point to go with.
	 * @param name Name of the place.
	 */
	public NavPoint(String address, String name) throws ApiException {
		super();
		
		// The address must be non-null and at least three characters long.
		if (!Validator.isAddressValid(address)) {
			throw new ApiException("Address can not null or empty.");
		}
		
		// Zero coordinates make getCommandType choose the address command.
		latitude = 0;
		longitude = 0;
		this.routeType = -1;
		
		this.address = address;
		this.name = name;
	}
	
	public NavPoint(Parcel in) {
		// The read order must match writeToParcel exactly: two doubles, an int, then two strings.
		latitude = in.readDouble();
		longitude = in.readDouble();
		routeType = in.readInt();
		name = in.readString();
		address = in.readString();
	}
	
    public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void clearAddress() {
		this.address = null;
	}
	
	public String getCommandType() {
		// Point2Navi needs both coordinates to be nonzero; a point with a zero latitude or
		// longitude yields Navi2Addr whether or not it has an address.
		if (latitude != 0 && longitude != 0) {
			return "Point2Navi";
		} else if (address != null && address.length() > 0) {
			return "Navi2Addr";
		}
		return "Navi2Addr";
	}

	public static class Validator {
		public static boolean isLatGreaterThanLon(double lat, double lon) {
	    	return (lon < lat);
	    }
		
		public static boolean isAddressValid(String address) {
			if (address == null) {
				return false;
			}
			return (address.length() >= 3);
		}
	}
	
    // Additional methods for Parcelable interface.
	@Override
    public int describeContents() {
    	return 0;
    }
	
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(routeType);
        dest.writeString(name);
        dest.writeString(address);
    }
    
    /**
     * Rebuilds each point through the Parcel constructor, so field order is defined there and in
     * writeToParcel.
     */
    public static final Parcelable.Creator<NavPoint> CREATOR = new Parcelable.Creator<NavPoint>() {
    	
        @Override
        public NavPoint createFromParcel(Parcel in) {
        	return parseNavPoint(in);
        }
    	
        @Override
        public NavPoint[] newArray(int size) {
            return createNavPointArray(size);
        }
    	
    	public NavPoint parseNavPoint(Parcel in) {
    		return new NavPoint(in);
        }
    	
        public NavPoint[] createNavPointArray(int size) {
            return new NavPoint[size];
        }
    };
    
    @Override
    public String toString() {
    	// The address is left out; for example, 25.0, 121.5 and "Home" give "25.0,121.5,Home".
    	return this.latitude + "," + this.longitude + "," + this.name;
    }
}
