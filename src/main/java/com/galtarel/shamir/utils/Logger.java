package com.galtarel.shamir.utils;

import android.util.Log;

public class Logger {

    private static final String DEFAULT_TAG = "LOGGER";


    /**
     * Writes the message to the debug log, under DEFAULT_TAG when no tag is given.
     */
    public static void Log(String message) {
        Log(DEFAULT_TAG, message);
    }


    public static void Log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
