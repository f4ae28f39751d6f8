/*
 * Extends Parcelable so implementations can travel in a Bundle, and offers button and dismiss
 * events.
 */
package com.galtarel.shamir.ui.interfaces;

import android.os.Parcelable;

public interface I_DialogFragmentCallback extends Parcelable {
    void onDialogButtonCallback();

    void onDismiss();
}
