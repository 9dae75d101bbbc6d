/*
 * JSONStringer with put helpers for int and String pairs. A JSONException is printed and
 * swallowed, so callers never handle it and writing continues with the next call.
 */
package com.tortafen.utility;

import org.json.JSONException;
import org.json.JSONStringer;

public class SafeJsonStringer extends JSONStringer {
    public void put(String key, int value) {
        try {
            key(key).value(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, String value) {
        try {
            key(key).value(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
