/*
 * Builds trip-plan requests whose input_datas content is chosen by type. Types 1, 3 and 4 write
 * one planid object per entry of values. Type 2 writes a full plan with its attraction points.
 * Type 0, or any other value, sends an empty array. The serialized text is also passed to
 * DebugHelper.logDebug before it is returned.
 */
package com.tortafen.request;

import com.tortafen.model.AttractionInfo;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * <p><b>TripInfo上傳資料的request格式</b> </p>
 *
 */
public class TripRequest extends BaseRequest {

	String[] values;
	int type;
	
	/**
	 * The three-argument constructor sets an empty list. The four-argument one stores the caller's
	 * list as given, which may be null.
	 */
	ArrayList<AttractionInfo> points;
	
	public TripRequest(String inputCode, int type, String[] values) {
		
		this.inputCode = inputCode;
		this.type = type;
		this.values = values;
		this.points = new ArrayList<AttractionInfo>();
	}
	
	public TripRequest(String inputCode, int type, String[] values,ArrayList<AttractionInfo> points) {
		
		this.inputCode = inputCode;
		this.type = type;
		this.values = values;
		this.points = points;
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
			
			if (type==0) {
				
			}else if (type==1) {
				
				writePlanIds(js);
				
			}else if (type==2) {
				
				writePlanDetails(js);
			}
			else if (type==3) {
				
				writePlanIds(js);
			}else if (type==4) {
				
				writePlanIds(js);
			}

			js.endArray();

			js.endObject();

			json = js.toString();
			DebugHelper.logDebug("GetTripInfo", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	
	
	/**
	 * values needs at least five entries: id, name, memo, then status and day count as decimal
	 * text. For example, {"p1","Trip","","1","3"} writes status 1 and days 3. Non-numeric text
	 * throws NumberFormatException, which is not a JSONException and so propagates out of toJson.
	 */
	public void writePlanDetails(JSONStringer js){
		try {
			js.object();
			js.key("planid").value(values[0]);
			js.key("planname").value(values[1]);
			js.key("planmemo").value(values[2]);
			js.key("status").value(Integer.valueOf(values[3]));
			js.key("days").value(Integer.valueOf(values[4]));
			writePoints(js);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run while the plan object is still open. With a null or empty list the points key is
	 * left out entirely.
	 */
	public void writePoints(JSONStringer js){
		if(points!=null&&points.size()>0){
			try {
				js.key("points");
				js.array();
				for (int i = 0; i < points.size(); i++) {

					js.object();
					js.key("name").value(points.get(i).poiName);
					js.key("lat").value(points.get(i).lat);
					js.key("lon").value(points.get(i).lon);
					js.key("tel").value(points.get(i).tel);
					js.key("address").value(points.get(i).address);
					js.key("day").value(points.get(i).dayIndex);
					js.key("order").value(points.get(i).order);
					js.key("memo").value(points.get(i).memo);
					js.key("uk").value(points.get(i).ukCode);
					js.endObject();
				}
				js.endArray();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Each value becomes its own object, so values {"a","b"} gives
	 * [{"planid":"a"},{"planid":"b"}].
	 */
	public void writePlanIds(JSONStringer js){
		try {
			for(String value:values){
				js.object();
				js.key("planid").value(value);
				js.endObject();	
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
