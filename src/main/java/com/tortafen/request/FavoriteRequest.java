/*
 * Builds a favorites request. Mode 0 puts values[0] under Fav_Json in a single input_datas object.
 * Mode 1, or any other mode, sends an empty input_datas array.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * <p><b>FavoriteRequest</b> </p>
 *
 */
public class FavoriteRequest  extends BaseRequest{
	String[] values;
	int mode;
	
	public FavoriteRequest(String inputCode,int mode, String[] values) {
		
		this.inputCode = inputCode;
		this.mode = mode;
		this.values = values;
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
			
			if(mode==0){
				writeFavJson(js);
			}else if(mode ==1){
				
			}

			js.endArray();

			js.endObject();

			json = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
		
	}
	
	/**
	 * values[0] is written as a string value, so any JSON text it holds is quoted and escaped
	 * rather than nested as an object.
	 */
	public void writeFavJson(JSONStringer js){
		try {
			js.object();
			js.key("Fav_Json");
			js.value(values[0]);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
