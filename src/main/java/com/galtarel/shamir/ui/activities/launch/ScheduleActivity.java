package com.galtarel.shamir.ui.activities.launch;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.UserDetails;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.utils.SecurePreferences;

/**
 * The Signup schedule activity
 */
public class ScheduleActivity extends BaseActivity {


    /***************************************
     **                                   **
     **            Parameters             **
     **                                   **
     ***************************************/

    // View elements
    private TextView mTvSchedule;
    /**
     * Skip leads straight to MainActivity; schedule opens the expert screen on top of this one.
     */
    private TextView mTvSkip;

    // General members
    private String mStrUserName = null;


    /***************************************
     **                                   **
     **          Activity flow            **
     **                                   **
     ***************************************/

    @Override
    protected int setLayout() {
        return R.layout.activity_schedule;
    }

    /**
     * Toolbar and user lookup run in beforeInit, before the view references are assigned in
     * init().
     */
    @Override
    protected void beforeInit() {
        // Get intent extras
        getIntentExtras();

        // Set tool bar
        setupToolBar();

        // Get user Details from Server if needed
        checkIfUserNameNull();
    }

    /***************************************
     **                                   **
     **            Initializers           **
     **                                   **
     ***************************************/

    /**
     * Gets extras from last activity
     */
    private void getIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                // Defaults to null when absent, which checkIfUserNameNull treats as a need to
                // fetch.
                mStrUserName = intent.getExtras().getString("userName", null);
            }
        }
    }

    /**
     * Sets the activity tool bar
     */
    private void setupToolBar() {
        // Set tool bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Null-checked because the toolbar id may be missing from the layout.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(R.drawable.action_bar_icon);
        }
    }

    /**
     * Checks if user name should be retrieved from server
     */
    private void checkIfUserNameNull() {
        // Fetches only when the previous screen gave no name; the fetched name is stored but not
        // shown here.
        if (mStrUserName == null) {
            getUserDetailsFromWs();
        }
    }

    /**
     * Gets user detail data from server
     */
    private void getUserDetailsFromWs() {

        // Get userDetails object from server and update relevant fields
        RequestsManager.getInstance().getUserDetails(new OnRequestManagerResponseListener<UserDetails>() {
            @Override
            public void onRequestSucceed(UserDetails result) {
                // Each level may be null; any missing part leaves mStrUserName unchanged.
                if (result != null) {
                    if (result.getPersonalInfo() != null) {
                        if (result.getPersonalInfo().getName() != null) {
                            // Update user name
                            mStrUserName = result.getPersonalInfo().getName();
                        }
                    }
                }

            }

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

    @Override
    protected void init() {

        // Get references
        mTvSchedule = (TextView) findViewById(R.id.tvSchedule);
        mTvSkip = (TextView) findViewById(R.id.tvSkip);
    }

    @Override
    protected void afterInit() {

        //Set Click listeners
        setClickListeners();
    }

    private void setClickListeners() {
        // Skip button
        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send mix panel that the user pressed skip
                MixPanelManager.getInstance().sendEvent("On Boarding - schedule screen", "Skip");

                // Flag navigation from sign up to main activity
                SecurePreferences.getInstance().setSignUpCouponFilled(true);

                // The coupon flag is saved before navigating, so SplashActivity sends this user to
                // MainActivity next time.
                goToMainActivity();
            }
        });
        // Schedule an expert button
        mTvSchedule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // send mix panel that the user pressed schedule
                MixPanelManager.getInstance().sendEvent("On Boarding - schedule screen", "Press schedule");

                // Flag navigation from sign up to main activity
                SecurePreferences.getInstance().setSignUpCouponFilled(true);
                // Open the schedule an expert screen
                openScheduleAnExpertActivity();
            }
        });
    }

    /**
     * Opens the schedule an expert activity
     */
    private void openScheduleAnExpertActivity() {
        // Started without finish(), so returning from the expert screen comes back here.
        Intent intent = new Intent(ScheduleActivity.this, ScheduleExpertActivity.class);
        // Marks the caller for ScheduleExpertActivity.
        intent.putExtra("whereFrom", "onboarding");
        startActivity(intent);
    }

    /**
     * Go to main activity
     */
    private void goToMainActivity() {
        Intent intent = new Intent(ScheduleActivity.this, MainActivity.class);
        // CLEAR_TASK drops this screen and everything under it, so back cannot return to sign-up.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Asks MainActivity for its first-day popup; only this route sets it.
        intent.putExtra("show_day_one_popup", true);
        startActivity(intent);
    }

    /**
     * Empty body: back does nothing here, so users leave only through skip or schedule.
     */
    @Override
    public void onBackPressed() {
    }
}
