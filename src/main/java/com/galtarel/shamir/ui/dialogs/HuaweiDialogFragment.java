/*
 * Presents a dismissible dialog with its own layout and no text set in code, and relays button
 * presses to an I_DialogFragmentCallback handed over through the fragment arguments. beforeInit
 * reads the callback from the bundle built by newInstance. The blue button maps to
 * onDialogButtonCallback, and the exit control and back press map to onDismiss. Every handler ends
 * with dismiss, whether or not a callback exists.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;

public class HuaweiDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;

    public static HuaweiDialogFragment newInstance(I_DialogFragmentCallback callback) {
        HuaweiDialogFragment f = new HuaweiDialogFragment();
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
        return R.layout.dialog_fragment_huawei;
    }

    @Override
    void beforeInit() {
        // A missing bundle or key leaves callback null. The handlers then only dismiss, without
        // notifying.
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
        // The back key is reported the same way as the exit control.
        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }
}
