/*
 * Serializes a node lookup request: the inherited inputCode plus a single-object input_datas array
 * whose NodeID is the node number as text.
 */
package com.tortafen.request2;

import com.tortafen.request.BaseRequest;
import com.tortafen.utility.SafeJsonStringer;

import org.json.JSONException;

public class NodeRequest extends BaseRequest {
    String nodeId;

    public NodeRequest(int nodeId) {
        // The id is kept as its decimal text, e.g. 42 becomes "42", and that text is what gets
        // passed to put.
        this.nodeId = String.valueOf(nodeId);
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
            jsonStringer.put("NodeID", nodeId);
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
