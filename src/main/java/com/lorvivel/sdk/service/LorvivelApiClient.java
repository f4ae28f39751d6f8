package com.lorvivel.sdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.lorvivel.sdk.util.Builder;
import com.lorvivel.sdk.util.Utils;

/**
 * Binds to the Lorvivel service in another package and tracks the connection state with mConnecting
 * and mAborted.
 */
public class LorvivelApiClient {
    protected final Context mContext;

    protected ILorvivelServiceBinder mLorvivelServiceBinder = null;

    protected ConnectionCallbacks mConnectionCallbacks;

    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceConnected(service);
        }
    };

    protected boolean mConnecting;
    /**
     * Set when the timeout fires. It suppresses onConnected if the binding completes later, and
     * each connect() clears it.
     */
    protected boolean mAborted;

    private Handler mHandler;
    private final long mTimeout;

    private String mAppUid = null;
    private String mAppSecret = null;

    private boolean mBound = false;

    public LorvivelApiClient(Builder builder) {
        mContext = builder.getContext();
        mConnectionCallbacks = builder.mConnectionCallbacks;
        // Connection timeout: 60 * 1000 = 60,000 ms.
        mTimeout = 60 * 1000;
        mConnecting = false;
        mAborted = false;
    }

    private void serviceDisconnected() {
        // No callback runs on disconnect. isConnected() simply turns false.
        mLorvivelServiceBinder = null;
        mConnecting = false;
        removeAllDelayedRunnables();
    }

    protected void serviceConnected(IBinder service) {
        mLorvivelServiceBinder = ILorvivelServiceBinder.Stub.asInterface(service);
        mConnecting = false;
        // Drops the pending timeout so it cannot report a failure after a successful connection.
        removeAllDelayedRunnables();
        if (!mAborted && mConnectionCallbacks != null) {
            mConnectionCallbacks.onConnected();
        }
    }

    @Deprecated
    public void connect() {
        connect("com.lorvivel.weave");
    }

    @Deprecated
    public void connect(String packageName) {

        mAborted = false;

        if (mServiceConnection == null) {
            throw new IllegalStateException("you are not allowed to call connect() without specifying connection callbacks!");
        }

        if (mHandler == null) {
            // The handler runs on the main looper, so the timeout check runs on the main thread.
            mHandler = new Handler(mContext.getMainLooper());
        }

        mConnecting = true;
        // Clears anything posted by an earlier connect(), so only one timeout is pending at a
        // time.
        removeAllDelayedRunnables();
        // Report a failure if the service did not connect within the timeout
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timeout acts only while a connection is still pending and no binder has
                // arrived.
                if (!isConnected() && mConnecting) {
                    if (mConnectionCallbacks != null) {
                        // Every failure path in this class reports the same code, 4.
                        mConnectionCallbacks.onFailedToConnect(4);
                    }
                    mAborted = true;
                    mConnecting = false;
                }
            }
        }, mTimeout);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName,
                "com.lorvivel.android.service.LorvivelService"));

        // A missing package fails at once. The timeout stays posted but does nothing because
        // mConnecting is now false.
        if (!Utils.isPackageInstalled(packageName, mContext)) {
            if (mConnectionCallbacks != null) {
                mConnectionCallbacks.onFailedToConnect(4);
            }
            mConnecting = false;
        } else {
            try {
                mContext.bindService(intent, mServiceConnection,
                        Context.BIND_AUTO_CREATE);
                mBound = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (mConnectionCallbacks != null) {
                    mConnectionCallbacks.onFailedToConnect(4);
                }
                mConnecting = false;
            }
        }
    }

    protected void removeAllDelayedRunnables() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Deprecated
    public void disconnect() {
        try {
            // Unbinding happens only when a binding was made. Exceptions are swallowed so the local
            // state below is still reset.
            if (mBound) {
                mBound = false;
                mContext.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        removeAllDelayedRunnables();
        mLorvivelServiceBinder = null;
        mConnecting = false;
    }

    public ILorvivelServiceBinder getLorvivelServiceBinder() {
        return mLorvivelServiceBinder;
    }

    @Deprecated
    public boolean isConnected() {
        // Counts as connected only once a binder has been received.
        return mServiceConnection != null && mLorvivelServiceBinder != null;
    }

    @Deprecated
    public boolean isConnecting() {
        return mConnecting;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Set the application unique id.
     *
     * @param appUid the application unique id that represents your application
     */
    public void setAppUid(String appUid) {
        this.mAppUid = appUid;
    }

    /**
     * get the app id
     *
     * @return the app uid
     */
    public String getAppUid() {
        return this.mAppUid;
    }

    /**
     * Set the application secret.
     *
     * @param appSecret the application secret code that represents your application
     */
    public void setAppSecret(String appSecret) {
        this.mAppSecret = appSecret;
    }

    /**
     * get the app secret
     *
     * @return the app secret
     */
    public String getAppSecret() {
        return this.mAppSecret;
    }

    /**
     * A callback interface for connection events of the Lorvivel service.
     */
    @Deprecated
    public interface ConnectionCallbacks {

        /**
         * Called as soon as we are connected to Lorvivel service
         */
        public void onConnected();

        /**
         * Called when connecting to the Lorvivel service failed,
         * e.g. when the Lorvivel application is not installed on the device
         *
         * @param reason constant representing the failure reason
         */
        public void onFailedToConnect(int reason);
    }
}
