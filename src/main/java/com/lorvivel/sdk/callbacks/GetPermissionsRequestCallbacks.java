package com.lorvivel.sdk.callbacks;

/**
 * Binder callbacks for a permissions request. Stub receives the result on the caller's
 * side, and Proxy marshals it back from the service in another process.
 */
public interface GetPermissionsRequestCallbacks extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks {
        private static final String DESCRIPTOR = "com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub within the same process, and a Proxy
         * otherwise.
         */
        public static com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks))) {
                return ((com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks) iin);
            }
            return new com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks.Stub.Proxy(obj);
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
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.ArrayList<com.lorvivel.sdk.object.Permission> _arg0;
                    _arg0 = data.createTypedArrayList(com.lorvivel.sdk.object.Permission.CREATOR);
                    this.onSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    // A leading 0 stands for a null bundle, as Proxy writes it.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1 = data.readInt();
                    this.onFailure(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_onSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFailure = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSuccess(java.util.ArrayList<com.lorvivel.sdk.object.Permission> permissions) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(permissions);
                    mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailure(android.os.Bundle data, int errorCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onFailure, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * The application permissions were received
     *
     * @param permissions the permissions list
     */
    public void onSuccess(java.util.ArrayList<com.lorvivel.sdk.object.Permission> permissions) throws android.os.RemoteException;

    /**
     * The request failed
     *
     * @param data      extra data
     * @param errorCode the failure code
     */
    public void onFailure(android.os.Bundle data, int errorCode) throws android.os.RemoteException;
}
