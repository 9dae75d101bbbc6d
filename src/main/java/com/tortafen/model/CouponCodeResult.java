/*
 * Turns a server reply's output array into one CouponItem holding the code, end time, button text
 * and button type. getStatus exposes the inherited outputCode.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponCodeResult extends ServerResponse {
    CouponItem couponItem;

    public CouponCodeResult(String resultResponse) {
        super(resultResponse);
    }

    public int getStatus() {
        return outputCode;
    }

    @Override
    public void parseData(JSONArray jsonArray) {
        try {
            // Each pass replaces couponItem, so only the last array element survives. An empty
            // array leaves it null.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject newObject = jsonArray.getJSONObject(i);
                String couponCode = newObject.getString("code");
                double endTime = newObject.getDouble("endtime");
                String buttonMessage = newObject.getString("btn_msg");
                int buttonType = newObject.getInt("btn_type");
                couponItem = new CouponItem(couponCode, endTime, buttonMessage, buttonType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CouponItem getCouponItem() {
        return couponItem;
    }
}
