package com.tortafen.ads.request;

public class WebRequest {

    String endpoint;
    String url;
    int mode = 0;
    String response;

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

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public int getMode() {
        return mode;
    }
}
