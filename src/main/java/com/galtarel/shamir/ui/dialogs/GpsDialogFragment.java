/*
 * Shows a dismissible dialog with a fixed layout and forwards the user's choice to a callback
 * passed to newInstance. The callback travels through the fragment arguments and is read back in
 * beforeInit. Afterwards the blue button triggers onDialogButtonCallback, and both the exit
 * control and the back press trigger onDismiss. Each handler notifies first and dismisses second,
 * and skips the notification when no callback was given.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;

public class GpsDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;

    public static GpsDialogFragment newInstance(I_DialogFragmentCallback callback) {
        GpsDialogFragment f = new GpsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        f.setArguments(args);
        return f;
    }

    @Override
    boolean canBeExitByUser() {
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_gps;
    }

    @Override
    void beforeInit() {
        // Restores the callback stored by newInstance. Without arguments or the key, the field
        // stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
        }

    }

    @Override
    void init(View v) {

    }

    @Override
    void afterInit() {

    }

    @Override
    void onDialogExitClickListener() {
        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {
        if (callback != null) {
            callback.onDialogButtonCallback();
        }
        dismiss();
    }

    @Override
    void onBackPressListener() {
        // A back press counts as a dismissal, so it reports onDismiss rather than the button
        // callback.
        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }
}
