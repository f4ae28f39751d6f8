package com.galtarel.shamir.ui.activities.launch;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.SendAnswersResponse;
import com.galtarel.shamir.services.network.responses.UserDetails;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.customWidgets.CustomRadioButton;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

/**
 * The activity of the Questionnaire screen, which determines
 * the computer use percentage that is sent to the server
 */
public class QuestionnaireActivity extends BaseActivity {


    /***************************************
     **                                   **
     **            Variables              **
     **                                   **
     ***************************************/

    /**
     * The Text view of the Welcome
     */
    private TextView mTvWelcome;

    /**
     * The Text view of the Starting Button
     */
    private TextView mTvStart;

    /**
     * The radio Button of the first choice question answer option
     */
    private CustomRadioButton mCrbFirst;

    /**
     * The radio Button of the second choice question answer option
     */
    private CustomRadioButton mCrbSecond;

    /**
     * The radio Button of the third choice question answer option
     */
    private CustomRadioButton mCrbThird;

    /**
     * The radio Button of the fourth choice question answer option
     */
    private CustomRadioButton mCrbFour;

    /**
     * The radio Button of the fifth choice question answer option
     */
    private CustomRadioButton mCrbFive;

    /**
     * The percentages, which will send to server according answer options
     * {10, 20, 30, 40, 50}
     */
    private int computerUsePercentage = 100;

    /**
     * The variable which determines which answer has been chosen at last
     */
    private String strAnswer = null;

    /**
     * The name of the user
     */
    private String mStrUserName = null;

    /***************************************
     **                                   **
     **          Initialization           **
     **                                   **
     ***************************************/

    @Override
    protected int setLayout() {
        // Layout must supply the welcome text, the blue start button and five CustomRadioButton
        // rows.
        return R.layout.activity_questionnaire;
    }

    /**
     * Exit delay is set before extras are read; its effect lies in BaseActivity.
     */
    @Override
    protected void beforeInit() {
        // Enable exit delay
        setNeedExitDelay();

        // Get intent extras
        getIntentExtras();
    }

    /**
     * Gets extras from last activity
     */
    private void getIntentExtras() {
        // A missing intent or bundle leaves mStrUserName null, which triggers a server lookup in
        // afterInit.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                // Get user name if exists
                mStrUserName = intent.getExtras().getString("userName");
            }
        }
    }

    @Override
    protected void init() {
        // Get reference view elements
        mTvWelcome = (TextView) findViewById(R.id.tvWelcomeText);
        // Disabled in setViewsStyle until an answer is picked, so the default of 100 is never sent
        // by a tap.
        mTvStart = (TextView) findViewById(R.id.tvAppBlueButton);

        // Questionnaire radio buttons
        mCrbFirst = (CustomRadioButton) findViewById(R.id.crbFirst);
        mCrbSecond = (CustomRadioButton) findViewById(R.id.crbSecond);
        mCrbThird = (CustomRadioButton) findViewById(R.id.crbThird);
        mCrbFour = (CustomRadioButton) findViewById(R.id.crbFourth);
        mCrbFive = (CustomRadioButton) findViewById(R.id.crbFive);
    }

    /**
     * Views are styled before the name is printed, so a known name replaces the plain welcome
     * text.
     */
    @Override
    protected void afterInit() {
        // Implement views
        setViewsStyle();
        initCustomRadioButton();
        setClickListeners();

        // Print user name if exists
        checkIfUserNameExists();
    }

    /**
     * Checks if the user name fetched from the activity intent.
     * If it is not exists on the intent, the name will be fetched from the server
     */
    private void checkIfUserNameExists() {
        // A null name means one server request; an empty string is printed as is without a fetch.
        if (mStrUserName != null) {
            // Print user name and welcome text
            printUserNameAndHelloMessageText();
        } else {
            // Get userData from the server
            getUserDetailsFromWs();
        }
    }

    /**
     * inits the custom radio button and sets on click listener for each one of them
     */
    private void initCustomRadioButton() {
        // Set all buttons un-checked first and then set the correct one as checked
        setAllRadioButtonAsUnChecked();

        // Lets a tap anywhere on the row select the option, not only the radio mark.
        mCrbFirst.setIsWholeRowClickable(true);
        mCrbSecond.setIsWholeRowClickable(true);
        mCrbThird.setIsWholeRowClickable(true);
        mCrbFour.setIsWholeRowClickable(true);
        mCrbFive.setIsWholeRowClickable(true);

        // Each option clears all five, checks itself, enables start and stores its percentage: 10,
        // 20, 30, 40 or 50.
        mCrbFirst.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set all buttons un-checked first
                setAllRadioButtonAsUnChecked();

                // and then set this as checked
                mCrbFirst.setCheckOrUnCheck();
                mTvStart.setEnabled(true);
                // Replaces the initial 100; the value sent is always the last row tapped.
                computerUsePercentage = 10;
                strAnswer = mCrbFirst.getText();
            }
        });

        mCrbSecond.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set all buttons un-checked first
                setAllRadioButtonAsUnChecked();

                // and then set this as checked
                mCrbSecond.setCheckOrUnCheck();
                mTvStart.setEnabled(true);
                computerUsePercentage = 20;
                strAnswer = mCrbSecond.getText();
            }
        });

        mCrbThird.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set all buttons un-checked first
                setAllRadioButtonAsUnChecked();

                // and then set this as checked
                mCrbThird.setCheckOrUnCheck();
                mTvStart.setEnabled(true);
                computerUsePercentage = 30;
                strAnswer = mCrbThird.getText();
            }
        });

        mCrbFour.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set all buttons un-checked first
                setAllRadioButtonAsUnChecked();

                // and then set this as checked
                mCrbFour.setCheckOrUnCheck();
                mTvStart.setEnabled(true);
                computerUsePercentage = 40;
                strAnswer = mCrbFour.getText();
            }
        });

        mCrbFive.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set all buttons un-checked first
                setAllRadioButtonAsUnChecked();

                // and then set this as checked
                mCrbFive.setCheckOrUnCheck();
                mTvStart.setEnabled(true);
                computerUsePercentage = 50;
                strAnswer = mCrbFive.getText();
            }
        });
    }

    /**
     * Sets all previous chosen questionnaire radio buttons as unchecked
     */
    private void setAllRadioButtonAsUnChecked() {
        mCrbFirst.setChecked(false);
        mCrbSecond.setChecked(false);
        mCrbThird.setChecked(false);
        mCrbFour.setChecked(false);
        mCrbFive.setChecked(false);
    }

    /**
     * Sets the general views styles
     */
    private void setViewsStyle() {
        mTvWelcome.setText(R.string.welcome);
        // Kept disabled until one of the five option listeners enables it.
        mTvStart.setEnabled(false);
    }

    /**
     * Sets click listeners to views
     */
    private void setClickListeners() {
        // Each tap re-checks connectivity; offline it only shows the warning and sends nothing.
        mTvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If network is available
                if (ShamirApplication.isNetworkAvailable()) {
                    // Send answers to server
                    sendAnswersAndMoveOn();
                } else {
                    // Restore UI and warn, as no network is available
                    showUI();
                    // The dialog cannot be cancelled by back or outside touch, so the user must
                    // press OK.
                    showSendFailWarningDialog();
                }
            }
        });
    }

    /***************************************
     **                                   **
     **            Networking             **
     **                                   **
     ***************************************/

    /**
     * Gets userDetails data from WS
     */
    private void getUserDetailsFromWs() {
        // Get user details object from the server
        RequestsManager.getInstance().getUserDetails(new OnRequestManagerResponseListener<UserDetails>() {
            // A null result or missing name still prints the greeting, using
            // GeneralMethods.nullCheck on mStrUserName.
            @Override
            public void onRequestSucceed(UserDetails result) {
                if (result != null) {
                    if (result.getPersonalInfo() != null) {
                        if (result.getPersonalInfo().getName() != null) {
                            // Update user name
                            mStrUserName = result.getPersonalInfo().getName();
                        }
                    }
                }

                // Print user name and welcome text
                printUserNameAndHelloMessageText();
            }

            // Failure leaves the generic welcome text from setViewsStyle on screen.
            @Override
            public void onRequestFailed(String reason) {
                // No need to act here
            }

            @Override
            public void onInvalidToken() {
                clearTokenAndLogout();
            }
        });
    }

    /**
     * Prints user name text and hello message text
     */
    private void printUserNameAndHelloMessageText() {
        // The placeholder string receives the name passed through nullCheck, so a null name does
        // not go straight in.
        mTvWelcome.setText(getString(R.string.welcome_place_holder, GeneralMethods.nullCheck(mStrUserName)));
    }

    /**
     * Sends the answers to server + navigates to next activity
     */
    private void sendAnswersAndMoveOn() {
        // Disable click when networking
        mTvStart.setClickable(false);

        // Block UI while answers are being sent
        blockUI();
        // The second argument is fixed at 0; only the chosen percentage varies between answers.
        RequestsManager.getInstance().sendAnswers(computerUsePercentage, 0, new OnRequestManagerResponseListener<SendAnswersResponse>() {
            // The stored flag and analytics happen only on success, inside goToNextActivity.
            @Override
            public void onRequestSucceed(SendAnswersResponse result) {

                // Navigate to next activity
                goToNextActivity();
            }

            @Override
            public void onRequestFailed(String reason) {

                // Re-enabled only on failure; on success the activity finishes, so the button is
                // never used again.
                mTvStart.setClickable(true);

                // Restore UI and warn, as some error has occurred
                showUI();
                showSendFailWarningDialog();
            }

            // The button stays unclickable here, since clearTokenAndLogout leaves this screen.
            @Override
            public void onInvalidToken() {
                // Restore UI and log out, as the token is invalid
                showUI();
                clearTokenAndLogout();
            }
        });
    }

    /**
     * Sends fill questions event to mix panel analytics
     */
    private void sendFillQuestionsAnalytics() {
        // Sends the same answer text as both of the first two arguments.
        MixPanelManager.getInstance().fillQuestionsEvent(strAnswer, strAnswer, mStrUserName);
    }

    /**
     * Shows a warning dialog if sending data has failed
     */
    private void showSendFailWarningDialog() {

        // Init dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(QuestionnaireActivity.this)
                .setTitle(getString(R.string.questions_fail_title))
                .setMessage(getString(R.string.questions_fail_message))
                .setCancelable(false);

        // Set "OK" button
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Dismiss dialog
                dialogInterface.dismiss();
            }
        });

        // Create dialog
        AlertDialog dialog = builder.create();

        // Shown on the offline path and on request failure; OK only dismisses it and the answer
        // stays selected.
        dialog.show();
    }

    /**
     * Navigates to next activity (Schedule activity)
     */
    private void goToNextActivity() {

        // Save fill questionnaire status as true
        SecurePreferences.getInstance().setQuestionnaireFilled(true);

        // Send Mix Panel the fill questions event
        sendFillQuestionsAnalytics();

        // Open schedule activity
        Intent intent = new Intent(QuestionnaireActivity.this, ScheduleActivity.class);
        // Passes the known name so ScheduleActivity can skip its own user details request when it
        // is non-null.
        intent.putExtra("userName", mStrUserName);
        startActivity(intent);
        finish();
    }

    /***************************************
     **                                   **
     **              Events               **
     **                                   **
     ***************************************/

    @Override
    protected void onPause() {
        // Reports pause to the application's activity-visibility tracking; keep paired with
        // onResume.
        super.onPause();
        ShamirApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShamirApplication.activityResumed();
    }
}
