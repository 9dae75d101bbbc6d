package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera picture as GetCameraPlusJSON returns it: the still image as Base64 text, the stream URL
 * and the camera type (a normal road camera, or a highway camera that also streams).
 */
public class CCTVSource {

	public static final int CCTV_ROAD_NORMAL = 0;
	public static final int CCTV_ROAD_HIGHWAY = 1;

	public int type = -1;
	public String url = "";
	public String baseImage = "";

	/**
	 * Reads {"GetCameraPlusJSON":[{"DC_Type":..,"DC_Url":..,"DC_Image":..}]}, the bare array, or
	 * the bare object. Returns false when the text holds no camera.
	 */
	public boolean parseData(String data) {
		if (data == null) {
			return false;
		}
		try {
			String text = data.trim();
			JSONObject camera;
			if (text.startsWith("[")) {
				camera = new JSONArray(text).getJSONObject(0);
			} else {
				camera = new JSONObject(text);
				JSONArray list = camera.optJSONArray("GetCameraPlusJSON");
				if (list != null) {
					camera = list.getJSONObject(0);
				}
			}
			type = camera.getInt("DC_Type");
			url = camera.optString("DC_Url", "");
			baseImage = camera.optString("DC_Image", "");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
