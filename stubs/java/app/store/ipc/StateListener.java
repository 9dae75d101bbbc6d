// Stand-in for the carrier store SDK's transaction-state callback (not served): 1 paid, 2 refunded.
package app.store.ipc;

public interface StateListener extends ResultListener {
    void onStateChanged(String requestId, int state);
}
