// Stand-in for the carrier store SDK's purchase record (not served): what the store returns for a purchase.
package app.store.ipc;

public class PurchaseRecord {
    private final String transactionId;
    private final String productId;
    private final String receipt;
    private final String created;

    public PurchaseRecord(String transactionId, String productId, int quantity, String receipt,
            String created, String expires) {
        this.transactionId = transactionId;
        this.productId = productId;
        this.receipt = receipt;
        this.created = created;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getProductId() {
        return productId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getCreated() {
        return created;
    }
}
