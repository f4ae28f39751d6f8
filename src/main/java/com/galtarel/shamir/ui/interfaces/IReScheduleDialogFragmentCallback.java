/*
 * Extends Parcelable so implementations can travel in a Bundle, and offers three no-argument
 * events.
 */
package com.galtarel.shamir.ui.interfaces;

import android.os.Parcelable;

public interface IReScheduleDialogFragmentCallback extends Parcelable {
    void onDialogButtonCallback();

    void onDismiss();

    void onReScheduleCallback();
}
