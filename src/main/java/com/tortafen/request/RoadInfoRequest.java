/*
 * Queries road information. One GetRoadInfo entry, nested as input_datas[0].GetRoadInfo[0],
 * carries the road ids joined into a comma-separated string plus three update timestamps. A null
 * timestamp argument keeps the field's default.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * <b>RoadInfoRequest</b> </br>查詢路況資訊
 *
 */
public class RoadInfoRequest extends BaseRequest {

	public String noteUdt = "2014-01-01 01:01:01";
	public String accUdt = "2014-01-01 01:01:01";
	public String eventUdt = "2014-01-01 01:01:01";
	
	public int[] roadIds;
	
	/**
	 * A null timestamp keeps the default instead of overwriting it. roadIds is stored as given,
	 * and a null array throws NullPointerException in joinRoadIds.
	 */
	public RoadInfoRequest(int[] roadIds, String noteUdt, String accUdt, String eventUdt) {
		
		this.roadIds = roadIds;
		if (noteUdt!=null)
			this.noteUdt = noteUdt;
		if (accUdt!=null)
			this.accUdt = accUdt;
		if (eventUdt!=null)
			this.eventUdt = eventUdt;

	}

	@Override
	public String toJson() {
		String json = null;
		
		try {
			JSONStringer js = new JSONStringer();
			js.object();

			js.key("input_code");
			js.value(inputCode);

			js.key("input_datas");
			js.array();
			js.object();
			
			js.key("GetRoadInfo");
			js.array();
			js.object();
			
			js.key("RoadID");
			js.value(joinRoadIds());
			
			js.key("Note_UDT");
			js.value(noteUdt);//2014-01-01 01:01:01
			
			js.key("Event_UDT");
			js.value(eventUdt);
			
			js.key("Acc_UDT");
			js.value(accUdt);
			
			js.endObject();
			js.endArray();
			
			js.endObject();
			js.endArray();

			js.endObject();

			json = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	/**
	 * Puts a comma after every element except the last. For example, {3, 7, 12} gives "3,7,12" and
	 * an empty array gives "".
	 */
	private String joinRoadIds() {
		String result = "";
		
		for(int i = 0; i < roadIds.length; i++) {
			
			if (i != roadIds.length-1)
				result += roadIds[i] + ",";
			else
				result += roadIds[i];
		}
		return result;
	}

}
