// Stand-in for the Facebook SDK 3.x GraphObject (3.x only): a Graph API answer read as a JSON object.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
