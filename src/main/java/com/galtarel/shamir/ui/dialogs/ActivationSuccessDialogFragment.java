/*
 * Shows a dismissible success dialog that forwards its exit, blue-button and back-key actions to
 * an optional I_DialogFragmentCallback and then closes. The factories pack the callback and an
 * optional type into the arguments Bundle, and beforeInit unpacks them before the base class
 * inflates the layout.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;

public class ActivationSuccessDialogFragment extends BaseDialogFragment {


    private static final String CALLBACK = "callback";
    private static final String TYPE = "type";

    /**
     * Travels through the arguments via putParcelable, so the callback object has to be
     * Parcelable.
     */
    private I_DialogFragmentCallback callback = null;
    private String mType = null;

    public static ActivationSuccessDialogFragment newInstance(I_DialogFragmentCallback callback) {
        ActivationSuccessDialogFragment f = new ActivationSuccessDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CALLBACK, callback);
        f.setArguments(bundle);
        return f;
    }

    public static DialogFragment newInstance(String type, I_DialogFragmentCallback callback) {
        ActivationSuccessDialogFragment f = new ActivationSuccessDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CALLBACK, callback);
        bundle.putString(TYPE, type);
        f.setArguments(bundle);
        return f;
    }


    /**
     * True lets the base class install its key listener, so a back press goes to
     * onBackPressListener below instead of cancelling the dialog directly.
     */
    @Override
    boolean canBeExitByUser() {
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_activation_success;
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
