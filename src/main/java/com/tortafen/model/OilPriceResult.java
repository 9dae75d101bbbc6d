/*
 * Reads oil price fields from the server's JSON array into an OilPrice and keeps that element's
 * JSON text. parseOilPrice is static, so a single JSONObject can be converted without a full
 * response.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilPriceResult extends ServerResponse {
	
	OilPrice price;
	String rawJson;

	public OilPriceResult(String xml) {
		super(xml);
	}

	@Override
	public void parseData(JSONArray array) {
		try {
			this.price = new OilPrice();
			// Each element overwrites price and rawJson, so the last one wins; an empty array
			// leaves a default OilPrice and a null rawJson.
			for(int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				
				this.price = parseOilPrice(obj);
				this.rawJson = obj.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public OilPrice getPrice() {
		return price;
	}

	public String getRawJson() {
		return rawJson;
	}
	
	public static OilPrice parseOilPrice(JSONObject obj) {
		// optDouble yields NaN for a missing key, and optInt and optLong yield 0.
		final double _92 = obj.optDouble("oil92");
		final double _95 = obj.optDouble("oil95");

		DebugLog.logDebug("GetOilPriceResult", "01 oil92:"+_92);
		DebugLog.logDebug("GetOilPriceResult", "01 oil95:"+_95);
		final double _98 = obj.optDouble("oil98");
		final double _diesel = obj.optDouble("oildiesel");
		final double change = obj.optDouble("change");
		final int forecast = obj.optInt("forecast");
		final long start = obj.optLong("startdate");
		final long update = obj.optLong("updatetime");
		
		return new OilPrice(_98, _95, _92, _diesel, change, forecast, start, update);
	}
}
