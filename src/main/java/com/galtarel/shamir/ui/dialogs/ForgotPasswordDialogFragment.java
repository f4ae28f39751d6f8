/*
 * Shows a dismissible dialog that takes no callback and only an empty argument bundle. The blue
 * button hands the current activity to GeneralMethods.sendEmailToSupport and then closes the
 * dialog. The exit control and the back press only close it.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class ForgotPasswordDialogFragment extends BaseDialogFragment {


    public static ForgotPasswordDialogFragment newInstance() {
        ForgotPasswordDialogFragment f = new ForgotPasswordDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    boolean canBeExitByUser() {
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_forgot_password;
    }

    @Override
    void beforeInit() {

    }

    @Override
    void init(View v) {

    }

    @Override
    void afterInit() {
    }

    @Override
    void onDialogExitClickListener() {
        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {
        // The support email step runs before dismiss, so getActivity is read while the dialog is
        // still showing.
        GeneralMethods.sendEmailToSupport(getActivity());
        dismiss();
    }

    @Override
    void onBackPressListener() {
        dismiss();
    }
}
