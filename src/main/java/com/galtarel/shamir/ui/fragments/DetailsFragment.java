package com.galtarel.shamir.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.activities.launch.QuestionnaireActivity;
import com.galtarel.shamir.ui.interfaces.IFragmentActionListener;

/**
 * Common UI and functionality for the details fragments
 */

abstract class DetailsFragment extends Fragment {

    protected AlertDialog mProgressDialog;
    protected EditText mFullName, mEmail, mPassword;
    protected IFragmentActionListener mIFragmentActionListener;
    protected TextView mFullNameError, mEmailError, mError, mBtn;
    private ScrollView mScrollView;
    protected TextInputLayout mFullNameLayout;

    @StringRes
    abstract int getActionButtonText();

    abstract void onActionButtonClick();

    abstract boolean validateFields();

    /**
     * Subclasses supply the button text, click action and validation, and share the sign-up
     * layout.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        initUi(view);
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement IFragmentActionListener fails at attach time with
        // ClassCastException.
        try {
            mIFragmentActionListener = (IFragmentActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    private void initUi(View view) {

    }

    @Override
    public void onPause() {
        // Dismissing on pause keeps the dialog from outliving the window it was shown in.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onPause();
    }

    protected void showProgressBar(String text) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_loading, null);
        dialog.setView(dialogView);
        TextView error = (TextView) dialogView.findViewById(R.id.error_text);
        error.setText(text);

        mProgressDialog = dialog.create();
        mProgressDialog.show();
    }

    protected void removeProgressBar() {
        // Throws if showProgressBar has not run first, because mProgressDialog is still null.
        mProgressDialog.dismiss();
    }

    protected boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    protected void showError(String reason) {
        // A valid email means the failure came from elsewhere, so the server reason is shown.
        // Otherwise only the email error is revealed.
        if (isValidEmail(mEmail.getText().toString())) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(reason);
        } else {
            mEmailError.setVisibility(View.VISIBLE);
        }
        // Posted so the scroll runs after layout has measured the newly visible error view.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    protected void goToNextActivity(boolean isOnBoard) {
        Intent intent;
        // Onboarded users go straight to the main screen, and others go to the questionnaire
        // first. The current activity is finished either way.
        if (isOnBoard) {
            intent = new Intent(getActivity(), MainActivity.class);
        } else {
            intent = new Intent(getActivity(), QuestionnaireActivity.class);
        }
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
