// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging): the base of the
// app's push receiver. PushChannel makes an instance on the application context and hands it
// each push through onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** The action the app's messaging service declares in its intent filter. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs one push through a fresh service: create, receive, destroy. */
    final void deliver(Context context, RemoteMessage message) {
        attachBaseContext(context);
        onCreate();
        try {
            onMessageReceived(message);
        } finally {
            onDestroy();
        }
    }
}
