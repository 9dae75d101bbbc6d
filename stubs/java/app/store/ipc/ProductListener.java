// Stand-in for the carrier store SDK's product-query callback (not served).
package app.store.ipc;

public interface ProductListener extends ResultListener {
    void onProductRequest(String requestId, Product[] products, String[] invalidIdentifiers, boolean moreData);
}
