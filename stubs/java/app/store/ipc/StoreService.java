// Stand-in for the carrier store's IPC interface StoreService (store SDK, not served); binds only to a local object.
package app.store.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.Bundle;

public interface StoreService extends IInterface {

    void requestProducts(Bundle request, ProductRequestListener listener) throws RemoteException;

    void requestRestore(Bundle request, RestoreRequestListener listener) throws RemoteException;

    void requestTransactionState(Bundle request, TransactionStateRequestListener listener) throws RemoteException;

    abstract class Stub extends Binder implements StoreService {
        private static final String DESCRIPTOR = "app.store.ipc.StoreService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind binder, or null when it is not one of this process. */
        public static StoreService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof StoreService ? (StoreService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
