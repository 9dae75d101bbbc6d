package com.tortafen.service;

/**
 * Binder callback that tells a partner app how its route plan ended.
 */
public interface RoutePlanCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.tortafen.service.RoutePlanCallback {
        private static final java.lang.String DESCRIPTOR = "com.tortafen.service.RoutePlanCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.tortafen.service.RoutePlanCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.tortafen.service.RoutePlanCallback))) {
                return ((com.tortafen.service.RoutePlanCallback) iin);
            }
            return new com.tortafen.service.RoutePlanCallback.Stub.Proxy(obj);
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
                case TRANSACTION_onRouteFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRouteFinished();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRouteProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onRouteProgress(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.tortafen.service.RoutePlanCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onRouteFinished() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onRouteFinished, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRouteProgress(int errorCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onRouteProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onRouteFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onRouteProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /** The route was planned. */
    public void onRouteFinished() throws android.os.RemoteException;

    /** The plan failed with the engine's error code. */
    public void onRouteProgress(int errorCode) throws android.os.RemoteException;
}
