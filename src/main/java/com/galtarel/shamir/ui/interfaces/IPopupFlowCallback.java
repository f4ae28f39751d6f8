/*
 * Single no-argument callback, onNextPopUp, with no data passed back.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IPopupFlowCallback {
    void onNextPopUp();
}
