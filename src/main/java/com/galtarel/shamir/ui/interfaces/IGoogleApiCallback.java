/*
 * Single no-argument callback, onConnected, with no data passed back.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IGoogleApiCallback {
    void onConnected();
}
