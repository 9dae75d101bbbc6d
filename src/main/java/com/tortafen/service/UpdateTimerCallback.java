package com.tortafen.service;

/**
 * Binder callback through which the engine service's timer wakes a client: each tick, and when the
 * underpass image is due to change.
 */
public interface UpdateTimerCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.tortafen.service.UpdateTimerCallback {
        private static final java.lang.String DESCRIPTOR = "com.tortafen.service.UpdateTimerCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.tortafen.service.UpdateTimerCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.tortafen.service.UpdateTimerCallback))) {
                return ((com.tortafen.service.UpdateTimerCallback) iin);
            }
            return new com.tortafen.service.UpdateTimerCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onUpdate();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onToggle: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onToggle();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.tortafen.service.UpdateTimerCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onUpdate() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onToggle() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onToggle, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onToggle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /** One timer tick: the client refreshes its guidance display. */
    public void onUpdate() throws android.os.RemoteException;

    /** The engine has an underpass image ready: the client shows or hides it. */
    public void onToggle() throws android.os.RemoteException;
}
