/*
 * Shows a non-cancelable booking confirmation with a date-and-time line and a phone field
 * prefilled from SecurePreferences. Tapping that field or the blue button reports
 * onDialogButtonCallback, while the exit icon reports onDismiss. Store, date and time travel in
 * the arguments Bundle, are unpacked in beforeInit, and are formatted into the views in afterInit.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

public class BookedDialogFragment extends BaseDialogFragment {

    private static final String CALLBACK = "callback";
    private static final String TYPE = "type";
    private static final String STORE = "store";
    private static final String DATE = "date";
    private static final String TIME = "time";

    private I_DialogFragmentCallback callback = null;
    private String mType = null;

    private String strStore = null;
    private String strDate = null;
    private String strTime = null;

    private EditText mEtFake;
    private TextView mTvDateAndTime;

    /**
     * Parameters come in as store, time, date, and each is saved under its own key, so the order
     * of the puts does not matter.
     */
    public static BookedDialogFragment newInstance(String strStore, String strTime, String strDate, I_DialogFragmentCallback callback) {
        BookedDialogFragment f = new BookedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CALLBACK, callback);
        bundle.putString(STORE, strStore);
        bundle.putString(DATE, strDate);
        bundle.putString(TIME, strTime);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Not cancelable, so only the exit icon, the blue button or a tap on the field closes it; the
     * base class does not route back presses to onBackPressListener here.
     */
    @Override
    boolean canBeExitByUser() {
        return false;
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_booked;
    }

    @Override
    void beforeInit() {
        Bundle bundle = getArguments();
        if (bundle != null) {

            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
            if (bundle.containsKey(TYPE)) {
                mType = bundle.getString(TYPE);
            }
            if (bundle.containsKey(STORE)) {
                strStore = bundle.getString(STORE);
            }
            if (bundle.containsKey(DATE)) {
                strDate = bundle.getString(DATE);
            }
            if (bundle.containsKey(TIME)) {
                strTime = bundle.getString(TIME);
            }
        }
    }

    @Override
    void init(View v) {
        mEtFake = (EditText) v.findViewById(R.id.etInput);
        mTvDateAndTime = (TextView) v.findViewById(R.id.tvDateAndTime);
    }

    @Override
    void afterInit() {

        // Strips parentheses from the time, so "(10:30)" becomes "10:30" before formatting.
        if (strTime != null) {
            strTime = strTime.replace("(", "");
            strTime = strTime.replace(")", "");
        }

        // The line is filled when either part is valid, with each part passed through
        // GeneralMethods.nullCheck into the booked_place_holder format; otherwise the text is
        // cleared.
        if (GeneralMethods.isValidString(strDate) || GeneralMethods.isValidString(strTime)) {


            String finalString = getString(R.string.booked_place_holder, GeneralMethods.nullCheck(strDate), GeneralMethods.nullCheck(strTime));
            mTvDateAndTime.setText(finalString);

        } else {
            mTvDateAndTime.setText("");
        }

        // Prefills the field only when both stored values are valid; with prefix P and number N
        // the field reads PN, and otherwise the layout's own text stays.
        if (GeneralMethods.isValidString(SecurePreferences.getInstance().getUserPhoneNumber()) && GeneralMethods.isValidString(SecurePreferences.getInstance().getUserPhoneNumberPrefix())) {
            mEtFake.setText(SecurePreferences.getInstance().getUserPhoneNumberPrefix() + SecurePreferences.getInstance().getUserPhoneNumber());
        }

        // Tapping the field takes the same path as the blue button, so it reports
        // onDialogButtonCallback and closes the dialog.
        mEtFake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogBlueButtonClickListener();
            }
        });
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

        if (callback != null) {
            callback.onDismiss();
        }

        dismiss();
    }
}
