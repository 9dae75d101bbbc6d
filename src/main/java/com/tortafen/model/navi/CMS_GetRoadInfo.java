/*
 * Builds the request body for a road-information query: a comma-separated list of road ids plus
 * two timestamps, wrapped as {"GetRoadInfo":[{...}]}. The constructor keeps the id array by
 * reference and replaces a default timestamp only when a non-null argument is given, and
 * getJSONObject reads that state on each call.
 */
package com.tortafen.model.navi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMS_GetRoadInfo {

	int[] m_iRoadIdArray;
	String m_strNote_UDT = "1999-01-01 01:01:01";
	String m_strAcc_UDT = "1999-01-01 01:01:01";

	public CMS_GetRoadInfo(int[] roadArray, String NOTE_UDT, String ACC_UDT) {
		m_iRoadIdArray = roadArray;

		if (NOTE_UDT != null)
			m_strNote_UDT = NOTE_UDT;
		if (ACC_UDT != null)
			m_strAcc_UDT = ACC_UDT;
	}

	public int[] getIntRoadIdList() {
		return m_iRoadIdArray;
	}

	public JSONObject getJSONObject() throws JSONException {

		JSONObject jsonObject = new JSONObject();

		String strRoadIdArray = "";

		// A null or empty array leaves RoadID as the empty string rather than omitting the key.
		if (m_iRoadIdArray != null && m_iRoadIdArray.length > 0) {

			for (int id : m_iRoadIdArray) {
				// Each id gets a trailing comma, and the final one is cut off below, so {12, 7,
				// 30} becomes "12,7,30".
				strRoadIdArray = strRoadIdArray + id + ",";
			}

			strRoadIdArray = strRoadIdArray.substring(0,
					strRoadIdArray.length() - 1);
		}

		jsonObject.put("RoadID", strRoadIdArray);
		jsonObject.put("Note_UDT", m_strNote_UDT);
		jsonObject.put("Acc_UDT", m_strAcc_UDT);

		// The single parameter object is sent as a one-element array under the GetRoadInfo key.
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(jsonObject);

		JSONObject jsonTopObject = new JSONObject();
		jsonTopObject.put("GetRoadInfo", jsonArray);

		return jsonTopObject;
	}

}
