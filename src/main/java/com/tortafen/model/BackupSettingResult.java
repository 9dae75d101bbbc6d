/*
 * Wraps a server reply for backup setting values. It keeps the reply's output array for callers
 * and reports the inherited outputCode as the result code.
 */
package com.tortafen.model;

import com.tortafen.utility.DebugHelper;

import org.json.JSONArray;

public class BackupSettingResult extends ServerResponse {

    private JSONArray outputData;
    private final String resultTag = "BackupSettingValueResult";

    public int getResultCode() {
        return outputCode;
    }

    public BackupSettingResult(String resultResponse) {
        super(resultResponse);
    }

    public JSONArray getOutputData() {
        return outputData;
    }

    @Override
    public void parseData(JSONArray jsonArray) {
        // A null or empty array leaves outputData unchanged and only writes a debug log line, so
        // callers must handle a null getOutputData().
        if (jsonArray != null && jsonArray.length() > 0) {
            outputData = jsonArray;
        } else {
            DebugHelper.logDebug(resultTag, "output_data is null");
        }
    }
}
