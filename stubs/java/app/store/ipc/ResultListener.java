// Stand-in for the carrier store SDK's callback (not served): an error code for a request id.
package app.store.ipc;

public interface ResultListener {
    void onResult(String requestId, int errorCode);
}
