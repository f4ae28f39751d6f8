package com.galtarel.shamir.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts but ignores them, because onReceive is empty.
 */
public class AwarenessEventsReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = AwarenessEventsReceiver.class.getSimpleName();

    public AwarenessEventsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
