/*
 * Success and error callbacks, both without arguments or data.
 */
package com.galtarel.shamir.ui.interfaces;

public interface I_RealmListenerCallback {
    void onSuccess();

    void onError();
}
