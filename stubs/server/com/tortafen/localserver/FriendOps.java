// Local server's friend-locator SOAP operations (WS_Gotcha) and the friend sign-up on the info service.
package com.tortafen.localserver;

final class FriendOps {
    private final SoapGateway soap;

    FriendOps(SoapGateway soap) {
        this.soap = soap;
    }

    void register() {
    }
}
