/*
 * Reverse-geocodes a coordinate into at most one address with the platform Geocoder in the default
 * locale, and hands the result to a callback on the calling thread.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public class GeocodeHelper {

    private Context context;

    protected GeocodeHelper(Context context) {
        this.context = context;
    }

    public static GeocodeHelper create(Context context) {
        return new GeocodeHelper(context);
    }

    /**
     * Runs synchronously. The callback receives null when no geocoder is present or the lookup
     * throws, so callers must handle a null list as well as an empty one.
     */
    public final void lookup(double lat, double lon, GeocodeCallback callback) {
        List<Address> addresses = null;
        try {
            if (Geocoder.isPresent()) {
                addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onAddressesFound(addresses);
        }
    }

    public interface GeocodeCallback {
        void onAddressesFound(List<Address> addresses);
    }

}
