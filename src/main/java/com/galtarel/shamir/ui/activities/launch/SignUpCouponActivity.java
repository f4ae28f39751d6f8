/*
 * Asks for the user's phone number during onboarding and sends it, with the chosen country prefix,
 * to the server under the "SIGN_UP_COUPON" message type. The user name comes from the launch
 * intent, or from a user details request when the intent lacks it, and is used only in the
 * analytics event after a successful send. Send stays disabled until the field holds at least five
 * characters. Success stores the number and marks the coupon step done in secure preferences, then
 * shows a thank-you dialog that leads to MainActivity. Skip marks the step done and goes there
 * directly.
 */
package com.galtarel.shamir.ui.activities.launch;

import android.content.Intent;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.UserDetails;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.customWidgets.AppSpinner;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.ui.dialogs.CouponThankYouDialogFragment;
import com.galtarel.shamir.ui.interfaces.ICountryCodeSpinnerCallback;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;

public class SignUpCouponActivity extends BaseActivity {

    private ScrollView mSvMain;
    private CustomEditText mCetPhone;
    private AppSpinner mSpinnerCountryCode;
    private TextView mTvSend, mTvSkip;

    /**
     * Starts empty, so a number sent before the country code callback fires has no prefix.
     */
    private String strPhonePrefix = "";
    /**
     * Read later only through nullCheck, so a name that never arrives does not break the analytics
     * string.
     */
    private String mStrUserName = null;

    @Override
    protected int setLayout() {
        return R.layout.activity_sign_up_coupon;
    }

    @Override
    protected void beforeInit() {
        getIntentExtras();
        checkIfUserNameNull();
    }

    private void getIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mStrUserName = intent.getExtras().getString("userName", null);
        }
    }

    private void checkIfUserNameNull() {
        if (mStrUserName == null) {
            // Asynchronous; the name may still be null if the user sends before the response
            // arrives.
            getUserDetailsFromWs();
        }
    }

    private void getUserDetailsFromWs() {
        RequestsManager.getInstance().getUserDetails(new OnRequestManagerResponseListener<UserDetails>() {
            @Override
            public void onRequestSucceed(UserDetails result) {
                if (result != null && result.getPersonalInfo() != null && result.getPersonalInfo().getName() != null) {
                    mStrUserName = result.getPersonalInfo().getName();
                }
            }

            // Failure is ignored, and the name stays null.
            @Override
            public void onRequestFailed(String reason) {

            }

            @Override
            public void onInvalidToken() {
                clearTokenAndLogout();
            }
        });
    }

    @Override
    protected void init() {
        mSvMain = (ScrollView) findViewById(R.id.scrollMain);
        mCetPhone = (CustomEditText) findViewById(R.id.cetPhone);
        mTvSend = (TextView) findViewById(R.id.tvAppBlueButton);
        mTvSkip = (TextView) findViewById(R.id.tvSkip);
        mSpinnerCountryCode = (AppSpinner) findViewById(R.id.spinnerCountryCode);
    }

    @Override
    protected void afterInit() {
        setViewsBehavior();
        addTextWatcher();
        setClickListeners();
        setCountryCodeSpinner();
    }

    private void setViewsBehavior() {
        mTvSend.setEnabled(false);
        // Focus goes to the phone field on entry, with its error message hidden until checkTheForm
        // reports one.
        mCetPhone.focus();
        mCetPhone.setErrorMessageVisibility(View.GONE);
    }


    private void setCountryCodeSpinner() {
        setCountryCodeSpinner(mSpinnerCountryCode, new ICountryCodeSpinnerCallback() {
            @Override
            public void onPhoneCountryCodeCallback(int phonePrefix) {

            }

            @Override
            public void onPhoneStringCallback(String strPhonePrefix) {
                SignUpCouponActivity.this.strPhonePrefix = strPhonePrefix;
            }
        });
    }

    private void addTextWatcher() {
        mCetPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // For example "1234" keeps Send disabled and "12345" enables it; the form check
                // afterwards only rejects an empty number.
                if (text.length() >= 5) {
                    mTvSend.setEnabled(true);
                } else {
                    mTvSend.setEnabled(false);
                }
            }
        });
    }


    private void setClickListeners() {
        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*Analytics: */MixPanelManager.getInstance().sendEvent("On Boarding Enter Phone View", "Skip");
                // Skipping sets the same done flag as a successful send, so the step is treated as
                // finished either way.
                SecurePreferences.getInstance().setSignUpCouponFilled(true);
                goToMainActivity();
            }
        });


        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strError = checkTheForm();
                if (strError != null) {
                    mCetPhone.setErrorMessage(strError);
                } else {
                    /*Analytics: */MixPanelManager.getInstance().sendEvent("On Boarding Enter Phone View", "Enter phone number");
                    sendPhoneToServer();
                }
            }
        });
    }


    /**
     * Returns an error message, or null when the form is valid.
     */
    private String checkTheForm() {
        String strError = null;
        String phoneNumber = mCetPhone.getText();
        if (phoneNumber.length() == 0) {
            strError = getString(R.string.err_phone_number_empty);
            return strError;
        }
        return strError;
    }

    private void sendPhoneToServer() {
        blockUI();

        // The full number is the country prefix string followed directly by the typed digits.
        RequestsManager.getInstance().setMessagePhone(strPhonePrefix + mCetPhone.getText(), "SIGN_UP_COUPON", new OnRequestManagerResponseListener<SetMessageResponse>() {
            @Override
            public void onRequestSucceed(SetMessageResponse result) {
                showUI();
                String userNameAndPhoneNumber = GeneralMethods.nullCheck(mStrUserName) + " - " + strPhonePrefix + mCetPhone.getText();
                /*Analytics: */MixPanelManager.getInstance().sendEvent("On Boarding Enter Phone", userNameAndPhoneNumber);
                SecurePreferences.getInstance().setUserPhoneNumber(mCetPhone.getText());
                // The prefix saved is the spinner's displayed text, which can differ from
                // strPhonePrefix used in the request.
                SecurePreferences.getInstance().setUserPhoneNumberPrefix(mSpinnerCountryCode.getText());
                SecurePreferences.getInstance().setSignUpCouponFilled(true);
                showSuccessDialog();
                // The field is cleared after the dialog is shown; the values above were already
                // read from it.
                mCetPhone.setText("");
            }

            @Override
            public void onRequestFailed(String reason) {
                Logger.Log("");
                showUI();
                showErrorDialog(reason);
            }

            @Override
            public void onInvalidToken() {
                Logger.Log("");
                showUI();
                clearTokenAndLogout();
            }
        });
    }

    private void showSuccessDialog() {
        // Both closing the dialog and pressing its button go to MainActivity, so every path after
        // a successful send leaves the screen.
        CouponThankYouDialogFragment newFragment = CouponThankYouDialogFragment.newInstance(new I_DialogFragmentCallback() {
            @Override
            public void onDismiss() {
                goToMainActivity();
            }

            @Override
            public void onDialogButtonCallback() {
                goToMainActivity();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });

        newFragment.show(this.getSupportFragmentManager(), "Diag");
        /*Analytics: */ MixPanelManager.getInstance().sendEvent("On Boarding Thanks Pop Up");
    }


    @Override
    protected void onShowKeyboard() {
        super.onShowKeyboard();
        // 2000 pixels is past the content for typical layouts, and ScrollView clamps to the
        // bottom, keeping the field above the keyboard.
        mSvMain.smoothScrollTo(0, 2000);
        // Posting queues the focus call until after the scroll has been scheduled, so the focus
        // request comes after the scroll.
        mSvMain.post(new Runnable() {
            @Override
            public void run() {
                mCetPhone.focus();
            }
        });
    }


    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clears the back stack so the onboarding screens cannot be reached again with Back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        //Tell the MainActivity to show the day_one popup;
        intent.putExtra("show_day_one_popup", true);

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        /*Analytics: */MixPanelManager.getInstance().sendEvent("On Boarding Enter Phone View", "Exit");
    }
}
