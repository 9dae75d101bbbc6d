/*
 * Builds the JSON body of a road-information request from a list of road ids and three update-time
 * strings. The constructor fixes that state. getJSONResult is what getRequestResultByAction in
 * WebAgent posts under "GetRoadInfo"; it adds the inherited mPassCode. getJSONObject gives the
 * same four fields without a pass code.
 */
package com.tortafen.web;

import com.tortafen.model.json.WebPostImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GetRoadInfo extends WebPostImpl{
	
	public int[] m_iRoadIdArray;
	/**
	 * Each of the three timestamps keeps this fixed default unless the constructor receives a
	 * non-null value for it.
	 */
	public String m_strNote_UDT = "2014-01-01 01:01:01";
	public String m_strAcc_UDT = "2014-01-01 01:01:01";
	public String m_strEvent_UDT = "2014-01-01 01:01:01";
	
	public GetRoadInfo(int[] roadArray,String NOTE_UDT, String ACC_UDT, String Event_UDT){
		m_iRoadIdArray = roadArray;
		if(NOTE_UDT != null)
			m_strNote_UDT = NOTE_UDT;
		if(ACC_UDT != null)
			m_strAcc_UDT = ACC_UDT;
		if(Event_UDT != null)
			m_strEvent_UDT = Event_UDT;
	}
	
	public JSONObject getJSONObject() throws JSONException {
		JSONObject poi = new JSONObject();
		
		String strRoadIdArray = "";
		// Appends every id with a trailing comma and then cuts the last character, so {3, 7, 12}
		// becomes "3,7,12"; a null or empty array leaves RoadID as an empty string.
		if(m_iRoadIdArray != null && m_iRoadIdArray.length > 0){	
			for( int num : m_iRoadIdArray){
				strRoadIdArray += num + ",";
			}
			strRoadIdArray = strRoadIdArray.substring(0, strRoadIdArray.length() - 1);
		}
		poi.put("RoadID", strRoadIdArray);			
		poi.put("Note_UDT", m_strNote_UDT);
		poi.put("Acc_UDT", m_strAcc_UDT);
		poi.put("Event_UDT", m_strEvent_UDT);
		
		JSONArray ja = new JSONArray();
		ja.put(poi);
		
		JSONObject topObj = new JSONObject();
		topObj.put("GetRoadInfo", ja);
		
		return topObj;
	}

	@Override
	public String getJSONResult() {
		// Nests input_code, then input_datas as a one-element array holding GetRoadInfo as a
		// one-element array of the four fields; a JSONException is printed and null returned.
		String jsonResult = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code");
			jsonText.value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			jsonText.key("GetRoadInfo");
			jsonText.array();
			jsonText.object();
			jsonText.key("RoadID");
			jsonText.value(getRoadIdToString());
			jsonText.key("Note_UDT");
			jsonText.value(m_strNote_UDT);
			jsonText.key("Event_UDT");
			jsonText.value(m_strEvent_UDT);
			jsonText.key("Acc_UDT");
			jsonText.value(m_strAcc_UDT);
			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			jsonResult = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}

	private String getRoadIdToString() {
		String roadIds = "";
		// Puts a comma after all but the last id, so {5, 9} gives "5,9" and an empty array gives
		// an empty string.
		for(int i = 0; i < m_iRoadIdArray.length; i++){
			if(i != m_iRoadIdArray.length - 1){
				roadIds += m_iRoadIdArray[i] + ",";
			}
			else{
				roadIds += m_iRoadIdArray[i];
			}
		}
		return roadIds;
	}
}
