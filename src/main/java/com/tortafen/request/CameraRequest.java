/*
 * Serializes one camera identifier into the shared request shape: input_code from the base class,
 * then a one-element input_datas array whose object holds Camera_ID.
 */
package com.tortafen.request;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 照相建檔處理的Request
 */
public class CameraRequest extends BaseRequest {
	String cameraId = "";

	/**
	 * Only the camera id is set here, so input_code stays the base default until setInputCode is
	 * called.
	 */
	public CameraRequest(String cameraId) {
		this.cameraId = cameraId;

	}

	public String getCameraId() {
		return cameraId;
	}

	@Override
	public String toJson() {
		// Returned as null when JSONStringer throws.
		String json = null;

		try {
			JSONStringer js = new JSONStringer();
			js.object();

			js.key("input_code");
			js.value(inputCode);

			js.key("input_datas");
			js.array();
			js.object();
			js.key("Camera_ID");
			js.value(cameraId);
			js.endObject();
			js.endArray();

			js.endObject();
			json = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

}
