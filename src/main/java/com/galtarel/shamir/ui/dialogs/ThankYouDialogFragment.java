/*
 * Shows a dismissible thank-you dialog with an optional message from the caller and a subtitle
 * filled in through GeneralMethods.addAppNameToString. newInstance stores the message string in
 * the arguments, and beforeInit copies it into mStrMessageText through getBundle. init binds the
 * subtitle view, and afterInit shows or hides the message. The blue button, the exit control and
 * the back press only dismiss; there is no callback.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.GeneralMethods;

public class ThankYouDialogFragment extends BaseDialogFragment {

    private TextView mTvSubTitle;
    private String mStrMessageText = null;

    private static final String MESSAGE_TEXT = "messageText";

    public static ThankYouDialogFragment newInstance(String messageText) {
        ThankYouDialogFragment f = new ThankYouDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_TEXT, messageText);
        f.setArguments(args);
        return f;
    }

    @Override
    boolean canBeExitByUser() {
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_thank_you;
    }

    @Override
    void beforeInit() {
        getBundle();
    }

    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to null when the key is absent or newInstance received null. afterInit then
            // hides the message.
            mStrMessageText = bundle.getString(MESSAGE_TEXT, null);
        }
    }

    @Override
    void init(View v) {
        mTvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
    }

    @Override
    void afterInit() {
        // The inherited message view is used only when it is non-null, so the text step is skipped
        // instead of throwing.
        if(mTvDialogMessage != null) {
            if (mStrMessageText != null) {
                mTvDialogMessage.setVisibility(View.VISIBLE);
                mTvDialogMessage.setText(mStrMessageText);
            } else {
                // INVISIBLE rather than GONE keeps the message's space in the layout, so the
                // dialog's size does not change when no text is given.
                mTvDialogMessage.setVisibility(View.INVISIBLE);
            }
        }

        // Relies on init having already bound mTvSubTitle from tvSubTitle.
        GeneralMethods.addAppNameToString(getActivity(), mTvSubTitle, R.string.title_coupon_thank_you);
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
