// Local server's information services: a small shipped data set (stubs/server/data) and answers selected from it by each request's parameters.
package com.tortafen.localserver;

import org.json.JSONArray;

import java.io.File;

final class InfoData {
    private final File dir;

    InfoData(File dir) {
        this.dir = dir;
    }

    void registerJson(JsonGateway gw) {
    }

    void registerSoap(SoapGateway soap) {
    }

    JSONArray suggestedPlans() {
        return new JSONArray();
    }
}
