/*
 * Fills the static map URL template from ApiConfig by replacing its WIDTH, HEIGHT, LATITUDE and
 * LONGITUDE placeholders with the given size and position.
 */
package com.lorvivel.android.utils;

import android.graphics.Bitmap;

import java.util.Locale;

import com.lorvivel.command.ApiConfig;

public class MapUrlBuilder {

    private static Bitmap cachedBitmap = null;

    public static String buildMapUrl(double latitude, double longitude, int width, int height) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale, and %.4f
        // rounds to four decimals, so 2.294481 becomes "2.2945".
        String lng = String.format(Locale.US, "%.4f", longitude);
        String lat = String.format(Locale.US, "%.4f", latitude);
        return ApiConfig.STATIC_MAP_MARKERS_URL
                .replaceAll("WIDTH", String.valueOf(width))
                .replaceAll("HEIGHT", String.valueOf(height))
                .replaceAll("LATITUDE", lat)
                .replaceAll("LONGITUDE", lng);
    }

}
