// Stand-in for the carrier store's IPC interface ProductRequestListener (store SDK, not served); implemented by the caller.
package app.store.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ProductRequestListener extends IInterface {

    void onProductRequest(int resultCode, Product[] products, String[] identifiers, boolean moreData) throws RemoteException;

    abstract class Stub extends Binder implements ProductRequestListener {
        private static final String DESCRIPTOR = "app.store.ipc.ProductRequestListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
