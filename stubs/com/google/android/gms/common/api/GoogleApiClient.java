// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api): a connection to
// the Play services stand-ins, which always succeeds. connect() reports onConnected on the main
// thread; disconnect() also drops what was registered through the client (location updates).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** The connection never fails, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new HashMap<>(builder.apis);
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
    }

    public Context getContext() {
        return context;
    }

    /** The options the client was built with for the API, or null. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        synchronized (this) {
            return (O) apis.get(api);
        }
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        synchronized (this) {
            connectionCallbacks.add(callbacks);
        }
    }

    /** The connection never fails, so the listener is never called. */
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    public void connect() {
        synchronized (this) {
            if (connected || connecting) {
                return;
            }
            connecting = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<ConnectionCallbacks> callbacks;
                synchronized (GoogleApiClient.this) {
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    connected = true;
                    callbacks = new ArrayList<>(connectionCallbacks);
                }
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        List<Runnable> actions;
        synchronized (this) {
            connecting = false;
            connected = false;
            actions = new ArrayList<>(onDisconnect);
            onDisconnect.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    /** The stand-in keeps no default account, so this only reconnects. */
    public void clearDefaultAccountAndReconnect() {
        reconnect();
    }

    public boolean isConnected() {
        synchronized (this) {
            return connected;
        }
    }

    /** Runs the action when the client disconnects (used by the API stand-ins). */
    public void addDisconnectAction(Runnable action) {
        synchronized (this) {
            onDisconnect.add(action);
        }
    }
}
