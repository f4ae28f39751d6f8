/*
 * Shows a location permission warning dialog that returns false from canBeExitByUser, unlike most
 * of the dialogs here, and sets its title rather than its message through
 * GeneralMethods.addAppNameToString. The callback passes from newInstance through the arguments
 * into the field in beforeInit. The blue button calls onDialogButtonCallback, and the exit control
 * and back press call onDismiss. Every path dismisses afterwards.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;

public class LocationPermissionWarningDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;

    public static LocationPermissionWarningDialogFragment newInstance(I_DialogFragmentCallback callback) {
        LocationPermissionWarningDialogFragment f = new LocationPermissionWarningDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        f.setArguments(args);
        return f;
    }

    /**
     * Returning false is the only difference from the sibling dialogs in how the base class is
     * told about user exit. The handlers below still exist and still dismiss when invoked.
     */
    @Override
    boolean canBeExitByUser() {
        return false;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_location_permission_warning;
    }

    @Override
    void beforeInit() {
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
        // The title view receives the text here, while the message comes as laid out in
        // dialog_fragment_location_permission_warning.
        GeneralMethods.addAppNameToString(getActivity(),mTvDialogTitle,R.string.permission_warning_title);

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
