/*
 * One road's note period, read from the required RoadID, NoteID, STIME and ETIME keys.
 * TrafficDataSet keys these by roadId, while noteId matches the key it uses for RoadNote entries.
 */
package com.tortafen.model.guide;

import org.json.JSONException;
import org.json.JSONObject;

public class NotePeriod {
	
	int roadId = 0;
	
	int noteId = 0;
	String startTime = "1999-01-01 01:01:01";
	String endTime = "1999-01-01 01:01:01";
	
	public NotePeriod(JSONObject targetObj) throws JSONException {
		roadId = targetObj.getInt("RoadID");
		startTime = targetObj.getString("STIME");
		endTime = targetObj.getString("ETIME");
		noteId = targetObj.getInt("NoteID");
	}

}
