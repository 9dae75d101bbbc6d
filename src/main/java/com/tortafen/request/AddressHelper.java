/*
 * Moves home and office shortcut addresses between local settings and JSON. writeAddressEntry
 * turns one HomeShortcutInfo into an object holding its map coordinates, a WGS84 position from
 * EvvovoApi, and city, town and address text split out of its region. AccountRequest.writeAddress
 * and buildAddressJson both wrap two such entries under Address/Home and Address/Company.
 * saveAddresses walks the same shape in a reply and passes each entry to saveAddress, which
 * rebuilds the fields and stores them through NaviSettings.
 */
package com.tortafen.request;

import android.content.Context;
import android.graphics.Point;

import com.tortafen.model.GeoPoint;
import com.tortafen.navi.PoiSearch.AddressFormatter;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.ui.settings.HomeShortcutInfo;
import com.tortafen.utility.NaviSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AddressHelper {
	public static void writeAddressEntry(JSONStringer stringer, HomeShortcutInfo address, int locationType) {
		
		// The projected point feeds Lat and Lon, and for type 1 it also feeds the region lookup.
		GeoPoint point = EvvovoApi.PROJ_MaptoWGS84(address.longitude, address.latitude);
		
		// A zero on either map axis counts as no position, so Lat and Lon are both sent as 0.
		if (address.longitude == 0 || address.latitude == 0) {
			point.setLatitude(0);
			point.setLongitude(0);
		}
		try {
			stringer.object();
			{
				stringer.key("type");
				stringer.value(address.type);
				
				stringer.key("name");
				stringer.value(address.name);
				
				stringer.key("evvovoX");
				stringer.value(address.longitude);
				
				stringer.key("evvovoY");
				stringer.value(address.latitude);
				
				stringer.key("roadId");
				stringer.value(address.roadId);
				
				stringer.key("Lat");
				stringer.value(point.getLatitude());
				
				stringer.key("Lon");
				stringer.value(point.getLongitude());
				
				// For type 1 the region is looked up again from the point and written into the
				// caller's object before city and town are split from it.
				if (address.type == 1) {
					address.region = AddressFormatter.getAddressForLocation(point);
				}
				
				stringer.key("city");
				stringer.value(getCity(address));
				
				stringer.key("town");
				stringer.value(getTown(address));
				
				stringer.key("addr");
				stringer.value(getDetailAddress(address));
			}
			stringer.endObject();
			
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The region is expected as "city,town". "CityA,TownB" gives "CityA", while a region with no
	 * comma or with more than one gives "". getTown uses the same split.
	 */
	private static String getCity(HomeShortcutInfo address) {
		if (address != null && address.region != null) {
			String[] names = address.region.split(",");
			if (names.length == 2)
				return names[0];
		}
		return "";
	}
	
	private static String getTown(HomeShortcutInfo address) {
		if (address != null && address.region != null) {
			String[] names = address.region.split(",");
			if (names.length == 2)
				return names[1];
		}
		return "";
	}
	
	/**
	 * Removes the city text, the town text and every comma from the stored address. "CityA,TownB,5
	 * Main St" with region "CityA,TownB" becomes "5 Main St". An empty city or town replaces ""
	 * with "" and leaves the text unchanged.
	 */
	private static String getDetailAddress(HomeShortcutInfo address) {
		if (address != null && address.address != null) {
			String city = getCity(address);
			String town = getTown(address);
			return address.address.replace(city, "").replace(town, "").replace(",", "");
		}
		return "";
	}
	
	
	/**
	 * Only the first array element is read. A null array does nothing, and an empty one throws a
	 * JSONException that is caught here. Home is saved as location type 1 and Company as type 0,
	 * matching writeAddress.
	 */
	public static void saveAddresses(Context c, JSONArray array) {
		try {
			if (array != null) {
				JSONObject result = array.getJSONObject(0);
				if (result != null) {
					if (!result.isNull("Address")) {
						JSONObject address = result.getJSONObject("Address");
						if (!address.isNull("Home")) {
							JSONObject home = address.getJSONObject("Home");
							saveAddress(c, home, 1);
						}
						
						if (!address.isNull("Company")) {
							JSONObject company = address.getJSONObject("Company");
							saveAddress(c, company, 0);
						}
					}
				}
			}
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	/**
	 * A key that is missing or null leaves the matching field as a new HomeShortcutInfo has it,
	 * and leaves city, town and the WGS84 point at empty or 0.
	 */
	public static void saveAddress(Context c, JSONObject address, int locationType) {
		HomeShortcutInfo info = new HomeShortcutInfo();
		GeoPoint point = new GeoPoint(0, 0);
		String city = "";
		String town = "";
		try {
			if (!address.isNull("type"))
				info.type = address.getInt("type");
			if (!address.isNull("name"))
				info.name = address.getString("name");
			if (!address.isNull("evvovoX"))
				info.longitude = address.getInt("evvovoX");
			if (!address.isNull("evvovoY"))
				info.latitude = address.getInt("evvovoY");
			if (!address.isNull("roadId"))
				info.roadId = address.getInt("roadId");
			if (!address.isNull("Lat"))
				point.setLatitude(address.getDouble("Lat"));
			if (!address.isNull("Lon"))
				point.setLongitude(address.getDouble("Lon"));
			if (!address.isNull("city"))
				city = address.getString("city");
			if (!address.isNull("town"))
				town = address.getString("town");
			// Puts city and town back in front of addr with no separator, reversing
			// getDetailAddress except for the commas it removed.
			if (!address.isNull("addr"))
				info.address = city + town + address.getString("addr");
			
			// fall back to the WGS84 position when map coordinates are missing
			if (info.longitude == 0 || info.latitude == 0) {
				// The point is converted only when both axes are nonzero, and the converted entry
				// is then marked as type 1.
				if (point.getLatitude() != 0 && point.getLongitude() != 0) {
					Point cPoint = EvvovoApi.convertWgs84LonLatToMap(point.getLongitude(), point.getLatitude());
					info.longitude = cPoint.x;
					info.latitude = cPoint.y;
					info.type = 1;
				}
			}
			
			// The region is recomputed from the WGS84 point here, even when Lat and Lon were
			// missing and the point is still (0, 0).
			info.region = AddressFormatter.getAddressForLocation(point);
			
			// Type 0 fills the office slot and type 1 the home slot; any other value builds the
			// info but stores nothing.
			switch(locationType) {
			case 0:
				NaviSettings.setOfficeLocation(c, info.type, info.address, info.name, info.region, info.longitude, info.latitude, info.roadId);
				break;
			case 1:
				NaviSettings.setHomeLocation(c, info.type, info.address, info.name, info.region, info.longitude, info.latitude, info.roadId);
				break;
			default:
				break;
			}
			
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	public static void saveAddressString(Context c, String data) {
		NaviSettings.setUploadHomeOfficeRawData(c, data);
	}
	
	public static String getAddressString(Context c) {
		return NaviSettings.getUploadHomeOfficeRawData(c);
	}
	
	/**
	 * Builds the Address/Home/Company body from the stored home and office locations, as
	 * writeAddress does inside a request. writeAddressEntry dereferences each entry at once, so
	 * neither stored location may be null.
	 */
	public static String buildAddressJson(Context c) {
		HomeShortcutInfo[] addresses = new HomeShortcutInfo[2];
		addresses[0] = NaviSettings.getHomeLocation(c);
		addresses[1] = NaviSettings.getOfficeLocation(c);
		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			{
				stringer.key("Address");
				stringer.object();
				{
					stringer.key("Home");
					AddressHelper.writeAddressEntry(stringer, addresses[0], 1);
					
					stringer.key("Company");
					AddressHelper.writeAddressEntry(stringer, addresses[1], 0);
					
				}
				stringer.endObject();
				
			}
			stringer.endObject();
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
		return stringer.toString();
	}
}
