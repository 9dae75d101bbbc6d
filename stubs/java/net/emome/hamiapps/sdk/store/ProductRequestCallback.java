// Stand-in for the carrier store SDK's product-query callback (not served).
package net.emome.hamiapps.sdk.store;

public interface ProductRequestCallback {
    void onResult(String nonce, Product[] products, String[] invalidIdentifiers, boolean moreFlag);

    void onError(String nonce, int errorCode);
}
