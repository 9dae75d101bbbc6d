/*
 * Builds JSON request bodies as strings, all sharing one envelope: an empty input_code plus an
 * input_datas array holding a single object with the call's fields. The three builders differ only
 * in which fields go into that object, and sourceId is always written as a string. Each builder
 * returns null if JSONStringer throws, so callers receive either a complete document or null.
 */
package com.tortafen.json;

import org.json.JSONException;
import org.json.JSONStringer;

public class JsonRequests {
    /**
     * E.g. opid "a", did "d", sourceId 3 gives
     * {"input_code":"","input_datas":[{"opid":"a","did":"d","sourceid":"3"}]}. A null opid drops
     * that key entirely.
     */
    public static String buildOpidRequest(String opid, String did, int sourceId){
        String str=null;
        try {
            JSONStringer jsonstringer = new JSONStringer();
            jsonstringer.object();
            jsonstringer.key("input_code");
            jsonstringer.value("");
            jsonstringer.key("input_datas");
            jsonstringer.array();
            jsonstringer.object();
            if(opid != null){
                jsonstringer.key("opid");
                jsonstringer.value(opid);
            }
            jsonstringer.key("did");
            jsonstringer.value(did);
            jsonstringer.key("sourceid");
            // sourceid is sent as a JSON string, so 3 becomes "3" rather than a number.
            jsonstringer.value(String.valueOf(sourceId));
            jsonstringer.endObject();
            jsonstringer.endArray();
            jsonstringer.endObject();
            // toString is read only after the outer endObject, so the string is a complete
            // document.
            str = jsonstringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Here did is the optional key, skipped when null, while account and password are always
     * written, followed by sourceid.
     */
    public static String buildLoginRequest(String account, String password, String did, int sourceId){
        String str=null;
        try {
            JSONStringer jsonstringer = new JSONStringer();
            jsonstringer.object();
            jsonstringer.key("input_code");
            jsonstringer.value("");
            jsonstringer.key("input_datas");
            jsonstringer.array();
            jsonstringer.object();
            if(did != null){
                jsonstringer.key("did");
                jsonstringer.value(did);
            }
            jsonstringer.key("account");
            jsonstringer.value(account);
            jsonstringer.key("password");
            jsonstringer.value(password);
            jsonstringer.key("sourceid");
            jsonstringer.value(String.valueOf(sourceId));
            jsonstringer.endObject();
            jsonstringer.endArray();
            jsonstringer.endObject();
            str = jsonstringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Writes the same fields as buildOpidRequest plus appid, which comes after sourceid, e.g.
     * {"opid":"a","did":"d","sourceid":"3","appid":"x"} inside the array.
     */
    public static String buildAppRequest(String opid, String did, int sourceId, String appId){
        String str=null;
        try {
            JSONStringer jsonstringer = new JSONStringer();
            jsonstringer.object();
            jsonstringer.key("input_code");
            jsonstringer.value("");
            jsonstringer.key("input_datas");
            jsonstringer.array();
            jsonstringer.object();
            if(opid != null){
                jsonstringer.key("opid");
                jsonstringer.value(opid);
            }
            jsonstringer.key("did");
            jsonstringer.value(did);
            jsonstringer.key("sourceid");
            jsonstringer.value(String.valueOf(sourceId));
            jsonstringer.key("appid");
            jsonstringer.value(appId);
            jsonstringer.endObject();
            jsonstringer.endArray();
            jsonstringer.endObject();
            str = jsonstringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }
}
