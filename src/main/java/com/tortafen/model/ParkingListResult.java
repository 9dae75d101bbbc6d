/*
 * Builds a map from each parking lot's ukcode to a ParkingLot made from one entry of the server's
 * output array, copying every field as text except the two coordinates.
 */
package com.tortafen.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingListResult extends ServerResponse {

	HashMap<String, ParkingLot> parkingMap;

	public ParkingListResult(String jsonSource) {
		super(jsonSource);
	}

	@Override
	public void parseData(JSONArray joOutput) {
		try {
			parkingMap = new HashMap<String, ParkingLot>();

			ParkingLot parkingLot;
			JSONObject joParking;

			for (int i = 0; i < joOutput.length(); i++) {
				joParking = joOutput.getJSONObject(i);

				// optString yields an empty string for an absent key and optDouble yields NaN for
				// an absent lat or lon, so missing fields don't stop the loop.
				String name = joParking.optString("name");
				String address = joParking.optString("address");
				String tel = joParking.optString("tel");
				String code = joParking.optString("ukcode");
				String flag = joParking.optString("flag_realtime");
				String emptyCount = joParking.optString("e_stall");
				String totalCount = joParking.optString("t_stall");
				String opTime = joParking.optString("op_time");
				String fee = joParking.optString("fee");
				String note = joParking.optString("note");
				double lat = joParking.optDouble("lat");
				double lon = joParking.optDouble("lon");
				String rate = joParking.optString("rate");
				String rateOnetime = joParking.optString("rate_onetime");
				String message2 = joParking.optString("message2");

				parkingLot = new ParkingLot(name, address, tel, code, flag,
						emptyCount, totalCount, opTime, fee, note, lat, lon,
						rate, rateOnetime, message2);

				// Lots are keyed by ukcode, so a repeated code replaces the earlier lot and lots
				// without a code share the empty-string key.
				parkingMap.put(code, parkingLot);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, ParkingLot> getParkingMap() {
		return parkingMap;
	}
}
