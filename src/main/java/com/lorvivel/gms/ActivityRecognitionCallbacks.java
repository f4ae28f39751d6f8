package com.lorvivel.gms;

import android.os.Bundle;

/**
 * Told when the activity recognition client is connected and updates can be requested.
 */
public interface ActivityRecognitionCallbacks {

    void onConnected(Bundle connectionHint);
}
