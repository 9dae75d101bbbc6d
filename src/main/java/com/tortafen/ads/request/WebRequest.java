/*
 * Describes one POST call: the endpoint name, the full URL built once from base plus endpoint, the
 * JSON body set afterwards, and a mode that nothing here changes from 0.
 */
package com.tortafen.ads.request;

public class WebRequest {

    String endpoint;
    String url;
    int mode = 0;
    String body;

    public WebRequest(String endpoint, String baseUrl) {
        this.endpoint = endpoint;
        this.url = baseUrl + endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public int getMode() {
        return mode;
    }
}
