/*
 * Shows a dismissible error dialog that puts an optional message into the shared message view;
 * without a message, the layout's own text stays. Every close path just dismisses, with no
 * callback.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galtarel.shamir.R;

public class ErrorDialogFragment extends BaseDialogFragment {

    /**
     * Separate from the base class's private field of the same name; init binds it to the same
     * exit icon.
     */
    private ImageView mImgExit;

    private static final String MESSAGE = "message";

    private String mStrError = null;

    public static ErrorDialogFragment newInstance() {
        ErrorDialogFragment f = new ErrorDialogFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    public static ErrorDialogFragment newInstance(String errorMsg) {
        ErrorDialogFragment f = new ErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE,errorMsg);
        f.setArguments(bundle);
        return f;
    }
    @Override
    int setLayout() {
        return R.layout.dialog_fragment_error;
    }

    @Override
    void beforeInit() {
        getBundle();
    }

    private void getBundle() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString yields null when the message key is absent, as with the no-argument
            // factory.
            mStrError = bundle.getString(MESSAGE);
        }
    }

    @Override
    boolean canBeExitByUser() {
        return true;
    }

    @Override
    void init(View v) {
        mImgExit = (ImageView) v.findViewById(R.id.imgExit);
    }

    @Override
    void afterInit() {

        // Needs both a message and a message view in the layout.
        if (mStrError != null && mTvDialogMessage != null) {
            mTvDialogMessage.setText(mStrError);
        }

        // Runs after the base class has attached its listener to this icon, so this one replaces
        // it; both paths end in dismiss.
        mImgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    void onDialogExitClickListener() {
        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {
        dismiss();
    }

    @Override
    void onBackPressListener() {
        dismiss();
    }
}
