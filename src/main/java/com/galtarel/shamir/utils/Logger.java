package com.galtarel.shamir.utils;

public class Logger {

    private static final String DEFAULT_TAG = "LOGGER";


    /**
     * Both overloads discard their input, so nothing written through this class is output.
     */
    public static void Log(String message) {
    }


    public static void Log(String tag, String message) {
    }
}
