/*
 * Shows a dialog that the user cannot cancel with the back key or an outside touch. Its exit icon
 * and blue button each report to an optional I_DialogFragmentCallback and then dismiss. The
 * callback and an optional type string travel in the arguments Bundle and are read back in
 * beforeInit, before the layout is inflated.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;

public class ActivationDialogFragment extends BaseDialogFragment {


    private static final String CALLBACK = "callback";
    private static final String TYPE = "type";

    /**
     * Null when the arguments hold no callback; every handler checks for that, so the dialog still
     * closes without one.
     */
    private I_DialogFragmentCallback callback = null;
    private String mType = null;

    public static ActivationDialogFragment newInstance(I_DialogFragmentCallback callback) {
        ActivationDialogFragment f = new ActivationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CALLBACK, callback);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Same as the one-argument factory but also stores the type; it returns the DialogFragment
     * supertype, so callers need a cast to reach this class's members.
     */
    public static DialogFragment newInstance(String type, I_DialogFragmentCallback callback) {
        ActivationDialogFragment f = new ActivationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CALLBACK, callback);
        bundle.putString(TYPE, type);
        f.setArguments(bundle);
        return f;
    }


    /**
     * False makes the base class mark the dialog non-cancelable and skip its back-key listener, so
     * the base class never routes a back press to onBackPressListener here.
     */
    @Override
    boolean canBeExitByUser() {
        return false;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_activition;
    }

    @Override
    void beforeInit() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
            if (bundle.containsKey(TYPE)) {
                mType = bundle.getString(TYPE);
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

        if (callback != null) {
            callback.onDismiss();
        }

        dismiss();
    }
}
