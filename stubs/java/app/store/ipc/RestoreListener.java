// Stand-in for the carrier store SDK's restore callback (not served).
package app.store.ipc;

public interface RestoreListener extends ResultListener {
    void onRestoreRequest(String requestId, PurchaseRecord[] records, boolean moreData);
}
