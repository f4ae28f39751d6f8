package com.lorvivel.standalonesdk.util;

import com.lorvivel.command.ApiConfig;

/**
 * Error texts for the SDK's failure codes, and the package of the Lorvivel application.
 */
public class SDKUtils {

    /**
     * Text for a failure code passed to the SDK callbacks. Code 12 is a format pattern taking the
     * name of the class that could not be built.
     *
     * @param errorCode the failure code
     * @return the description of the code
     */
    public static String errorCodeToString(int errorCode) {
        switch (errorCode) {
            case 1:
                return "Failed to parse the server response";
            case 2:
                return "The server request failed";
            case 3:
                return "No network connection";
            case 4:
                return "Failed to connect to the Lorvivel service";
            case 7:
                return "No access token, the user isn't authenticated";
            case 8:
                return "The application lacks the permission for this event";
            case 9:
                return "No single subscription identifier matches the event";
            case 10:
                return "The application has no registered platforms";
            case 11:
                return "Unknown event name";
            case 12:
                return "Failed to create %s from the server response";
            case 15:
                return "The push token is empty";
            case 16:
                return "The anonymous user registration failed";
            default:
                return "Unknown error (" + errorCode + ")";
        }
    }

    /**
     * The package of the Lorvivel application, which follows the staging flag.
     *
     * @return the package name
     */
    public static String getLorvivelPackage() {
        return ApiConfig.useStaging ? "com.lorvivel.weave.staging" : "com.lorvivel.weave";
    }
}
