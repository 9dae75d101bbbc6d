/*
 * Parses the server's coupon array into a CouponInfo with id, end, release and active times, and
 * button text and type. getStatus exposes the inherited outputCode.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponResult extends ServerResponse {
    CouponInfo couponInfo;

    public CouponResult(String resultResponse) {
        super(resultResponse);
    }

    public int getStatus() {
        return outputCode;
    }

    @Override
    public void parseData(JSONArray jsonArray) {
        try {
            // The last array element wins because couponInfo is reassigned each pass. An empty
            // array leaves it null.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject newObject = jsonArray.getJSONObject(i);
                int id = newObject.getInt("couponid");
                double endTime = newObject.getDouble("endtime");
                double releaseTime = newObject.getDouble("releasetime");
                double activeTime = newObject.getDouble("activetime");
                String message = newObject.getString("btn_msg");
                int btnType = newObject.getInt("btn_type");

                couponInfo = new CouponInfo(id, endTime, releaseTime, activeTime, message, btnType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }
}
