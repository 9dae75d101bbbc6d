/*
 * Serializes a road lookup request: the inherited inputCode plus a single-object input_datas array
 * whose RoadID is the road number as text.
 */
package com.tortafen.request2;

import com.tortafen.request.BaseRequest;
import com.tortafen.utility.SafeJsonStringer;

import org.json.JSONException;

public class RoadRequest extends BaseRequest {
    String roadId;

    public RoadRequest(int roadId) {
        // The id is kept as its decimal text, e.g. 7 becomes "7", and that text is what gets
        // passed to put.
        this.roadId = String.valueOf(roadId);
    }


    @Override
    public String toJson() {
        // Returned as null when the builder throws a JSONException.
        String json = null;
        try {
            SafeJsonStringer jsonStringer = new SafeJsonStringer();
            jsonStringer.object();
            jsonStringer.key("input_code").value(inputCode);
            jsonStringer.key("input_datas");

            jsonStringer.array();
            jsonStringer.object();
            jsonStringer.put("RoadID", roadId);
            jsonStringer.endObject();
            jsonStringer.endArray();

            jsonStringer.endObject();
            json = jsonStringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
