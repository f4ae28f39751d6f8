/*
 * Shows a dismissible dialog whose three close paths (exit icon, blue button and back key) all
 * report onDismiss to the optional callback and then dismiss. Unlike the sibling dialogs, its blue
 * button never reports onDialogButtonCallback.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;

public class DayOneDialogFragment extends BaseDialogFragment {


    private static final String CALLBACK = "callback";


    private I_DialogFragmentCallback callback = null;

    public static DayOneDialogFragment newInstance(I_DialogFragmentCallback callback) {
        DayOneDialogFragment f = new DayOneDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CALLBACK, callback);
        f.setArguments(bundle);
        return f;
    }

    @Override
    boolean canBeExitByUser() {
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_day_one_pop_up;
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

        // The blue button reports onDismiss too, so the callback cannot tell it apart from exit or
        // back.
        if (callback != null) {
            callback.onDismiss();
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
