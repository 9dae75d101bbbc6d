/*
 * Response wrapper that discards array and object payloads, since both callbacks do nothing, and
 * keeps only the inherited code that getStatus() returns.
 */
package com.tortafen.model;

import com.tortafen.voice.JsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * For result that won't return array and object data.
 */
public class EmptyResult extends JsonResponse {

    public EmptyResult(String json) {
        super(json, true);
    }

    public int getStatus() {
        return code;
    }

    @Override
    public void onArrayData(JSONArray array) {

    }

    @Override
    public void onObjectData(JSONObject objectData) {

    }

}
