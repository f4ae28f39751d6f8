/*
 * Shows a dismissible no-data dialog whose title greets the user by the name stored in
 * SecurePreferences, and reports the user's choice to a callback supplied at creation. The
 * callback is stored in the arguments by newInstance and restored in beforeInit. The blue button
 * calls onDialogButtonCallback, and the exit control and back press call onDismiss, each followed
 * by dismiss.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

public class NoDataDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;

    public static NoDataDialogFragment newInstance(I_DialogFragmentCallback callback) {
        NoDataDialogFragment f = new NoDataDialogFragment();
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
        return R.layout.dialog_fragment_no_data;
    }

    @Override
    void beforeInit() {
        // With no arguments or no key, callback stays null, and every handler tolerates that.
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
        // The name comes from SecurePreferences, not from GeneralMethods.getUserFirstName as in
        // the five-first-days dialog.
        String firstName = SecurePreferences.getInstance().getUserName();
        // GeneralMethods.nullCheck is applied before formatting, so a missing stored name is not
        // handed to hey_place_holder as a raw null.
        mTvDialogTitle.setText(getString(R.string.hey_place_holder, GeneralMethods.nullCheck(firstName)));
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
