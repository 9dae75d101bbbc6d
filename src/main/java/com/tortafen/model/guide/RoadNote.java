/*
 * A road note's text and update time, read from required JSON keys. TrafficDataSet stores these
 * under getNoteId.
 */
package com.tortafen.model.guide;

import org.json.JSONException;
import org.json.JSONObject;

public class RoadNote {
	
	int noteId = 0;
	String note = "";
	String updateTime = "1999-01-01 01:01:01";
	
	public RoadNote(JSONObject targetObj) throws JSONException {
		noteId = targetObj.getInt("NoteID");
		note = targetObj.getString("Note");
		updateTime = targetObj.getString("UpdateTime");
	}

	public int getNoteId() {
		return noteId;
	}

}
