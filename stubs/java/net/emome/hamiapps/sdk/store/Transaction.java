// Stand-in for the carrier store SDK's transaction (not served): a purchase record the store returned.
package net.emome.hamiapps.sdk.store;

import app.store.ipc.PurchaseRecord;

public class Transaction {
    private final PurchaseRecord record;

    public Transaction(PurchaseRecord record) {
        this.record = record;
    }

    public String getIdentifier() {
        return record.getTransactionId();
    }

    public String getProductIdentifier() {
        return record.getProductId();
    }

    public String getReceipt() {
        return record.getReceipt();
    }

    public String getDate() {
        return record.getCreated();
    }
}
