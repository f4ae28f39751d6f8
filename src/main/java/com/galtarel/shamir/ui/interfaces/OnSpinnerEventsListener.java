/*
 * Listener contract with two no-argument events, for a spinner opening and closing.
 */
package com.galtarel.shamir.ui.interfaces;

public interface OnSpinnerEventsListener {

    void onSpinnerOpened();
    void onSpinnerClosed();

}
