/*
 * Holds one saved favourite place and passes it between components as a Parcel. An instance starts
 * from initDefaults and is then filled from a name and GeoPoint, from a POI search result or from
 * a PoiInfo. Map-projection coordinates are converted to WGS84 latitude and longitude where
 * needed. Tags travel as one bracketed, comma-separated string in tagsJson, which getTags splits
 * into a list on demand.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class FavoriteItem implements Parcelable{

	public static final boolean debug = DebugLog.enabled;
	private static final String favItemKey = DebugLog.favPrefix + "FavItemN3";

	public String name;
	public int categoryId;

	public String memo;
	public String phone;
	public String category;
	public String placeName;
	public String address;
	public int pointType;
	public double lat;
	public double lon;
	public String ubCode;
	public int iconType;
	public long timestamp;
	public int sortOrder;

    public String coordString;

	public int flag;

	public int rank;
	public int status;
	public int roadId;

	public float score;

	public int valueA;
	public int valueB;
	public int valueC;

    public String extraData;
    public int extraFlag;
    public int extraNumber;
    public int extraIndex;

	public static final Parcelable.Creator<FavoriteItem> CREATOR = new Parcelable.Creator<FavoriteItem>() {
		public FavoriteItem createFromParcel(Parcel in) {
			return parseParcel(in);
		}
		public FavoriteItem[] newArray(int size) {
			return newArrayOf(size);
		}
		public FavoriteItem parseParcel(Parcel in) {
			return new FavoriteItem(in);
		}
		public FavoriteItem[] newArrayOf(int size) {
	        return new FavoriteItem[size];
	    }
	};

	/**
	 * coordString and rank are not set here, so afterwards coordString is null and rank is 0.
	 * timestamp is set to the current time in milliseconds.
	 */
	protected void initDefaults() {
		name = "";
		categoryId = -1;
		memo = "";
		phone = "";
		category = "";
		placeName = "";
		address = "";
		pointType = 0;
		sortOrder = 0;
		lat = 0.0f;
		lon = 0.0f;

		ubCode = "";
		iconType = 0;
		Time time = new Time();
		time.setToNow();
		timestamp = time.toMillis(true);
		flag = 0;

		phone = "";

		status = 0;

		roadId = 0;
		score = 0.0f;
		valueA = 0;
		valueB = 0;
		valueC = 0;

        // default data
        extraData = "";
        extraFlag = 0;
        extraNumber = 0;
        extraIndex = 0;
        // An empty bracket pair parses to an empty tag list in getTags.
        tagsJson = "[]";
	}

	public FavoriteItem() {
		this.initDefaults();
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them, without calling initDefaults.
	 * version, serverUpdateTime and updateTime are not in the parcel, so they come back as 0, and
	 * photoPath keeps its empty initial value.
	 */
	public FavoriteItem(Parcel in) {
		this.name = in.readString();
		this.categoryId = in.readInt();
		this.memo = in.readString();
		this.phone = in.readString();
		this.category = in.readString();
		this.placeName = in.readString();
		this.address = in.readString();
		this.lat = in.readDouble();
		this.lon = in.readDouble();
		this.ubCode = in.readString();
		this.iconType = in.readInt();
		this.pointType = in.readInt();
		this.sortOrder = in.readInt();
		this.coordString = in.readString();
		this.timestamp = in.readLong();
		this.flag = in.readInt();
		this.rank = in.readInt();
		this.status = in.readInt();
		this.roadId = in.readInt();
		this.score = in.readFloat();
		this.valueA = in.readInt();
		this.valueB = in.readInt();
		this.valueC = in.readInt();
        this.extraData = in.readString();
        this.extraFlag = in.readInt();
        this.extraNumber = in.readInt();
        this.extraIndex = in.readInt();
        this.tagsJson = in.readString();
	}

	public FavoriteItem(String name, GeoPoint location, String address, int point_type) {
		this.initDefaults();
		this.name = name;
		// With a null location, address, coordString, lat and lon keep their defaults: an empty
		// address, a null coordString and coordinates of 0.
		if (location != null) {
			this.address = address;
			this.coordString = PoiSearch.AddressFormatter.getAddressForLocation(location);
			this.lat = location.getLatitude();
			this.lon = location.getLongitude();
		}
		this.pointType = point_type;
	}

	public FavoriteItem(PoiSearchResult poiSearchResult) {
		this.initDefaults();
		if (poiSearchResult != null) {
			this.name = poiSearchResult.name;
			this.placeName = poiSearchResult.category;
			// True when there is no poiBody or it has no ubcode. In that case ubCode is empty and
			// the point type is 13; otherwise the result's ubcode is used with point type 4.
			boolean bPOIBody = (poiSearchResult.poiBody == null || poiSearchResult.poiBody.ubcode == null);
			this.address = (poiSearchResult.telephone == null)? "" : poiSearchResult.telephone;

			// The search result holds map-projection x and y values, which are converted to WGS84
			// before they are stored.
			GeoPoint geoPoint = EvvovoApi.PROJ_MaptoWGS84(poiSearchResult.result.x, poiSearchResult.result.y);
			this.lat = geoPoint.getLatitude();
			this.lon = geoPoint.getLongitude();
			this.ubCode = bPOIBody ? "" : poiSearchResult.poiBody.ubcode;
			this.pointType = bPOIBody ? 13 : 4;
			this.coordString = (poiSearchResult.memo == null) ? "" : poiSearchResult.memo;
			this.roadId = poiSearchResult.result.roadid_and_se;
		}
	}

	public FavoriteItem(PoiInfo curPoi)
	{
		this.initDefaults();

		// curPoi must be non-null, unlike the argument of the search-result constructor.
		this.address = curPoi.address;
		this.pointType = 13;

		// The integer coordinates are divided by one million; for example, 121500000 becomes
		// 121.5. The division is done in float before the result is widened to double.
		this.lat = (float)curPoi.lat / 1000000.0f;
		this.lon = (float)curPoi.lon / 1000000.0f;
		this.placeName = curPoi.tel;
		this.name = curPoi.poiName;
	}

	public void setPointType(int pointType)
	{
		this.pointType = pointType;
	}

	public void setName(String newName)
	{
		this.name = newName;
	}

	public void setPlaceName(String newName)
	{
		this.placeName = newName;
	}

	public void setAddress(String newAddress)
	{
		this.address = newAddress;
	}

	public void setCoordString(String newCoordString)
	{
		this.coordString = newCoordString;
	}

	public void setLocation(GeoPoint newGeoPoint)
	{
		this.lat = newGeoPoint.getLatitude();
		this.lon = newGeoPoint.getLongitude();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor field for field; any change goes into both.
		dest.writeString(this.name);
		dest.writeInt(this.categoryId);
		dest.writeString(this.memo);
		dest.writeString(this.phone);
		dest.writeString(this.category);
		dest.writeString(this.placeName);
		dest.writeString(this.address);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lon);
		dest.writeString(this.ubCode);
		dest.writeInt(this.iconType);
		dest.writeInt(this.pointType);
		dest.writeInt(this.sortOrder);
		dest.writeString(this.coordString);
		dest.writeLong(this.timestamp);
		dest.writeInt(this.flag);
		dest.writeInt(this.rank);
		dest.writeInt(this.status);
		dest.writeInt(this.roadId);
		dest.writeFloat(this.score);
		dest.writeInt(this.valueA);
		dest.writeInt(this.valueB);
		dest.writeInt(this.valueC);
        dest.writeString(this.extraData);
        dest.writeInt(this.extraFlag);
        dest.writeInt(this.extraNumber);
        dest.writeInt(this.extraIndex);
        dest.writeString(this.tagsJson);
	}

	public String tagsJson;

	public ArrayList<String> getTags(){
		return parseTags(tagsJson);
	}

	/**
	 * Removes every [ and ] and splits on commas, so [a,b] gives a and b; quotes and spaces stay
	 * inside each tag. A null, empty or [] string gives an empty list, because the only part left
	 * is empty.
	 */
	private ArrayList<String> parseTags(String tagJson) {
		ArrayList<String> result = new ArrayList<String>();
		if (tagJson != null && tagJson.length() > 0) {
			String tmpString = tagJson.replace("[", "");
			tmpString = tmpString.replace("]", "");

			String parts[] = tmpString.split(",");
			if (parts.length > 0 && parts[0].length() > 0) {
				result = new ArrayList<String>(Arrays.asList(parts));
			}
		}
		return result;
	}

	public void setRoadId(int roadId) {
		this.roadId = roadId;
	}

	// Columns of the favourites table (database.BaseDbAdapter) that have no field above; the
	// table's UUID is extraData, its region coordString.
	public int version;
	public long serverUpdateTime;
	public long updateTime;
	public String photoPath = "";
}
