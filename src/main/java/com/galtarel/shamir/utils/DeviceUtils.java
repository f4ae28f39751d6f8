package com.galtarel.shamir.utils;

import android.os.Build;

import com.galtarel.shamir.BuildConfig;

import java.util.UUID;

/**
 * Static device facts sent with the device details and used as the analytics id. None of them
 * needs a Context.
 */
public class DeviceUtils {

    /**
     * An id derived only from build properties, so it stays the same across reinstalls of the app
     * on one device and needs no permission. Devices of the same build share it.
     */
    public static String getUniquePsuedoID() {

        String buildProperties = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.HARDWARE;

        return new UUID(buildProperties.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    /**
     * The manufacturer followed by the model, without repeating the manufacturer when the model
     * already starts with it.
     */
    public static String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model != null && manufacturer != null && model.toLowerCase().startsWith(manufacturer.toLowerCase())) {

            return model;
        }

        return manufacturer + " " + model;
    }

    /**
     * The API level of the running Android version.
     */
    public static int getOsVersion() {

        return Build.VERSION.SDK_INT;
    }

    public static String getAppVersionName() {

        return BuildConfig.VERSION_NAME;
    }
}
