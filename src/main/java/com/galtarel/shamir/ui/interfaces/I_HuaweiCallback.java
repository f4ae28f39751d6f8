/*
 * Two no-argument callbacks: one to show a dialog, the other when no dialog is needed.
 */
package com.galtarel.shamir.ui.interfaces;

public interface I_HuaweiCallback {
    void onShowDialog();

    void onNoNeedForDialog();
}
