// Stand-in for the Firebase Cloud Messaging push path (com.google.firebase.messaging). There is no
// push server here: a server replacement or a test calls send with a device token and the data,
// and the push reaches the app the way the platform delivers one: the service the app declares
// for com.google.firebase.MESSAGING_EVENT is made and its onMessageReceived is called, on the
// calling thread.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Map;

public final class PushChannel {

    private static final String TAG = "PushChannel";

    private PushChannel() {
    }

    /** Sends a data push; see send(String, String, Map). */
    public static boolean send(String token, Map<String, String> data) {
        return send(token, null, data);
    }

    /**
     * Sends a push to the device holding the token. Returns false, delivering nothing, when the
     * app is not initialized, the token is not the device's current one, or no messaging service
     * is declared.
     */
    public static boolean send(String token, String notificationBody, Map<String, String> data) {
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            Log.w(TAG, "Push not delivered: no FirebaseApp on the device");
            return false;
        }
        if (!FirebaseInstanceId.getInstance().holdsToken(token)) {
            Log.w(TAG, "Push not delivered: the token is not registered on the device");
            return false;
        }
        Context context = app.getApplicationContext();
        Intent probe = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(probe, 0);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            Log.w(TAG, "Push not delivered: no service for " + FirebaseMessagingService.ACTION_MESSAGING_EVENT);
            return false;
        }
        FirebaseMessagingService service;
        try {
            service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name).newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "Push not delivered: cannot make " + services.get(0).serviceInfo.name, e);
            return false;
        }
        String from = app.getOptions() != null ? app.getOptions().getGcmSenderId() : null;
        service.deliver(context, new RemoteMessage(from, data, notificationBody));
        return true;
    }
}
