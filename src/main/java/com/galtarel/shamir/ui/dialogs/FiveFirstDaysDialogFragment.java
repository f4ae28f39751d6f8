/*
 * Shows a dismissible dialog whose message is filled in with the user's first name, and reports
 * the user's choice to a callback supplied at creation. newInstance places the callback in the
 * argument bundle, and beforeInit copies it back into the field. The blue button then calls
 * onDialogButtonCallback, while the exit control and the back press both call onDismiss. All three
 * handlers notify first and then close the dialog; with no callback they only close it.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;

public class FiveFirstDaysDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;

    /**
     * The callback is stored as a Parcelable in the arguments, so it comes back with the
     * fragment's arguments when the fragment is recreated, not just from a field set at
     * construction.
     */
    public static FiveFirstDaysDialogFragment newInstance(I_DialogFragmentCallback callback) {
        FiveFirstDaysDialogFragment f = new FiveFirstDaysDialogFragment();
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
        return R.layout.dialog_fragment_five_first_days;
    }

    @Override
    void beforeInit() {
        Bundle bundle = getArguments();
        // If there are no arguments or the key is missing, callback stays null, and every handler
        // below checks for that.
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
        String firstName =  GeneralMethods.getUserFirstName();

        // Replacing null with an empty string keeps String formatting from printing the word null
        // in the name slot.
        if(firstName == null)
            firstName = "";

        mTvDialogMessage.setText(getString(R.string.five_first_days_dialog_message, firstName));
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
