/*
 * Collects a phone number for a professional to call back, and sends it with a country prefix
 * taken from the SIM or the device locale. beforeInit switches the window to resize for the
 * keyboard, toggles the keyboard, sets the title and computes the prefix. afterInit fills in a
 * saved phone number and wires the send button, which validates the field before sending. A
 * successful send shows a thank-you dialog, sends an analytics event and clears the field.
 * Keyboard-up events, which a parent can forward, scroll the form down and focus the phone field.
 */
package com.galtarel.shamir.ui.fragments.report;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.ui.activities.ReportActivity;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.ui.dialogs.ThankYouDialogFragment;
import com.galtarel.shamir.ui.fragments.BaseFragment;
import com.galtarel.shamir.ui.interfaces.IKeyboardListener;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;

import java.util.Locale;

public class ContactProfessionalFragment extends BaseFragment implements IKeyboardListener {
    private ScrollView mSvMain;
    private EditText mFakeEditText;
    private CustomEditText mCetPhone;
    private TextView mTvSend;

    /**
     * Holds a value such as "+972"; it stays empty if there is no activity when the prefix is
     * computed, and the number is then sent with no prefix.
     */
    private String strPhonePrefix = "";

    @Override
    protected int setLayout() {
        return R.layout.fragment_contact_professional;
    }

    @Override
    protected void beforeInit() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Resize mode shrinks the window while the keyboard is up, so the ScrollView can still
            // reach the lower part of the form.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput shows the keyboard, forced, when it is hidden; if it is already
            // showing, it hides it only when it had been shown implicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        setToolBar();
        // Runs before the send button exists, so strPhonePrefix is set before sendPhoneToServer
        // can read it.
        getUserPhonePrefix();
    }

    private void getUserPhonePrefix() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        if (getActivity() != null) {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // getSimCountryIso returns a lowercase ISO code such as "il", and PhoneNumberUtil
            // looks up uppercase region codes.
            String countryCodeValue = tm.getSimCountryIso().toUpperCase(Locale.US);
            // No SIM, or an unknown SIM country (country code 0), takes the device locale's country.
            if (util.getCountryCodeForRegion(countryCodeValue) == 0) {
                countryCodeValue = Locale.getDefault().getCountry();
            }
            // Example: region "IL" gives "+972".
            strPhonePrefix = "+" + util.getCountryCodeForRegion(countryCodeValue);
        }
    }

    private void setToolBar() {
        if (getActivity() != null && getActivity() instanceof ReportActivity) {
            getActivity().setTitle(R.string.contact_a_professional);
        }
    }

    @Override
    protected void init(View v) {
        mSvMain = (ScrollView) v.findViewById(R.id.scrollMain);
        mFakeEditText = (EditText) v.findViewById(R.id.fakeEditText);
        mCetPhone = (CustomEditText) v.findViewById(R.id.cetPhone);
        mTvSend = (TextView) v.findViewById(R.id.tvAppBlueButton);
    }

    @Override
    protected void afterInit() {
        String phoneNumberStr = SecurePreferences.getInstance().getUserPhoneNumber();
        // A stored number is shown as it is; with none the field is left for the user to fill.
        if (phoneNumberStr != null) {
            mCetPhone.setText(phoneNumberStr);
        }

        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides any earlier error first, so a valid retry leaves no stale message.
                mCetPhone.setErrorMessageVisibility(View.INVISIBLE);
                String strError = checkTheForm();
                if (strError != null) {
                    mCetPhone.setErrorMessage(strError);
                } else {
                    sendPhoneToServer();
                }
            }
        });

    }

    private void sendPhoneToServer() {
        // The prefix is joined directly to the typed digits, e.g. "+972" and "501234567" give
        // "+972501234567"; the second argument is passed as null.
        RequestsManager.getInstance().setMessage(strPhonePrefix + mCetPhone.getText(), null, new OnRequestManagerResponseListener<SetMessageResponse>() {
            @Override
            public void onRequestSucceed(SetMessageResponse result) {
                // A screen left before the answer has no dialog to show.
                if (isAdded()) {
                    DialogFragment newFragment = ThankYouDialogFragment.newInstance(getString(R.string.contact_a_professional_thank_you_message));
                    newFragment.show(getFragmentManager(), "Diag");
                }

                // Runs even when the fragment is detached, and must come before the field is
                // cleared so the event carries the number that was sent.
                MixPanelManager.getInstance().sendEvent("Leave a Number", strPhonePrefix + mCetPhone.getText());

                Logger.Log("");
                mCetPhone.setText("");
            }

            @Override
            public void onRequestFailed(String reason) {
                Logger.Log("");
            }

            @Override
            public void onInvalidToken() {
                Logger.Log("");
            }
        });
    }

    private void sendMail() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // INTENT_EMAIL is only the request code passed with the chooser.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, " Vision Support - Analyze");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.contact_professional_email_text, mCetPhone.getText()));
        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), Constants.INTENT_EMAIL);
        } catch (ActivityNotFoundException ex) {
            toast(getString(R.string.there_are_no_email_clients_installed));
        }
    }

    private String checkTheForm() {
        String phone = mCetPhone.getText();
        String error = null;

        // Empty is checked first so it gets its own message; any length from 1 to 8 fails, 9 or
        // more passes with no check of the characters, and null means valid.
        if (phone.length() == 0) {
            error = getString(R.string.err_phone_number_empty);
        } else if (phone.length() < 9) {
            error = getString(R.string.err_phone_number_less_then_9_numbers);
        }
        return error;
    }

    @Override
    public void onKeyboardUp() {
        // Scrolls down toward the end of the form; ScrollView limits the offset to its content
        // height.
        mSvMain.smoothScrollTo(0, 2000);
        // Focus is requested in a later pass of the message loop, after the scroll has started.
        mSvMain.post(new Runnable() {
            @Override
            public void run() {
                mCetPhone.focus();
            }
        });
    }

    @Override
    public void onKeyboardDown() {

    }
}
