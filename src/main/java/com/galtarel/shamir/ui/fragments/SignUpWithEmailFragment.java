package com.galtarel.shamir.ui.fragments;

import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.constants.Constants;

/**
 * The e-mail sign-up form: name, e-mail and password, signed up with type EMAIL.
 */
public class SignUpWithEmailFragment extends DetailsFragment {

    @Override
    int getActionButtonText() {
        return R.string.sign_up;
    }

    @Override
    void onActionButtonClick() {
        hideKeyboard();
        blockUI(getString(R.string.signing_up));
        doSignUp(mPassword.getText().toString(), mEmail.getText().toString().trim(),
                mFullName.getText().toString().trim(), Constants.SIGN_UP_TYPE_EMAIL);
    }

    /**
     * Shows the error of each invalid field and hides the others.
     */
    @Override
    boolean validateFields() {
        boolean isNameValid = GeneralMethods.isValidString(mFullName.getText().toString().trim());
        mFullNameError.setText(getString(R.string.err_empty_base, getString(R.string.hint_name)));
        mFullNameError.setVisibility(isNameValid ? View.GONE : View.VISIBLE);
        boolean isEmailValid = isValidEmail(mEmail.getText().toString().trim());
        mEmailError.setVisibility(isEmailValid ? View.GONE : View.VISIBLE);
        boolean isPasswordValid = mPassword.getText().length() > 0;
        mError.setText(getString(R.string.err_empty_base, getString(R.string.hint_password)));
        mError.setVisibility(isPasswordValid ? View.GONE : View.VISIBLE);
        return isNameValid && isEmailValid && isPasswordValid;
    }

    // The view comes from DetailsFragment.onCreateView, so the template steps have nothing to do.
    @Override
    protected int setLayout() {
        return R.layout.fragment_sign_up;
    }

    @Override
    protected void beforeInit() {
    }

    @Override
    protected void init(View v) {
    }

    @Override
    protected void afterInit() {
    }
}
