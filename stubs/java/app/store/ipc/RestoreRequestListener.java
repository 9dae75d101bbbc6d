// Stand-in for the carrier store's IPC interface RestoreRequestListener (store SDK, not served); implemented by the caller.
package app.store.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RestoreRequestListener extends IInterface {

    void onRestoreRequest(int resultCode, PurchaseRecord[] records, boolean moreData) throws RemoteException;

    abstract class Stub extends Binder implements RestoreRequestListener {
        private static final String DESCRIPTOR = "app.store.ipc.RestoreRequestListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
