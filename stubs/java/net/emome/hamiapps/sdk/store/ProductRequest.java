// Stand-in for the carrier store SDK's product query (not served).
package net.emome.hamiapps.sdk.store;

import app.store.ipc.TextArrayHolder;

public class ProductRequest extends TextArrayHolder {
    public ProductRequest(String nonce, String[] productIdentifiers) {
        super(nonce, productIdentifiers);
    }
}
