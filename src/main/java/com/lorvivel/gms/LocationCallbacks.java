package com.lorvivel.gms;

import android.location.Location;
import android.os.Bundle;

/**
 * Receives the connection and the fixes of a LocationClient.
 */
public interface LocationCallbacks {

    void onConnected(Bundle connectionHint);

    void onLocationChanged(Location location);
}
