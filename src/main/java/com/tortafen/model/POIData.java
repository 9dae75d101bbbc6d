package com.tortafen.model;

/**
 * One saved place (favourite, history or voice list row). The fields follow the favourites table
 * columns, and print() writes them in that order, one per line, ending with "**End**", the way
 * FavListDBAdapter reads them back through POIData(String[]).
 */
public class POIData {

	public String poiName = "";
	public int poiImageId = -1;
	public String poiImageName = "";
	public String poiPhotoPath = "";
	public String categoryName = "";
	public String phoneNumber = "";
	public String location = "";
	public double lat;
	public double lon;
	public String bufferString = "";
	public int bufferIndex;
	public int basicOption;
	public int extraOption;
	public String region = "";
	public long createTime;
	public int useFrequency;
	public int road_id = -1;

	/** Position of the row in a list sorted by time. */
	public int createTimeIndex;
	/** The database row id of the entry. */
	public int spareInt;

	public POIData() {
	}

	/**
	 * Builds the entry from the lines of the favourites file, in column order.
	 */
	public POIData(String[] data) {
		poiName = str(data, 0);
		poiImageId = toInt(data, 1, -1);
		poiImageName = str(data, 2);
		poiPhotoPath = str(data, 3);
		categoryName = str(data, 4);
		phoneNumber = str(data, 5);
		location = str(data, 6);
		lat = toDouble(data, 7);
		lon = toDouble(data, 8);
		bufferString = str(data, 9);
		bufferIndex = toInt(data, 10, 0);
		basicOption = toInt(data, 11, 0);
		extraOption = toInt(data, 12, 0);
		region = str(data, 13);
		createTime = (long) toDouble(data, 14);
		useFrequency = toInt(data, 15, 0);
		road_id = toInt(data, 16, -1);
	}

	public String print() {
		StringBuilder sb = new StringBuilder();
		Object[] values = { poiName, poiImageId, poiImageName, poiPhotoPath, categoryName, phoneNumber,
				location, lat, lon, bufferString, bufferIndex, basicOption, extraOption, region, createTime,
				useFrequency, road_id };
		for (Object value : values) {
			sb.append(value == null ? "" : value.toString()).append("\n");
		}
		sb.append("**End**\n");
		return sb.toString();
	}

	private static String str(String[] data, int index) {
		return (data != null && index < data.length && data[index] != null) ? data[index] : "";
	}

	private static int toInt(String[] data, int index, int def) {
		try {
			return Integer.parseInt(str(data, index).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double toDouble(String[] data, int index) {
		try {
			return Double.parseDouble(str(data, index).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
