/*
 * Binds to an external store service and sends it product, restore and transaction-state requests
 * as Bundles over its IPC interface, then relays each reply to the listener given with that
 * request. A request made before the binding completes waits in taskQueue; onServiceConnected
 * drains that queue. Each request the service accepted stays in pendingTasks until its final reply
 * or a 60-second timeout, and the service is unbound once that set is empty. Replies and timeouts
 * run on one background HandlerThread, while the send methods, the connection callbacks and
 * finishTask are synchronized on the instance. Two static helpers build the store's purchase
 * Intent and turn a result Bundle into a PurchaseRecord.
 */
package app.license;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import app.license.error.BillingRequestException;
import app.license.error.LicenseQueryException;
import app.license.util.CryptoUtils;
import app.license.util.Logger;

import app.store.ipc.PlainTextHolder;
import app.store.ipc.Product;
import app.store.ipc.ProductListener;
import app.store.ipc.ProductRequestListener;
import app.store.ipc.PurchaseRecord;
import app.store.ipc.RestoreListener;
import app.store.ipc.RestoreRequestListener;
import app.store.ipc.ResultListener;
import app.store.ipc.StateListener;
import app.store.ipc.StoreService;
import app.store.ipc.TextArrayHolder;
import app.store.ipc.TextHolder;
import app.store.ipc.TextPairHolder;
import app.store.ipc.TransactionStateRequestListener;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import static app.license.LicenseConstants.ACTION_IN_APP_PURCHASE;
import static app.license.LicenseConstants.AM_PACKAGE;
import static app.license.LicenseConstants.DATE_KEY;
import static app.license.LicenseConstants.EXTRA_PACKAGE_NAME;
import static app.license.LicenseConstants.EXTRA_PRODUCT_IDENTIFIER;
import static app.license.LicenseConstants.EXTRA_PRODUCT_IDENTIFIERS;
import static app.license.LicenseConstants.EXTRA_QUANTITY;
import static app.license.LicenseConstants.EXTRA_SDK_VERSION;
import static app.license.LicenseConstants.EXTRA_TRANSACTION_IDENTIFIER;
import static app.license.LicenseConstants.EXTRA_VERSION_CODE;
import static app.license.LicenseConstants.LOG_ERRORS;
import static app.license.LicenseConstants.RECEIPT_KEY;
import static app.license.LicenseConstants.REFUND_DUE_DATE_KEY;
import static app.license.LicenseConstants.SDK_VERSION_CODE;
import static app.license.LicenseConstants.STORE_ACTIVITY;
import static app.license.LicenseConstants.STORE_SERVICE;
import static app.license.LicenseConstants.TRACE_ENABLED;

/**
 * The instance is its own ServiceConnection, so bindService and unbindService are both passed
 * this, and the connection callbacks are what start draining queued requests.
 */
public class StoreConnection implements ServiceConnection {
    private static final String TAG = "StoreService";

    /**
     * Passed to CryptoUtils.checkMinVersion by each of the three send methods and by
     * getPurchaseIntent before they do any work.
     */
    private static final int MIN_VERSION = 13;
    /**
     * The delay before TimeoutTask fires, 60000 ms or 60 seconds. It is re-armed for the full
     * period after each partial reply flagged moreData.
     */
    private static final int TIMEOUT_MS = 60000;

    /**
     * Holds requests already sent to the service that still await their final reply.
     * PendingRequest does not override equals or hashCode, so HashSet matches entries by object
     * identity.
     */
    private final Set<PendingRequest> pendingTasks = new HashSet<PendingRequest>();
    /**
     * Holds requests made while the binding is still pending, kept in FIFO order so they go to the
     * service in the order they were submitted.
     */
    private final Queue<PendingRequest> taskQueue = new LinkedList<PendingRequest>();
    private final Context context;
    private final String packageName;
    private final int versionCode;
    /**
     * Posts to the background looper, so every timeout and every relayed reply runs on that single
     * thread, one after another.
     */
    private Handler handler;
    private StoreService service;
    /**
     * Set true once bindService succeeds and cleared on cleanup or disconnect, so a second
     * bindService is not issued while the first connection is still pending.
     */
    private boolean bound;

    public StoreConnection(Context context) {
        this.context = context;

        packageName = this.context.getPackageName();
        // Sent with every request and purchase intent; it is -1 if the package lookup fails.
        versionCode = getVersionCode(context, packageName);
        bound = false;

        // One dedicated thread per instance; the handler below is bound to its looper.
        HandlerThread handlerThread = new HandlerThread("background thread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Names the store service component explicitly and adds the SDK version extra, for use with
     * bindService.
     */
    private static Intent createStoreServiceIntent() {
        if (TRACE_ENABLED) Logger.debug(TAG, "getStoreServiceIntent()");

        Intent intent = new Intent();
        intent.setClassName(AM_PACKAGE, STORE_SERVICE);
        intent.putExtra(EXTRA_SDK_VERSION, SDK_VERSION_CODE);

        return intent;
    }

    private static int getVersionCode(Context context, String packageName) {
        if (TRACE_ENABLED) Logger.debug(TAG, "getVersionCode()");

        // Starts at -1 so the method returns -1 when getPackageInfo throws NameNotFoundException.
        int versionCode = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {
            // Cannot happen
        }

        return versionCode;
    }

    // Returns -1 on success, otherwise the error code passed to the listener
    private int mapResponseCode(int responseCode) {
        if (TRACE_ENABLED) Logger.debug(TAG, "getRequestCallbackErrorCode()");

        // Example: store code 3 becomes listener code 4, and codes 1, 2 and any unknown value all
        // become 0. Listener codes 1, 2, 3 and 5 are never produced here; they come from the
        // timeout, the version check and SecurityException elsewhere in this class.
        if (responseCode == 0) {
            return -1;
        } else if (responseCode == 1) {
            return 0;
        } else if (responseCode == 2) {
            return 0;
        } else if (responseCode == 3) {
            return 4;
        } else if (responseCode == 4) {
            return 6;
        } else if (responseCode == 5) {
            return 7;
        } else if (responseCode == 6) {
            return 8;
        } else if (responseCode == 7) {
            return 9;
        } else if (responseCode == 8) {
            return 10;
        } else {
            return 0;
        }
    }

    private void startTimeout(TimeoutTask timeoutRunnable) {
        if (TRACE_ENABLED) Logger.debug(TAG, "startTimeout()");

        // The same TimeoutTask instance must later be passed to clearTimeout, because
        // removeCallbacks matches by runnable identity.
        handler.postDelayed(timeoutRunnable, TIMEOUT_MS);
    }

    private void clearTimeout(TimeoutTask timeoutRunnable) {
        if (TRACE_ENABLED) Logger.debug(TAG, "clearTimeout()");

        // Removes only the not-yet-run post of this exact runnable; other requests' timeouts keep
        // running.
        handler.removeCallbacks(timeoutRunnable);
    }

    private void cleanupService() {
        if (TRACE_ENABLED) Logger.debug(TAG, "cleanupService()");

        // Acts only when a service is connected. A bind that is still pending is left alone here.
        if (service != null) {
            try {
                context.unbindService(this);
            } catch (Exception e) {
                // An unbind failure is only logged; the fields below are reset anyway, so the next
                // request starts a fresh bind.
                if (LOG_ERRORS) Logger.error(TAG, e.toString());
            }

            bound = false;
            service = null;
        }
    }

    /**
     * Called on the handler thread by the reply runnables and by TimeoutTask. Being synchronized
     * keeps it from interleaving with the send methods and the connection callbacks.
     */
    private synchronized void finishTask(PendingRequest runningTask) {
        if (TRACE_ENABLED) Logger.debug(TAG, "finishTask()");

        // Unbinds only when this was the last outstanding request, so other requests already in
        // flight keep their connection.
        pendingTasks.remove(runningTask);
        if (pendingTasks.isEmpty()) {
            cleanupService();
        }
    }

    /**
     * A null argument means drain the queue only; onServiceConnected uses it that way. Each caller
     * holds the instance lock.
     */
    private void runTask(PendingRequest runningTask) {
        if (TRACE_ENABLED) Logger.debug(TAG, "runTask()");

        // If there is no service, enqueue the request
        // and bind to the service
        // When the service is connected called this handler again
        if (runningTask != null && service == null) {
            // If a bind is already pending, the task just joins the queue and waits for
            // onServiceConnected.
            if (!bound) {
                try {
                    // A true result means onServiceConnected will arrive later, so the task is
                    // queued for it. A false result fails the task at once with code 0.
                    bound = context.bindService(createStoreServiceIntent(), this, Context.BIND_AUTO_CREATE);
                    if (bound) {
                        taskQueue.offer(runningTask);
                    } else {
                        if (LOG_ERRORS) Logger.error(TAG, "bindService() failed");
                        runningTask.listener.onResult(runningTask.request.getText(), 0);
                    }
                } catch (SecurityException e) {
                    if (LOG_ERRORS) Logger.error(TAG, e.toString());
                    // When bindService throws SecurityException the listener gets code 5 and bound
                    // stays false, so a later request tries to bind again.
                    runningTask.listener.onResult(runningTask.request.getText(), 5);
                }
            } else {
                taskQueue.offer(runningTask);
            }

            return;
        } else {
            if (runningTask != null) {
                // With the service connected, the new task goes to the back of the queue so any
                // earlier queued tasks are sent before it.
                taskQueue.offer(runningTask);
            }
            // Sends every queued task in order and stops when poll returns null on an empty queue.
            while (true) {
                runningTask = taskQueue.poll();
                try {
                    if (runningTask == null) {
                        break;
                    } else if (runningTask.type == 1) {
                        TextArrayHolder request = (TextArrayHolder) runningTask.request;

                        // The task enters pendingTasks before the call so the reply runnable's
                        // contains check finds it. The response handler's constructor arms the
                        // timeout before the service is called.
                        pendingTasks.add(runningTask);

                        Bundle requestBundle = new Bundle();
                        requestBundle.putInt(EXTRA_SDK_VERSION, SDK_VERSION_CODE);
                        requestBundle.putString(EXTRA_PACKAGE_NAME, packageName);
                        requestBundle.putInt(EXTRA_VERSION_CODE, versionCode);
                        requestBundle.putStringArray(EXTRA_PRODUCT_IDENTIFIERS, request.getItems());
                        service.requestProducts(requestBundle, new ProductResponseHandler(runningTask));
                    } else if (runningTask.type == 2) {
                        pendingTasks.add(runningTask);

                        Bundle requestBundle = new Bundle();
                        requestBundle.putInt(EXTRA_SDK_VERSION, SDK_VERSION_CODE);
                        requestBundle.putString(EXTRA_PACKAGE_NAME, packageName);
                        requestBundle.putInt(EXTRA_VERSION_CODE, versionCode);
                        service.requestRestore(requestBundle, new RestoreResponseHandler(runningTask));
                    } else if (runningTask.type == 3) {
                        // For this type, getCode supplies the transaction identifier and getDetail
                        // is sent under RECEIPT_KEY.
                        TextPairHolder request = (TextPairHolder) runningTask.request;

                        pendingTasks.add(runningTask);

                        Bundle requestBundle = new Bundle();
                        requestBundle.putInt(EXTRA_SDK_VERSION, SDK_VERSION_CODE);
                        requestBundle.putString(EXTRA_PACKAGE_NAME, packageName);
                        requestBundle.putInt(EXTRA_VERSION_CODE, versionCode);
                        requestBundle.putString(EXTRA_TRANSACTION_IDENTIFIER, request.getCode());
                        requestBundle.putString(RECEIPT_KEY, request.getDetail());
                        service.requestTransactionState(requestBundle, new TransactionStateResponseHandler(runningTask));
                    }
                } catch (RemoteException e) {
                    if (LOG_ERRORS) Logger.error(TAG, e.toString());
                    // A failed IPC call reports code 0 and drops the task from pendingTasks; the
                    // loop then goes on with the next queued task.
                    runningTask.listener.onResult(runningTask.request.getText(), 0);
                    if (runningTask != null) {
                        pendingTasks.remove(runningTask);
                    }
                }
            }
            // If every call failed, or nothing was queued, no reply is expected, so the binding is
            // released right away.
            if (pendingTasks.isEmpty()) {
                cleanupService();
            }
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        if (TRACE_ENABLED) Logger.debug(TAG, "onServiceConnected()");

        // Wraps the binder in the IPC proxy and then sends every request queued while the bind was
        // pending.
        service = StoreService.Stub.asInterface(binder);
        runTask(null);
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        if (TRACE_ENABLED) Logger.debug(TAG, "onServiceDisconnected()");

        // Clears state without unbinding. Requests still in pendingTasks keep their scheduled
        // timeouts, which later report code 1 for them.
        bound = false;
        service = null;
    }

    /**
     * A null request or listener throws. Otherwise version-check failures go to the listener as
     * code 2 for LicenseQueryException and code 3 for BillingRequestException, and the request is
     * never queued.
     */
    public synchronized void sendProductRequest(TextArrayHolder request, ProductListener listener) {
        if (TRACE_ENABLED) Logger.debug(TAG, "sendProductRequest()");

        if (request == null || listener == null) {
            throw new IllegalArgumentException();
        }

        try {
            CryptoUtils.checkMinVersion(context, MIN_VERSION);
            runTask(new PendingRequest(1, request, listener));
        } catch (LicenseQueryException e) {
            if (LOG_ERRORS) Logger.error(TAG, e.toString());
            listener.onResult(request.getText(), 2);
        } catch (BillingRequestException e) {
            if (LOG_ERRORS) Logger.error(TAG, e.toString());
            listener.onResult(request.getText(), 3);
        }
    }

    /**
     * Unlike the send methods, this lets the version-check exceptions reach the caller. A negative
     * domain is rejected, while 0 is allowed and goes in as EXTRA_QUANTITY.
     */
    public static Intent getPurchaseIntent(Context context, String identifier, int domain) throws BillingRequestException, LicenseQueryException {
        if (TRACE_ENABLED) Logger.debug(TAG, "getPurchaseIntent()");

        if (context == null || identifier == null || domain < 0) {
            throw new IllegalArgumentException();
        }

        // Runs after argument validation, so bad arguments throw IllegalArgumentException before
        // any version check.
        CryptoUtils.checkMinVersion(context, MIN_VERSION);

        final String packageName = context.getPackageName();
        final int versionCode = getVersionCode(context, context.getPackageName());

        Intent intent = new Intent();
        intent.setClassName(AM_PACKAGE, STORE_ACTIVITY);
        intent.setAction(ACTION_IN_APP_PURCHASE);
        intent.putExtra(EXTRA_SDK_VERSION, SDK_VERSION_CODE);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_VERSION_CODE, versionCode);
        intent.putExtra(EXTRA_PRODUCT_IDENTIFIER, identifier);
        intent.putExtra(EXTRA_QUANTITY, domain);

        return intent;
    }

    /**
     * Reads a purchase result Bundle. A null Bundle, or a missing or empty transaction identifier,
     * gives null.
     */
    public static PurchaseRecord hasValidLicense(Context context, Bundle bundle) {
        if (TRACE_ENABLED) Logger.debug(TAG, "hasValidLicense()");

        if (context == null) {
            throw new IllegalArgumentException();
        }

        if (bundle == null) {
            return null;
        }

        String guid = bundle.getString(EXTRA_TRANSACTION_IDENTIFIER);
        String identifier = bundle.getString(EXTRA_PRODUCT_IDENTIFIER);
        // Bundle.getInt returns 0 when the key is absent, so a missing quantity becomes domain 0.
        int domain = bundle.getInt(EXTRA_QUANTITY);
        String detal = bundle.getString(RECEIPT_KEY);
        String created = bundle.getString(DATE_KEY);
        String expires = bundle.getString(REFUND_DUE_DATE_KEY);

        // Only the transaction identifier is required; the product identifier, detal and both
        // dates may be null in the returned record.
        if (guid != null && guid.length() > 0) {
            return new PurchaseRecord(guid, identifier, domain, detal, created, expires);
        }


        return null;
    }

    /**
     * Uses the same validation and error-code mapping as sendProductRequest, with type 2 and no
     * payload beyond the request's text.
     */
    public synchronized void sendRestoreRequest(PlainTextHolder request, RestoreListener listener) {
        if (TRACE_ENABLED) Logger.debug(TAG, "sendRestoreRequest()");

        if (request == null || listener == null) {
            throw new IllegalArgumentException();
        }

        try {
            CryptoUtils.checkMinVersion(context, MIN_VERSION);
            runTask(new PendingRequest(2, request, listener));
        } catch (LicenseQueryException e) {
            if (LOG_ERRORS) Logger.error(TAG, e.toString());
            listener.onResult(request.getText(), 2);
        } catch (BillingRequestException e) {
            if (LOG_ERRORS) Logger.error(TAG, e.toString());
            listener.onResult(request.getText(), 3);
        }
    }

    /**
     * Uses the same validation and error-code mapping as sendProductRequest, with type 3; the
     * request supplies the transaction identifier and receipt.
     */
    public synchronized void sendTransactionStateRequest(TextPairHolder request, StateListener listener) {
        if (TRACE_ENABLED) Logger.debug(TAG, "sendTransactionStateRequest()");

        if (request == null || listener == null) {
            throw new IllegalArgumentException();
        }

        try {
            CryptoUtils.checkMinVersion(context, MIN_VERSION);
            runTask(new PendingRequest(3, request, listener));
        } catch (LicenseQueryException e) {
            if (LOG_ERRORS) Logger.error(TAG, e.toString());
            listener.onResult(request.getText(), 2);
        } catch (BillingRequestException e) {
            if (LOG_ERRORS) Logger.error(TAG, e.toString());
            listener.onResult(request.getText(), 3);
        }
    }

    /**
     * Couples a request with its listener. The listener's concrete type must match type, because
     * the reply handlers cast it.
     */
    private static class PendingRequest {
        // 1: products, 2: restore, 3: transaction state
        public int type;
        public TextHolder request;
        public ResultListener listener;

        public PendingRequest(int type, TextHolder request, ResultListener listener) {
            this.type = type;
            this.request = request;
            this.listener = listener;
        }
    }

    /**
     * A binder callback stub. Its replies arrive on a binder thread and are re-posted to the
     * handler thread. The constructor arms this request's timeout.
     */
    private class ProductResponseHandler extends ProductRequestListener.Stub {
        private PendingRequest pendingRequest;
        private TimeoutTask timeoutTask;

        public ProductResponseHandler(PendingRequest pendingRequest) {
            this.pendingRequest = pendingRequest;
            this.timeoutTask = new TimeoutTask(pendingRequest);

            startTimeout(timeoutTask);
        }

        @Override
        public void onProductRequest(final int resultCode, final Product[] products, final String[] identifiers, final boolean moreData) {
            if (TRACE_ENABLED) Logger.debug("StroreService.ProductRequestListener", "onResponse()");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TRACE_ENABLED) Logger.debug("StroreService.ProductRequestListener", "run()");

                    // Replies arriving after a timeout or a final reply find the request gone from
                    // pendingTasks and are dropped silently.
                    if (pendingTasks.contains(pendingRequest)) {
                        clearTimeout(timeoutTask);

                        ProductListener listener = (ProductListener) pendingRequest.listener;
                        // Example: resultCode 0 maps to -1, so the products reach the listener;
                        // resultCode 3 maps to 4, which the listener gets through onResult.
                        int errorCode = mapResponseCode(resultCode);
                        if (errorCode == -1) {
                            listener.onProductRequest(pendingRequest.request.getText(), products, identifiers, moreData);
                        } else {
                            listener.onResult(pendingRequest.request.getText(), errorCode);
                        }
                        // With moreData the request stays pending and gets a fresh 60-second
                        // window, even after an error reply. Only a reply with moreData false
                        // finishes the request.
                        if (!moreData) {
                            finishTask(pendingRequest);
                        } else {
                            startTimeout(timeoutTask);
                        }
                    }
                }
            });
        }
    }

    /**
     * Follows the same pattern as ProductResponseHandler but delivers PurchaseRecord arrays to a
     * RestoreListener.
     */
    private class RestoreResponseHandler extends RestoreRequestListener.Stub {
        private PendingRequest pendingRequest;
        private TimeoutTask timeoutTask;

        public RestoreResponseHandler(PendingRequest pendingRequest) {
            this.pendingRequest = pendingRequest;
            this.timeoutTask = new TimeoutTask(pendingRequest);

            startTimeout(timeoutTask);
        }

        @Override
        public void onRestoreRequest(final int resultCode, final PurchaseRecord[] records, final boolean moreData) {
            if (TRACE_ENABLED) Logger.debug("StroreService.RestoreRequestListener", "onResponse()");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TRACE_ENABLED) Logger.debug("StroreService.RestoreRequestListener", "run()");

                    // The same membership check as for products drops any reply that arrives after
                    // a timeout or after the final chunk.
                    if (pendingTasks.contains(pendingRequest)) {
                        clearTimeout(timeoutTask);

                        RestoreListener listener = (RestoreListener) pendingRequest.listener;
                        int errorCode = mapResponseCode(resultCode);
                        if (errorCode == -1) {
                            listener.onRestoreRequest(pendingRequest.request.getText(), records, moreData);
                        } else {
                            listener.onResult(pendingRequest.request.getText(), errorCode);
                        }
                        // A restore reply with moreData keeps the request pending and restarts the
                        // full timeout period for the next chunk.
                        if (!moreData) {
                            finishTask(pendingRequest);
                        } else {
                            startTimeout(timeoutTask);
                        }
                    }
                }
            });
        }
    }

    /**
     * Expects a single reply: every reply the request gets, success or error, finishes it, so
     * there is no re-arming.
     */
    private class TransactionStateResponseHandler extends TransactionStateRequestListener.Stub {
        private PendingRequest pendingRequest;
        private TimeoutTask timeoutTask;

        public TransactionStateResponseHandler(PendingRequest pendingRequest) {
            this.pendingRequest = pendingRequest;
            this.timeoutTask = new TimeoutTask(pendingRequest);

            startTimeout(timeoutTask);
        }

        @Override
        public void onTransactionStateChanged(final int resultCode, final int state) {
            if (TRACE_ENABLED) Logger.debug("StroreService.TransactionStateRequestListener", "onResponse()");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TRACE_ENABLED) Logger.debug("StroreService.TransactionStateRequestListener", "run()");

                    if (pendingTasks.contains(pendingRequest)) {
                        clearTimeout(timeoutTask);

                        StateListener listener = (StateListener) pendingRequest.listener;
                        int errorCode = mapResponseCode(resultCode);
                        if (errorCode == -1) {
                            // The state value is forwarded as received from the service, unmapped.
                            listener.onStateChanged(pendingRequest.request.getText(), state);
                        } else {
                            listener.onResult(pendingRequest.request.getText(), errorCode);
                        }

                        finishTask(pendingRequest);
                    }
                }
            });
        }
    }

    /**
     * Fires when no reply arrives within TIMEOUT_MS. It reports code 1 and removes the request, so
     * any later reply is ignored.
     */
    private class TimeoutTask implements Runnable {
        private PendingRequest pendingRequest;

        public TimeoutTask(PendingRequest pendingRequest) {
            this.pendingRequest = pendingRequest;
        }

        @Override
        public void run() {
            if (TRACE_ENABLED) Logger.debug("StroreService.TimeoutRunnable", "timeout()");

            pendingRequest.listener.onResult(pendingRequest.request.getText(), 1);

            // The request is removed even if no binding ever carried it, and the service is
            // unbound if nothing else is pending.
            finishTask(pendingRequest);
        }
    }
}
