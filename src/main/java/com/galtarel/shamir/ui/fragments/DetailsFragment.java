/*
 * Gives the name, email and password form screens their shared layout and behaviour. It inflates
 * the sign-up layout, shows its details form, hides the Facebook and Google options and labels the
 * button with the subclass's text. A button press calls validateFields and, only when that returns
 * true, onActionButtonClick. Subclasses then use the progress dialog, showError and
 * goToNextActivity helpers. The host activity must implement IFragmentActionListener, which
 * onAttach stores for them.
 */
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
import com.galtarel.shamir.ui.fragments.launch.LaunchBaseFragment;
import com.galtarel.shamir.ui.interfaces.IFragmentActionListener;

/**
 * Common UI and functionality for the details fragments
 */

abstract class DetailsFragment extends LaunchBaseFragment {

    /**
     * Holds the most recent dialog from showProgressBar; onPause dismisses it, and
     * removeProgressBar needs it to be non-null.
     */
    protected AlertDialog mProgressDialog;
    protected EditText mFullName, mEmail, mPassword;
    protected IFragmentActionListener mIFragmentActionListener;
    protected TextView mFullNameError, mEmailError, mError, mBtn;
    private ScrollView mScrollView;
    protected TextInputLayout mFullNameLayout;

    /**
     * Returns a string resource id, which initUi passes to setText.
     */
    @StringRes
    abstract int getActionButtonText();

    abstract void onActionButtonClick();

    abstract boolean validateFields();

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
        try {
            // A host that does not implement IFragmentActionListener makes attachment throw a
            // ClassCastException.
            mIFragmentActionListener = (IFragmentActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    private void initUi(View view) {
        // The inflated root itself must be the ScrollView, or this cast fails.
        mScrollView = (ScrollView) view;
        mFullNameLayout = view.findViewById(R.id.inputLayoutFullName);
        mFullName = view.findViewById(R.id.etFullName);
        mEmail = view.findViewById(R.id.etEmail);
        mPassword = view.findViewById(R.id.etPassword);
        mFullNameError = view.findViewById(R.id.tvFullNameError);
        mEmailError = view.findViewById(R.id.tvEmailError);
        mError = view.findViewById(R.id.tvError);
        mBtn = view.findViewById(R.id.tvAppBlueButton);
        // The sign-up layout is shared with SignUpFragment: here the form shows instead of the
        // social buttons.
        view.findViewById(R.id.linearDetailsForm).setVisibility(View.VISIBLE);
        view.findViewById(R.id.cbFacebook).setVisibility(View.GONE);
        view.findViewById(R.id.cbGoogle).setVisibility(View.GONE);
        mBtn.setText(getActionButtonText());
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    onActionButtonClick();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Dismissing on pause keeps the dialog from staying on screen past the fragment; null
        // means none has been shown.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onPause();
    }

    protected void showProgressBar(String text) {
        // Each call builds and shows a new dialog and replaces mProgressDialog, so an earlier
        // dialog is no longer tracked. The text goes into the loading layout's error_text view.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_loading, null);
        dialog.setView(dialogView);
        TextView error = (TextView) dialogView.findViewById(R.id.error_text);
        error.setText(text);

        mProgressDialog = dialog.create();
        mProgressDialog.show();
    }

    protected void removeProgressBar() {
        // Precondition: showProgressBar ran first; otherwise mProgressDialog is null and this
        // throws a NullPointerException.
        mProgressDialog.dismiss();
    }

    protected boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    protected void showError(String reason) {
        // A valid email shows the reason in the general error view. An invalid one shows only the
        // email error view, and the reason is not displayed.
        if (isValidEmail(mEmail.getText().toString())) {
            mError.setVisibility(View.VISIBLE);
            mError.setText(reason);
        } else {
            mEmailError.setVisibility(View.VISIBLE);
        }
        // Posting the scroll lets the newly visible error be laid out first, so scrolling to the
        // bottom brings it into view.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    protected void goToNextActivity(boolean isOnBoard) {
        Intent intent;
        // true goes to MainActivity and false to QuestionnaireActivity.
        if (isOnBoard) {
            intent = new Intent(getActivity(), MainActivity.class);
        } else {
            intent = new Intent(getActivity(), QuestionnaireActivity.class);
        }
        getActivity().startActivity(intent);
        // Finishing the current activity keeps back navigation from returning to this form.
        getActivity().finish();
    }
}
