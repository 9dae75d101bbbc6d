// Stand-in for the carrier store SDK's restore query (not served).
package net.emome.hamiapps.sdk.store;

import app.store.ipc.PlainTextHolder;

public class RestoreRequest extends PlainTextHolder {
    public RestoreRequest(String nonce) {
        super(nonce);
    }
}
