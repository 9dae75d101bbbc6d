package com.tortafen.api;

import android.content.Context;

import com.tortafen.json.WebAgent;
import com.tortafen.model.CameraPlusResponse;
import com.tortafen.request.CameraRequest;

/**
 * Traffic-camera lookups of the web service.
 */
public class CameraApi {

    public static CameraPlusResponse getCameraPlusJson(Context context, CameraRequest request) {
        return WebAgent.getCameraPlusJson(context, request);
    }
}
