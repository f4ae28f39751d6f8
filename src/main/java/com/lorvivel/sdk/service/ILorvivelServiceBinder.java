/*
 * Defines a Binder interface with four operations on the Lorvivel service, together with the two
 * objects that carry those calls between processes. A client turns a service IBinder into this
 * interface through Stub.asInterface, which returns either the local Stub object or a Proxy. The
 * Proxy writes each call's arguments into a Parcel and sends it with transact under a numeric
 * code. On the service side, Stub.onTransact switches on that code, reads the arguments back in
 * the same order they were written, calls the abstract method the service implements, and writes
 * the reply. Three of the operations hand their results to a callback binder, while
 * isApplicationAuthorizedInLorvivel returns its boolean in the reply.
 */
package com.lorvivel.sdk.service;

/**
 * Binder interface to the Lorvivel service. Stub receives calls on the service side, and Proxy
 * marshals calls from a client in another process.
 */
public interface ILorvivelServiceBinder extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.lorvivel.sdk.service.ILorvivelServiceBinder {
        /**
         * Token written at the start of every request and checked on receipt; Proxy and Stub must
         * use the same string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.lorvivel.sdk.service.ILorvivelServiceBinder";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when client and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.lorvivel.sdk.service.ILorvivelServiceBinder asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // A matching local object means the binder lives in this process, so calls go straight
            // to it without parceling; otherwise a Proxy marshals each call through transact.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.lorvivel.sdk.service.ILorvivelServiceBinder))) {
                return ((com.lorvivel.sdk.service.ILorvivelServiceBinder) iin);
            }
            return new com.lorvivel.sdk.service.ILorvivelServiceBinder.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with DESCRIPTOR, without any
                    // interface token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_executeSubscriptionRequest: {
                    // Rejects the call when the leading token differs from DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    com.lorvivel.sdk.object.SubscriptionRequest _arg0;
                    // Proxy writes 1 before a present request and 0 for null; the request's own
                    // fields follow in the order SubscriptionRequest.writeToParcel wrote them,
                    // starting with its versioning marker.
                    if ((0 != data.readInt())) {
                        _arg0 = com.lorvivel.sdk.object.SubscriptionRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks _arg1;
                    _arg1 = com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks.Stub.asInterface(data.readStrongBinder());
                    this.executeSubscriptionRequest(_arg0, _arg1);
                    // The reply carries only this success status, since the outcome of the request
                    // goes to the callbacks.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSubscriptions: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read in the same order the Proxy wrote them: the string first,
                    // then the callback binder.
                    _arg0 = data.readString();
                    com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks _arg1;
                    _arg1 = com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks.Stub.asInterface(data.readStrongBinder());
                    this.getSubscriptions(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isApplicationAuthorizedInLorvivel: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.isApplicationAuthorizedInLorvivel(_arg0);
                    reply.writeNoException();
                    // writeNoException must come before the value so the Proxy's readException
                    // consumes the status before readInt; true travels as 1 and false as 0.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_getPermissions: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks _arg1;
                    _arg1 = com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks.Stub.asInterface(data.readStrongBinder());
                    this.getPermissions(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not listed falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Proxy sends these codes and onTransact switches on them, so changing a number on one
         * side only would dispatch calls to the wrong method.
         */
        static final int TRANSACTION_executeSubscriptionRequest = 1;
        static final int TRANSACTION_getSubscriptions = 2;
        static final int TRANSACTION_isApplicationAuthorizedInLorvivel = 3;
        static final int TRANSACTION_getPermissions = 4;

        private static class Proxy implements com.lorvivel.sdk.service.ILorvivelServiceBinder {
            /**
             * Remote binder that every call is sent through; asBinder returns it so the Proxy can
             * be passed on as a binder again.
             */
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

            /**
             * Execute subscription request; the result is delivered through the callbacks
             *
             * @param subscriptionRequest {@link com.lorvivel.sdk.object.SubscriptionRequest}
             * @param callbacks           {@link com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks}
             */
            @Override
            public void executeSubscriptionRequest(com.lorvivel.sdk.object.SubscriptionRequest subscriptionRequest, com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks callbacks) throws android.os.RemoteException {
                // Both parcels come from a pool and are returned in the finally block, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 flag lets the Stub tell a null request from a present one.
                    if ((subscriptionRequest != null)) {
                        _data.writeInt(1);
                        subscriptionRequest.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder((((callbacks != null)) ? (callbacks.asBinder()) : (null)));
                    // Flags of 0 make this a blocking call that returns only after the service's
                    // onTransact has finished.
                    mRemote.transact(Stub.TRANSACTION_executeSubscriptionRequest, _data, _reply, 0);
                    // Rethrows an exception that the service side wrote into the reply; otherwise
                    // it consumes the success status and the method returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Get user active subscriptions by event name
             *
             * @param eventName name to filter by
             * @param callbacks {@link com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks}
             */
            @Override
            public void getSubscriptions(java.lang.String eventName, com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks callbacks) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The Stub reads eventName and then the callback binder, so this order must
                    // not change.
                    _data.writeString(eventName);
                    _data.writeStrongBinder((((callbacks != null)) ? (callbacks.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getSubscriptions, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Check if the current application is authorized in lorvivel
             *
             * @param appUid application unique id
             * @return true if authorized
             */
            @Override
            public boolean isApplicationAuthorizedInLorvivel(java.lang.String appUid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUid);
                    mRemote.transact(Stub.TRANSACTION_isApplicationAuthorizedInLorvivel, _data, _reply, 0);
                    _reply.readException();
                    // The value is read before the finally block recycles _reply; any nonzero int
                    // counts as true, which matches the 1 the Stub writes for true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Get application active permissions
             *
             * @param appUid    application unique id
             * @param callbacks {@link com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks}
             */
            @Override
            public void getPermissions(java.lang.String appUid, com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks callbacks) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // appUid is written as a plain string, so null passes through and is read back
                    // as null by the Stub.
                    _data.writeString(appUid);
                    _data.writeStrongBinder((((callbacks != null)) ? (callbacks.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getPermissions, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }


    /**
     * The service implements these methods. onTransact calls them with arguments read from the
     * parcel, and Proxy implements them by sending the matching transaction code.
     */
    public abstract void executeSubscriptionRequest(com.lorvivel.sdk.object.SubscriptionRequest subscriptionRequest, com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks callbacks) throws android.os.RemoteException;


    public abstract void getSubscriptions(java.lang.String eventName, com.lorvivel.sdk.callbacks.GetSubscriptionsRequestCallbacks callbacks) throws android.os.RemoteException;


    public abstract boolean isApplicationAuthorizedInLorvivel(java.lang.String appUid) throws android.os.RemoteException;


    public abstract void getPermissions(java.lang.String appUid, com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks callbacks) throws android.os.RemoteException;
}
