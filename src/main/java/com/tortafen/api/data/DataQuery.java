/*
 * Concrete DataRequest with no added behavior, serializing one data string.
 */
package com.tortafen.api.data;

public class DataQuery extends DataRequest {
    public DataQuery(String data) {
    	super(data);
    }
}
