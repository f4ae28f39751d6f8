// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): analytics events are
// logged to Logcat (tag AppEventsLogger) and kept in memory for the process.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static final List<Pair<String, Bundle>> EVENTS = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        record("activateApp", null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    private static void record(String eventName, Bundle parameters) {
        Bundle copy = parameters == null ? null : new Bundle(parameters);
        synchronized (EVENTS) {
            EVENTS.add(new Pair<>(eventName, copy));
        }
        Log.i(TAG, eventName + (copy == null ? "" : " " + copy));
    }

    /** The events logged so far, oldest first. */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (EVENTS) {
            return Collections.unmodifiableList(new ArrayList<>(EVENTS));
        }
    }
}
