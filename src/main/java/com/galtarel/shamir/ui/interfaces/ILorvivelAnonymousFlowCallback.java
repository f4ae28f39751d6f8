package com.galtarel.shamir.ui.interfaces;

/**
 * Reports whether the anonymous Lorvivel flow succeeded or failed.
 */
public interface ILorvivelAnonymousFlowCallback {
    void onSuccessLorvivelFlow();

    void onFailedLorvivelFlow();
}
