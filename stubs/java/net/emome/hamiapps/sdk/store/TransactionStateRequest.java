// Stand-in for the carrier store SDK's transaction-state query (not served).
package net.emome.hamiapps.sdk.store;

import app.store.ipc.TextPairHolder;

public class TransactionStateRequest extends TextPairHolder {
    public TransactionStateRequest(String nonce, String transactionId, String receipt) {
        super(nonce, transactionId, receipt);
    }
}
