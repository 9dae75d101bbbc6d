/*
 * Holds a request path and the full URL, formed once by appending the path to the base URL, plus a
 * body set afterwards.
 */
package com.tortafen.api.ad.webservice;

public class ApiRequest {

    String path;
    String body;
    String url;

    public ApiRequest(String path, String baseUrl) {
        this.path = path;
        this.url = baseUrl + path;
    }

    public String getPath() {
        return path;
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
}
