// Stand-in for the carrier store SDK's restore callback (not served).
package net.emome.hamiapps.sdk.store;

public interface RestoreRequestCallback {
    void onResult(String nonce, Transaction[] transactions, boolean moreFlag);

    void onError(String nonce, int errorCode);
}
