// Stand-in for Firebase's FirebaseOptions (com.google.firebase): the project settings from the
// app's string resources; the push stand-in uses the sender id (gcm_defaultSenderId, when there).
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {

    private final String gcmSenderId;

    private FirebaseOptions(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
        return new FirebaseOptions(id == 0 ? null : context.getString(id));
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
