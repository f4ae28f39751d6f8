/*
 * Shows a dismissible location permission dialog whose message text comes from
 * GeneralMethods.addAppNameToString, and reports the user's answer to a callback passed at
 * creation. newInstance stores the callback in the arguments, and beforeInit reads it back. The
 * blue button calls onDialogButtonCallback, and the exit control and back press call onDismiss.
 * Each path then dismisses the dialog, and a null callback only skips the notification.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;

public class LocationPermissionDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;

    public static LocationPermissionDialogFragment newInstance(I_DialogFragmentCallback callback) {
        LocationPermissionDialogFragment f = new LocationPermissionDialogFragment();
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
        return R.layout.dialog_fragment_location_permission;
    }

    @Override
    void beforeInit() {
        // The callback is optional. Without arguments or the key it stays null, and the handlers
        // check for that.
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
        // Passes the inherited message view and the permission_required_text resource together, so
        // the helper sets that view's text from the resource.
        GeneralMethods.addAppNameToString(getActivity(),mTvDialogMessage,R.string.permission_required_text);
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
        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }
}
