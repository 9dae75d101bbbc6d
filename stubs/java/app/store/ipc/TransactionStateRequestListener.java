// Stand-in for the carrier store's IPC interface TransactionStateRequestListener (store SDK, not served); implemented by the caller.
package app.store.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface TransactionStateRequestListener extends IInterface {

    void onTransactionStateChanged(int resultCode, int state) throws RemoteException;

    abstract class Stub extends Binder implements TransactionStateRequestListener {
        private static final String DESCRIPTOR = "app.store.ipc.TransactionStateRequestListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
