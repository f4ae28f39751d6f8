// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): this device's push token.
// The token is made on the device on first request and kept in the app's private preferences
// until deleteInstanceId removes it; messaging.PushChannel delivers only to the kept token.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid.stand_in";
    private static final String KEY_TOKEN = "token";

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    /** Throws IllegalStateException as FirebaseApp.getInstance does, when no application runs. */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    private SharedPreferences preferences() {
        return app.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The device's token, made now if there is none. */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            String token = preferences().getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                preferences().edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    public void deleteInstanceId() throws IOException {
        synchronized (FirebaseInstanceId.class) {
            if (!preferences().edit().remove(KEY_TOKEN).commit()) {
                throw new IOException("Could not delete the instance id");
            }
        }
    }

    /** Whether the token is this device's current one (the push channel's delivery check). */
    public boolean holdsToken(String token) {
        synchronized (FirebaseInstanceId.class) {
            return token != null && token.equals(preferences().getString(KEY_TOKEN, null));
        }
    }
}
