package com.tortafen.sdk.networkInfoCollection.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("input_code")
    public int inputCode;

    @SerializedName("input_msg")
    public String inputMsg;

    @SerializedName("input_datas")
    public Object inputDatas;


    /**
     * Always builds a success envelope: code 0 and message "ok" wrap the given data.
     */
    public ApiResponse(Object data) {
        inputCode = 0;
        inputMsg = "ok";
        inputDatas = data;
    }
}
