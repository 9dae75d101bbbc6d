/*
 * Builds a request body whose single input_datas element holds only the channel id, with
 * input_code taken from setInputCode.
 */
package com.tortafen.ads.api2;

import org.json.JSONStringer;

public class ChannelRequest extends ApiRequest {
	String channelId;
	
	public ChannelRequest(String channelId){
		this.channelId = channelId;
	}
	
	@Override
	public String toJson() {
		String json = "";
		try {

			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			// An empty string until setInputCode is called.
			jsonStringer.key("input_code").value(inputCode);
			
			jsonStringer.key("input_datas");
			jsonStringer.array();
			jsonStringer.object();

			jsonStringer.key("channelid").value(channelId);

			jsonStringer.endObject();
			jsonStringer.endArray();
			jsonStringer.endObject();

			json = jsonStringer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}
