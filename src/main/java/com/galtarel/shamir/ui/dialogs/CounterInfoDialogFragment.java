/*
 * Shows an information dialog with no callback that the user may exit; the exit icon, blue button
 * and back key each just dismiss it.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.galtarel.shamir.R;

public class CounterInfoDialogFragment extends BaseDialogFragment {


    public static CounterInfoDialogFragment newInstance() {
        CounterInfoDialogFragment f = new CounterInfoDialogFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    @Override
    boolean canBeExitByUser() {
        return true;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_counter_info;
    }

    @Override
    void beforeInit() {
        getBundle();
    }

    /**
     * Reads the arguments but keeps nothing from them; the factory stores an empty Bundle.
     */
    private void getBundle() {

        getArguments();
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

        dismiss();
    }

    @Override
    void onBackPressListener() {

        dismiss();
    }
}
