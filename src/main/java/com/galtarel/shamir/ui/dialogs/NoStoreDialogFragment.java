/*
 * Shows a dismissible dialog with no callback, where the blue button, the exit control and the
 * back press all just close it. beforeInit goes through getBundle, init binds the tvSubTitle view
 * from the inflated layout into mTvSubTitle, and afterInit sets no text. What appears therefore
 * comes entirely from dialog_fragment_no_store.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;

public class NoStoreDialogFragment extends BaseDialogFragment {

    private TextView mTvSubTitle;

    private static final String MESSAGE_TEXT = "messageText";

    public static NoStoreDialogFragment newInstance() {
        NoStoreDialogFragment f = new NoStoreDialogFragment();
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
        return R.layout.dialog_fragment_no_store;
    }

    @Override
    void beforeInit() {
        getBundle();
    }

    private void getBundle() {
        getArguments();
    }

    @Override
    void init(View v) {
        // The lookup depends on the view passed to init containing R.id.tvSubTitle. Otherwise
        // findViewById returns null.
        mTvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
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
        dismiss();
    }

    @Override
    void onBackPressListener() {
        dismiss();
    }
}
