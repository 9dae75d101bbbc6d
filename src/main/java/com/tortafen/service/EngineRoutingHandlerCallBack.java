/*
 * Binder IPC interface with one call, onRoutingEvent, which carries an int route event code. Proxy
 * writes the interface token and then the int, and makes a blocking transaction. The stub's
 * onTransact checks the token, reads the int in the same order and passes it to the implementing
 * object. asInterface returns the local object when the binder is in the same process and a Proxy
 * otherwise. Both ends must agree on DESCRIPTOR and on the call code.
 */
package com.tortafen.service;

public interface EngineRoutingHandlerCallBack extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class EngineRoutingHandlerStub extends android.os.Binder implements com.tortafen.service.EngineRoutingHandlerCallBack {
        /**
         * Token that Proxy writes and enforceInterface checks; a mismatch makes the receiving side
         * throw SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.tortafen.service.EngineRoutingHandlerCallBack";

        /**
         * Construct the stub at attach it to the interface.
         */
        public EngineRoutingHandlerStub() {
            // Registers this object under DESCRIPTOR so that local lookups in asInterface succeed.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an EngineRoutingHandlerCallBack interface,
         * generating a proxy if needed.
         */
        public static com.tortafen.service.EngineRoutingHandlerCallBack asInterface(android.os.IBinder obj) {
            // A null binder gives back null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder belongs to this process; remote binders are wrapped in
            // Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.tortafen.service.EngineRoutingHandlerCallBack))) {
                return ((com.tortafen.service.EngineRoutingHandlerCallBack) iin);
            }
            return new com.tortafen.service.EngineRoutingHandlerCallBack.EngineRoutingHandlerStub.Proxy(obj);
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
                case TRANSACTION_onRoutingEvent: {
                    // The reads follow Proxy's write order, token first and then the int; reading
                    // in another order would pick up the wrong bytes.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onRoutingEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The only call code, the first value available for user transactions.
         */
        static final int TRANSACTION_onRoutingEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements com.tortafen.service.EngineRoutingHandlerCallBack {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onRoutingEvent(int routeEvent) throws android.os.RemoteException {
                // Both parcels are taken from the pool and recycled in finally, whether or not the
                // transaction throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(routeEvent);
                    // Flags 0 block the caller until the other side returns; readException
                    // rethrows any exception that side recorded.
                    mRemote.transact(EngineRoutingHandlerStub.TRANSACTION_onRoutingEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onRoutingEvent(int routeEvent) throws android.os.RemoteException;
}
