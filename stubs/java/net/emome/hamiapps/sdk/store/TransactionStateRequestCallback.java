// Stand-in for the carrier store SDK's transaction-state callback (not served): 1 paid, 2 refunded.
package net.emome.hamiapps.sdk.store;

public interface TransactionStateRequestCallback {
    void onResult(String nonce, int state);

    void onError(String nonce, int errorCode);
}
