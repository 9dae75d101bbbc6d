/*
 * Binder IPC interface with one call, onCommandReceived, which takes no arguments and returns
 * nothing. The stub subclass receives transactions in the process that implements it. asInterface
 * returns the local object when the binder lives in the caller's process and otherwise wraps it in
 * Proxy, which marshals the call. Both ends must use the same DESCRIPTOR string, because the token
 * written by Proxy is checked by enforceInterface.
 */
package com.tortafen.service;

public interface EngineCommandCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class EngineCommandCallbackStub extends android.os.Binder implements com.tortafen.service.EngineCommandCallback {
        /**
         * Interface token that both sides compare; if one side's string differs, enforceInterface
         * throws SecurityException and the call fails.
         */
        private static final java.lang.String DESCRIPTOR = "com.tortafen.service.EngineCommnadCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public EngineCommandCallbackStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can find it
            // within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an EngineCommnadCallback interface,
         * generating a proxy if needed.
         */
        public static com.tortafen.service.EngineCommandCallback asInterface(android.os.IBinder obj) {
            // A null binder gives back null, not a proxy.
            if ((obj == null)) {
                return null;
            }
            // Returns the registered object only when the binder is local; for a remote binder it
            // returns null and a Proxy is built.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.tortafen.service.EngineCommandCallback))) {
                return ((com.tortafen.service.EngineCommandCallback) iin);
            }
            return new com.tortafen.service.EngineCommandCallback.EngineCommandCallbackStub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the system's descriptor query with the token string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCommandReceived: {
                    // The token must be read before anything else in the parcel, matching the
                    // order Proxy writes it.
                    data.enforceInterface(DESCRIPTOR);
                    this.onCommandReceived();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code is passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.tortafen.service.EngineCommandCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCommandReceived() throws android.os.RemoteException {
                // Both parcels come from the shared pool and are returned to it in finally, even
                // when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call; readException then rethrows any exception
                    // that the other side wrote into the reply.
                    mRemote.transact(EngineCommandCallbackStub.TRANSACTION_onCommandReceived, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The only call code, the first value available for user transactions.
         */
        static final int TRANSACTION_onCommandReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onCommandReceived() throws android.os.RemoteException;
}
