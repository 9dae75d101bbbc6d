// Stand-in for the carrier store SDK's StoreService (not served): hands each request on to the SDK's
// copy in this tree, app.license.StoreConnection, which finds no store application here.
package net.emome.hamiapps.sdk;

import android.content.Context;
import android.content.Intent;

import app.license.StoreConnection;
import app.license.error.BillingRequestException;
import app.license.error.LicenseQueryException;
import app.store.ipc.ProductListener;
import app.store.ipc.PurchaseRecord;
import app.store.ipc.RestoreListener;
import app.store.ipc.StateListener;

import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.store.Product;
import net.emome.hamiapps.sdk.store.ProductRequest;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.RestoreRequest;
import net.emome.hamiapps.sdk.store.RestoreRequestCallback;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequest;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

public class StoreService {
    private final StoreConnection connection;

    public StoreService(Context context) {
        connection = new StoreConnection(context);
    }

    public static Intent getPurchaseIntent(Context context, String productIdentifier, int quantity)
            throws AMNotFoundException, AMNeedUpdateException {
        try {
            return StoreConnection.getPurchaseIntent(context, productIdentifier, quantity);
        } catch (LicenseQueryException e) {
            throw new AMNotFoundException();
        } catch (BillingRequestException e) {
            throw new AMNeedUpdateException();
        }
    }

    public void sendProductRequest(ProductRequest request, final ProductRequestCallback callback) {
        connection.sendProductRequest(request, new ProductListener() {
            @Override
            public void onResult(String nonce, int errorCode) {
                callback.onError(nonce, errorCode);
            }

            @Override
            public void onProductRequest(String nonce, app.store.ipc.Product[] products, String[] invalid, boolean more) {
                Product[] result = new Product[products.length];
                for (int i = 0; i < products.length; i++) {
                    result[i] = new Product(products[i]);
                }
                callback.onResult(nonce, result, invalid, more);
            }
        });
    }

    public void sendRestoreRequest(RestoreRequest request, final RestoreRequestCallback callback) {
        connection.sendRestoreRequest(request, new RestoreListener() {
            @Override
            public void onResult(String nonce, int errorCode) {
                callback.onError(nonce, errorCode);
            }

            @Override
            public void onRestoreRequest(String nonce, PurchaseRecord[] records, boolean more) {
                Transaction[] result = new Transaction[records.length];
                for (int i = 0; i < records.length; i++) {
                    result[i] = new Transaction(records[i]);
                }
                callback.onResult(nonce, result, more);
            }
        });
    }

    public void sendTransactionStateRequest(TransactionStateRequest request, final TransactionStateRequestCallback callback) {
        connection.sendTransactionStateRequest(request, new StateListener() {
            @Override
            public void onResult(String nonce, int errorCode) {
                callback.onError(nonce, errorCode);
            }

            @Override
            public void onStateChanged(String nonce, int state) {
                callback.onResult(nonce, state);
            }
        });
    }

    /** The connection unbinds by itself once no request is pending. */
    public void destroy() {
    }
}
