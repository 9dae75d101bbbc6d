// Local server's ads API, banner ad, coupon service and download files: no ad unless a test put one.
package com.tortafen.localserver;

import java.util.Map;

public final class AdsGateway {
    private final LocalServer server;

    AdsGateway(LocalServer server) {
        this.server = server;
    }

    LocalServer.Reply handle(String op, String body) {
        return null;
    }

    LocalServer.Reply handleOther(String path, Map<String, String> query, String body) {
        return null;
    }
}
