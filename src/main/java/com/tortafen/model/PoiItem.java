/*
 * Holds one point of interest and formats it for display. Its public fields are set by callers or
 * read from a Parcel. The helpers join address parts, pick a phone number or coordinates, build a
 * category path, pull the first image from a JSON array and turn rank and count strings into
 * numbers. sortByDistance stores each item's distance from the device's last known location and
 * sorts by it, and getDistanceText reuses that stored value when it is positive.
 */
package com.tortafen.model;

import android.app.Activity;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.utility.AppUtils;
import com.tortafen.utility.LocationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class PoiItem implements Parcelable {

	public String countText, code, name, address, district;
	public String largeCategory, smallCategory, memo;
    public String phone, thumbnail, remark;
    public String fax, tel2;
	public double lon, lat;
    public float rating;
	public int kind;

	public String zipCode;

	public String openHours;

	public String parking;

	public String imageUrl;

	public static final Parcelable.Creator<PoiItem> CREATOR
	= new Parcelable.Creator<PoiItem>() {

		@Override
		public PoiItem createFromParcel(Parcel source) {

			return new PoiItem(source);
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};

	/**
	 * Leaves all strings null. The helpers that call isEmpty need district, address, phone and
	 * both categories set first.
	 */
	public PoiItem() {
		super();
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them; any change goes into both
	 * methods.
	 */
	public PoiItem(Parcel in) {

		this.name = in.readString();
		this.district = in.readString();
		this.code = in.readString();
		this.lon = in.readDouble();
		this.lat = in.readDouble();
		this.address = in.readString();
		this.countText = in.readString();
		this.largeCategory = in.readString();
		this.smallCategory = in.readString();
		this.phone = in.readString();
		this.fax = in.readString();
		this.zipCode = in.readString();
		this.memo = in.readString();
		this.rating = in.readFloat();
		this.openHours = in.readString();
		this.parking = in.readString();
		this.imageUrl = in.readString();
		this.kind = in.readInt();
		this.tel2 = in.readString();
		this.imagesJson = in.readString();
        this.thumbnail = in.readString();
        this.distance = in.readDouble();
		this.remark = in.readString();
        this.rankText = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(name);
		dest.writeString(district);
		dest.writeString(code);
		dest.writeDouble(lon);
		dest.writeDouble(lat);
		dest.writeString(address);
		dest.writeString(countText);
		dest.writeString(largeCategory);
		dest.writeString(smallCategory);
		dest.writeString(phone);
		dest.writeString(fax);
		dest.writeString(zipCode);
		dest.writeString(memo);
		dest.writeFloat(rating);
		dest.writeString(openHours);
		dest.writeString(parking);
		dest.writeString(imageUrl);
		dest.writeInt(kind);
		dest.writeString(tel2);
		dest.writeString(imagesJson);
        dest.writeString(thumbnail);
        dest.writeDouble(distance);
		dest.writeString(remark);
        dest.writeString(rankText);
	}
	/*
	 * Utility methods for UI presentation
	 */


	// 01.業者地址
	public String getFullAddress() {
		String fullAddress = "";
		String curDistrict = "";
		String curAddress = "";
		boolean hasDistrict = !this.district.isEmpty();
		boolean hasAddress = !this.address.isEmpty();
		if (hasAddress)
			curAddress = this.address;
		if (hasDistrict)
			curDistrict = this.district;

		// A space goes between the parts only when the last character of district and the first of
		// address are both below 128. For example, AB and cd give AB cd, while a non-ASCII
		// character on either side joins them directly. When only one part is non-empty, that part
		// is returned alone.
		if (hasDistrict && hasAddress) {
			try {
				String firstString = curAddress.substring(0, 1);
				String lastString = curDistrict.substring(curDistrict.length()-1, curDistrict.length());
				if (firstString.charAt(0) < 128 && lastString.charAt(0) < 128)
					fullAddress = curDistrict + " " + curAddress;
				else
					fullAddress = curDistrict + curAddress;
			} catch (Exception e) {
				e.printStackTrace();
				fullAddress = curDistrict + curAddress;
			}
		}
		else
			fullAddress = curDistrict + curAddress;

		return fullAddress;
	}

    // 02.業者手機/經緯度
    public String getPhoneOrCoords() {
        String phonetext = this.phone;
        // An empty phone falls back to latitude and longitude, for example 1.5,2.25.
        if (this.phone.isEmpty())
            phonetext = lat + "," + lon;

        return phonetext;
    }

    // 03.業者類型
    public String getCategoryPath() {
        String categorytext = "";
        boolean hasLCategory = !this.largeCategory.isEmpty();
        boolean hasSCategory = !this.smallCategory.isEmpty();

        // With both categories present the result is large > small; with only one, that one is
        // used alone.
        if (hasLCategory && hasSCategory)
            categorytext = largeCategory + " > " + smallCategory;
        else {
            if (hasSCategory)
                categorytext = smallCategory;

            if (hasLCategory)
                categorytext = largeCategory;
        }

        return categorytext;
    }

    // 04 業者第一張圖
    public String imagesJson;

    public String getFirstImageUrl(){
        String firstImgUrl = "";
        try {
            // A null imagesJson gives an empty string. If the text is a JSON array whose first
            // element is non-empty, that element is returned. An empty first element, an empty
            // array or text that does not parse returns imagesJson unchanged.
            if (imagesJson != null) {
                JSONArray array = new JSONArray(imagesJson);
                if (!array.get(0).toString().isEmpty())
                    firstImgUrl = array.get(0).toString();
                else
                    firstImgUrl = imagesJson;
                }
        } catch (JSONException e) {
            e.printStackTrace();
            firstImgUrl = imagesJson;
        }
     return firstImgUrl;
    }

    // 05.業者距離,計算出距離並排序
    public double distance;

    /**
     * Sorts the given list in place and returns the same list. A null or empty list is returned
     * untouched.
     */
    public static ArrayList<PoiItem> sortByDistance (
            Activity activity, ArrayList<PoiItem> list) {

        if (list != null && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {

                // Calculate distance
                Location currentLocation =
                        LocationService.getLastKnownLocation(activity);

                // With no known location the item keeps its previous distance. The location is
                // fetched again for each item.
                if (currentLocation != null) {

                    double curLat = currentLocation.getLatitude();
                    double curLon = currentLocation.getLongitude();

                    double distance = 0;
                    try {
                        distance =
                                AppUtils.calculateDistance(curLat, curLon,
                                        list.get(i).lat, list.get(i).lon);
                    } catch (IllegalArgumentException e) {
                        // A rejected coordinate pair stores distance 0, which places that item
                        // ahead of any item with a positive distance.
                        e.printStackTrace();
                    }

                    list.get(i).distance = distance;

                }
            }
        } else
            return list;

        // Sort poiDetail list by ascending distance
        if (list != null && list.size() > 0) {
            Collections.sort(list, new Comparator<PoiItem>() {

                @Override
                public int compare(PoiItem obj1, PoiItem obj2) {
                    return compareDistance(obj1, obj2);
                }

                // Double.compare orders ascending, for example 120.0 before 850.5. Ties keep their
                // original order because Collections.sort is stable.
                int compareDistance(PoiItem poi1, PoiItem poi2) {
                    // Distances are compared numerically.
                    return Double.compare(poi1.distance, poi2.distance);
                }
            });
            return list;
        } else
            return list;

    }

    // 06.業者介紹
    public String nullToEmpty(String text) {
        String empty = "";
        return defaultIfNull(text, empty);
    }

    public String defaultIfNull(String object, String defaultString) {
        return object == null ? defaultString : object;
    }

    public String getRemarkText() {
        return nullToEmpty(remark);
    }
    // 07. rank
    public String rankText;

    // 08. 座標
    public GeoPoint getLocation() {
        return new GeoPoint(this.lat, this.lon);
    }

    // 09. rank value
    public int getRankValue() {
        int rankInt = 0;
        try {
            // A null or non-numeric rankText, for example 7a, gives 0, while 7 gives 7.
            rankInt = Integer.valueOf(rankText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rankInt;
    }
    // 10. count value
    public int getCountValue() {
        int countInt = 0;
        try {
            // countText follows the same rule as rankText in getRankValue.
            countInt = Integer.valueOf(countText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return countInt;
    }

    // 11. distance (for ascending)
    public String getDistanceText(Activity activity) {

        String distanceText = "";

        // A stored distance is reused only when it is positive. A value of 0 or less triggers a
        // fresh calculation, which is formatted but not stored. Without a known location the text
        // is empty, and a rejected coordinate pair gives 0.0m.
        if (this.distance > 0)
            distanceText = AppUtils.formatDistance(this.distance);
        else {
            // Calculate distance
            Location currentLocation =
                    LocationService.getLastKnownLocation(activity);

            if (currentLocation != null) {

                double curLat = currentLocation.getLatitude();
                double curLon = currentLocation.getLongitude();
                try {
                    double distance =
                            AppUtils.calculateDistance(curLat, curLon, this.lat, this.lon);
                    distanceText = AppUtils.formatDistance(distance);
                } catch (IllegalArgumentException e) {
                    distanceText = "0.0m";
                    e.printStackTrace();
                }
            }
        }

        return distanceText;
    }
}
