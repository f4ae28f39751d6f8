/*
 * Collects a phone number and country prefix, then sends them to the server together with the
 * schedule stored in Realm. beforeInit reads the "userName" extra, fetches the user's details
 * asynchronously when it is absent, and loads the schedule model. afterInit attaches the text
 * watcher, prefills the fields from secure preferences, and wires the click listeners and the
 * country spinner. Send, and Skip before any failure, both call sendScheduleInfoToServer. On
 * success it saves the phone and moves to MainActivity; on failure it deletes the schedule and
 * lets Skip leave directly.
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
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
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
import com.galtarel.shamir.utils.helpers.RealmHelper;

public class ScheduleEnterPhoneActivity extends BaseActivity
{
    private ScrollView mSvMain;
    private CustomEditText mCetPhone;
    private TextView mTvSend, mTvSkip;
    private AppSpinner mSpinnerCountryCode;

    /**
     * Starts empty so the request string is just the typed digits when no prefix was saved or
     * picked. It is set from preferences or from the spinner callback.
     */
    private String strPhonePrefix = "";
    /**
     * Stays null until the extra or the web service supplies it. It is read only for the analytics
     * string, through nullCheck.
     */
    private String mStrUserName = null;
    /**
     * isCanExitWithoutSendDetails turns true only in onRequestFailed, after which Skip navigates
     * without sending again.
     */
    private boolean isCanExitWithoutSendDetails = false, isFromInit = true;
    /**
     * Loaded in beforeInit; sendScheduleInfoToServer reads the store, city, time range and meeting
     * date from it.
     */
    private RealmScheduleModel mRealmScheduleModel = null;


    @Override
    protected int setLayout()
    {
        return R.layout.activity_schedule_enter_phone_number;
    }


    @Override
    protected void beforeInit()
    {
        // Extras must be read before the null check, or the web service would be called even when
        // the name was passed in.
        getIntentExtras();
        checkIfUserNameNull();
        getScheduleInfoFromRealm();
    }


    private void getScheduleInfoFromRealm()
    {
        mRealmScheduleModel = RealmHelper.getInstance().getRealmScheduleModel(getRealm());
    }


    private void getIntentExtras()
    {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
        {
            // A null default is what lets checkIfUserNameNull detect a missing extra.
            mStrUserName = intent.getExtras().getString("userName", null);
        }
    }


    private void checkIfUserNameNull()
    {
        // sometimes user name will not get sent to this activity,
        // therefore we have to check if not null, and if it is, take him from his personal info
        if(mStrUserName == null)
        {
            getUserDetailsFromWs();
        }
    }


    private void getUserDetailsFromWs()
    {
        // The reply is asynchronous, so the name may arrive after the user has already sent.
        // Failure is ignored and leaves the name null; an invalid token logs the user out.
        RequestsManager.getInstance().getUserDetails(new OnRequestManagerResponseListener<UserDetails>()
        {
            @Override
            public void onRequestSucceed(UserDetails result)
            {
                // The name is overwritten only when the whole chain is non-null, so a partial
                // response keeps the current value.
                if(result != null && result.getPersonalInfo() != null
                        && result.getPersonalInfo().getName() != null)
                    mStrUserName = result.getPersonalInfo().getName();
            }


            @Override
            public void onRequestFailed(String reason)
            {

            }


            @Override
            public void onInvalidToken()
            {
                clearTokenAndLogout();
            }
        });
    }


    @Override
    protected void init()
    {
        mSvMain = findViewById(R.id.scrollMain);
        mCetPhone = findViewById(R.id.cetPhone);
        mTvSend = findViewById(R.id.tvAppBlueButton);
        mTvSkip = findViewById(R.id.tvSkip);
        mSpinnerCountryCode = findViewById(R.id.spinnerCountryCode);
    }


    @Override
    protected void afterInit()
    {
        // The watcher is attached before setViewsBehavior, so prefilling a saved number of five or
        // more characters immediately re-enables Send.
        addTextWatcher();
        setViewsBehavior();
        setClickListeners();
        setCountryCodeSpinner();
    }


    private void setViewsBehavior()
    {
        // Send starts disabled and only the watcher enables it.
        mTvSend.setEnabled(false);
        mCetPhone.focus();
        if(GeneralMethods.isValidString(SecurePreferences.getInstance().getUserPhoneNumber()))
        {
            mCetPhone.setText(SecurePreferences.getInstance().getUserPhoneNumber());
        }

        if(GeneralMethods.isValidString(SecurePreferences.getInstance().getUserPhoneNumberPrefix()))
        {
            strPhonePrefix = SecurePreferences.getInstance().getUserPhoneNumberPrefix();
            // The saved prefix is also shown in the spinner; a later spinner pick replaces
            // strPhonePrefix through the callback.
            mSpinnerCountryCode.setText(strPhonePrefix);
        }
    }


    private void setCountryCodeSpinner()
    {
        setCountryCodeSpinner(mSpinnerCountryCode, new ICountryCodeSpinnerCallback()
        {
            @Override
            public void onPhoneStringCallback(String strPhonePrefix)
            {
                // The qualified name is needed because the parameter shadows the field.
                ScheduleEnterPhoneActivity.this.strPhonePrefix = strPhonePrefix;
            }


            @Override
            public void onPhoneCountryCodeCallback(int phonePrefix)
            {

            }
        });
    }


    private void addTextWatcher()
    {
        mCetPhone.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }


            @Override
            public void afterTextChanged(Editable s)
            {
                String text = s.toString();

                // The threshold is character count, not validity: "0501" keeps Send disabled,
                // "05012" enables it.
                if (text.length() >= 5)
                {
                    mTvSend.setEnabled(true);
                }

                else
                {
                    mTvSend.setEnabled(false);
                }
            }
        });
    }


    private void setClickListeners()
    {
        mTvSkip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(isCanExitWithoutSendDetails)
                    goToMainActivity();
                else
                {
                    MixPanelManager.getInstance().sendEvent("Schedule - enter phone screen", "Skip");
                    // The coupon flag is set before the request, so it stays set even if the
                    // request fails.
                    SecurePreferences.getInstance().setSignUpCouponFilled(true);
                    sendScheduleInfoToServer(false);
                }
            }
        });

        mTvSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MixPanelManager.getInstance().sendEvent("Schedule - enter phone screen", "Enter phone number");
                // A null result means the form passed; any string is the error to show under the
                // field.
                String strError = checkTheForm();

                if (strError != null)
                {
                    mCetPhone.setErrorMessage(strError);
                }
                else
                {
                    MixPanelManager.getInstance().sendEvent("Schedule - enter phone screen", "Enter phone number");
                    sendScheduleInfoToServer(true);
                }
            }
        });
    }


    private String checkTheForm()
    {
        String phoneNumber = mCetPhone.getText();
        // Only emptiness is checked here; the length rule lives in the text watcher.
        if(phoneNumber.length() == 0)
        {
            return getString(R.string.err_phone_number_empty);
        }

        return null;
    }


    /**
     * Send passes true to show the thank-you dialog; Skip passes false to go straight to
     * MainActivity.
     */
    private void sendScheduleInfoToServer(final boolean isNeedToShowSuccessDialog)
    {
        blockUI();

        // The number sent is the prefix concatenated with the field text, e.g. "+1" and "5550100"
        // give "+15550100".
        RequestsManager.getInstance().sendScheduleInfoToServer(strPhonePrefix + mCetPhone.getText(),
        mRealmScheduleModel.getStoreId(), mRealmScheduleModel.getStoreCity(), mRealmScheduleModel.getTimeRange(),
        mRealmScheduleModel.getEpochMeetingDate(), new OnRequestManagerResponseListener<SetMessageResponse>()
        {
            @Override
            public void onRequestSucceed(SetMessageResponse result)
            {
                showUI();

                // add Analytics event
                String userNameAndPhoneNumber =
                        GeneralMethods.nullCheck(mStrUserName) + " - " + strPhonePrefix + mCetPhone.getText();
                MixPanelManager.getInstance().sendEvent("Schedule - enter phone screen", userNameAndPhoneNumber);

                // add <phone number> to realm
                RealmHelper.getInstance().addPhoneNumberToScheduleModel(getRealm(),
                mSpinnerCountryCode.getText(), mCetPhone.getText());

                // Saving the number and prefix here is what setViewsBehavior prefills on the next
                // visit.
                SecurePreferences.getInstance().setUserPhoneNumber(mCetPhone.getText());
                SecurePreferences.getInstance().setUserPhoneNumberPrefix(mSpinnerCountryCode.getText());
                SecurePreferences.getInstance().setSignUpCouponFilled(true);

                if(isNeedToShowSuccessDialog)
                    showSuccessDialog();
                else
                    goToMainActivity();

                // Clearing the field runs the watcher again, so Send is disabled after a
                // successful send.
                mCetPhone.setText("");
            }


            @Override
            public void onRequestFailed(String reason)
            {
                // The stored schedule is dropped on failure, and the flag lets Skip leave without
                // another request.
                RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);

                Logger.Log("");
                isCanExitWithoutSendDetails = true;
                showUI();
                showErrorDialog(reason);
            }


            @Override
            public void onInvalidToken()
            {
                // Same cleanup as a failure, then the session is cleared instead of showing an
                // error.
                RealmHelper.getInstance().deleteWholeRealmObject(getRealm(), RealmScheduleModel.class);

                Logger.Log("");
                showUI();
                clearTokenAndLogout();
            }
        });
    }


    private void showSuccessDialog()
    {
        // Both the button and dismissal lead to MainActivity. The callback must implement the
        // Parcelable methods, and writeToParcel writes nothing.
        CouponThankYouDialogFragment newFragment = CouponThankYouDialogFragment.newInstance(new I_DialogFragmentCallback()
        {
            @Override
            public void onDialogButtonCallback()
            {
                goToMainActivity();
            }


            @Override
            public void onDismiss()
            {
                goToMainActivity();
            }


            @Override
            public int describeContents()
            {
                return 0;
            }


            @Override
            public void writeToParcel(Parcel parcel, int i)
            {

            }
        });

        newFragment.show(getSupportFragmentManager(), "Diag");
        // The event is sent after show is requested, once the dialog fragment has been handed to
        // the fragment manager.
        MixPanelManager.getInstance().sendEvent("On Boarding Thanks Pop Up");
    }


    @Override
    protected void onShowKeyboard()
    {
        super.onShowKeyboard();
        // Scrolling to y 2000 moves the view toward the bottom; ScrollView clamps the value to its
        // content height. Focus is posted so it runs after the scroll request is queued.
        mSvMain.smoothScrollTo(0, 2000);
        mSvMain.post(new Runnable()
        {
            @Override
            public void run()
            {
                mCetPhone.focus();
            }
        });
    }


    private void goToMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity does not
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extra tells MainActivity to show its day-one popup.
        intent.putExtra("show_day_one_popup", true);
        startActivity(intent);
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The exit event is logged after the default back handling has begun finishing the screen.
        MixPanelManager.getInstance().sendEvent("Schedule - enter phone screen", "Exit");
    }
}
