/*
 * Runs the login screen through the base fragment's hooks: setLayout supplies the layout, init
 * looks up the views, and afterInit wires the behaviour. Email login goes from the next button or
 * the keyboard's done action into onLoginClickListener, which validates the form and checks the
 * network before calling doLoginCall. The next button starts disabled and is toggled by text
 * watchers on both fields. The Facebook and Google buttons disable themselves on tap and are
 * turned back on only through onFacebookEnable and onGoogleEnable.
 */
package com.galtarel.shamir.ui.fragments.launch;

import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.ui.customWidgets.FacebookCustomButton;
import com.galtarel.shamir.ui.customWidgets.GoogleCustomButton;
import com.galtarel.shamir.ui.dialogs.ForgotPasswordDialogFragment;
import com.galtarel.shamir.utils.FormsHelper;
import com.galtarel.shamir.utils.GeneralMethods;

public class LoginFragment extends LaunchBaseFragment {

    private CustomEditText mCetEmail;
    private CustomEditText mCetPassword;
    private TextView mTvNext;
    private TextView mTvForgotPassword;
    private FacebookCustomButton mFacebookCustomButton;
    private GoogleCustomButton mGoogleCustomButton;

    @Override
    protected int setLayout() {
        return R.layout.fragment_login;
    }

    @Override
    protected void beforeInit() {
    }

    @Override
    protected void init(View v) {
        mCetEmail =(CustomEditText) v.findViewById(R.id.cetEmail);
        mCetPassword =(CustomEditText) v.findViewById(R.id.cetPassword);
        // The next button is looked up by the shared blue-button id, not a login-specific one.
        mTvNext = (TextView) v.findViewById(R.id.tvAppBlueButton);
        mTvForgotPassword = (TextView) v.findViewById(R.id.tvForgotPassword);
        mFacebookCustomButton = (FacebookCustomButton)v.findViewById(R.id.cbFacebook);
        mGoogleCustomButton = (GoogleCustomButton)v.findViewById(R.id.cbGoogle);
    }

    @Override
    protected void afterInit() {
        // The button is disabled before the watchers are attached, so it stays off until the user
        // first types in either field.
        setViewsBehavior();
        setClickListeners();
        addTextListener(mCetEmail);
        addTextListener(mCetPassword);
    }

    private void setClickListeners() {
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClickListener();
            }
        });
        // Pressing done on the password keyboard runs the same path as tapping next, and returning
        // true marks the action as handled.
        mCetPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginClickListener();
                    return true;
                }
                return false;
            }
        });
        mFacebookCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryFacebookSignUp(true);
                // Disabled so repeated taps cannot start more attempts; onFacebookEnable is what
                // turns it back on.
                mFacebookCustomButton.setEnabled(false);
            }
        });
        mGoogleCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryGoogleSignUp(true);
                mGoogleCustomButton.setEnabled(false);
            }
        });
        mTvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown only while the fragment is visible, so it is not attached
                // through the fragment manager of a fragment that is off screen.
                if (isVisible()){
                    DialogFragment newFragment = ForgotPasswordDialogFragment.newInstance();
                    newFragment.show(getFragmentManager(), "Diag");
                }
            }
        });
    }

    private void onLoginClickListener() {
        // Earlier error labels are hidden first so a stale message does not stay after the fields
        // are corrected.
        mCetEmail.setErrorMessageVisibility(View.INVISIBLE);
        mCetPassword.setErrorMessageVisibility(View.INVISIBLE);
        // Validation runs before the network check, so field errors are computed even when
        // offline; a null result means the form passed.
        String strError = FormsHelper.checkLoginAndSignUpForm(getActivity(), null, mCetEmail, mCetPassword);
        if (!ShamirApplication.isNetworkAvailable()) {
            showError(getString(R.string.no_internet_connection));
        } else {
            if (strError == null) {
                // Password is passed first and email second.
                doLoginCall(mCetPassword.getText(), mCetEmail.getText());
            }
        }
    }

    private void setViewsBehavior() {
        mTvNext.setEnabled(false);
    }

    private void addTextListener(CustomEditText editText) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String password = mCetPassword.getText();
                String email = mCetEmail.getText();
                GeneralMethods.isValidEmail(mCetEmail.getText());
                // Both watchers read both fields, so a change in either re-evaluates the rule: the
                // button is off only when both are empty, e.g. email "a@b" with an empty password
                // enables it.
                if (password.length() <= 0 && email.length() <= 0) {
                    mTvNext.setEnabled(false);
                } else {
                    mTvNext.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        };
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onFacebookEnable() {
        // Null-checked because this can be called before init has assigned the button.
        if (mFacebookCustomButton != null) {
            mFacebookCustomButton.setEnabled(true);
        }
    }

    @Override
    protected void onGoogleEnable() {
        if (mGoogleCustomButton != null) {
            mGoogleCustomButton.setEnabled(true);
        }
    }
}
