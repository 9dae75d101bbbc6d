/*
 * Response to a tracking insert whose only result is the inherited outputCode; parseData ignores
 * the data array.
 */
package com.tortafen.model;

import org.json.JSONArray;

public class TrackingInsertResult extends ServerResponse {
	
	private final String resultName = "InsertNaviKingTrackingResult";

	public TrackingInsertResult(String xml) {
		super(xml);
	}
	
	public int getCode() {
		return outputCode;
	}
	
	@Override
	public void parseData(JSONArray array) {
		
	}

}
