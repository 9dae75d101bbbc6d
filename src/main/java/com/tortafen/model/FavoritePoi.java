package com.tortafen.model;

/**
 * One row of the favourites table (database.FavoriteDbAdapter) as it is synced with the member
 * service: the place, its options, and the sync bookkeeping (UUID, server and local update times
 * in epoch seconds, version, comma-joined tags).
 */
public class FavoritePoi {
	public int rank;
	public String name = "";
	public String placeName = "";
	public int placeImageId = -1;
	public String placeImageName = "";
	public String placePhotoPath = "";
	public String categoryName = "";
	public String allPhoneNumberString = "";
	public String placeAddress = "";
	public double placeLat;
	public double placeLon;
	public String bufferString = "";
	public int bufferIndex = -1;
	public int basicOption;
	public int extraOption;
	public String poiRegion = "";
	public long createTime;
	public int flag;
	public int poiCroad;
	public String poiUuid = "";
	public long poiServerUpdateTime;
	public long poiUpdateTime;
	public int poiVersion;
	public String tagsJson = "";
}
