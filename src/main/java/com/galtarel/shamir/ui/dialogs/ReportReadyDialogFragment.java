/*
 * Shows a dismissible dialog whose content comes entirely from its layout, and reports how it was
 * closed to a callback passed at creation. newInstance puts the callback in the arguments, and
 * beforeInit retrieves it. The blue button sends onDialogButtonCallback, and the exit control and
 * back press send onDismiss. All three then dismiss, and a null callback only removes the
 * notification.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;

public class ReportReadyDialogFragment extends BaseDialogFragment {
    private static final String CALLBACK = "callback";
    private I_DialogFragmentCallback callback = null;

    public static ReportReadyDialogFragment newInstance(I_DialogFragmentCallback callback) {
        ReportReadyDialogFragment f = new ReportReadyDialogFragment();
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
        return R.layout.dialog_fragment_report_ready;
    }

    @Override
    void beforeInit() {
        // Arguments without the callback key leave the field null rather than failing.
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
        // The back press is reported as a dismissal, the same as the exit control.
        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }
}
