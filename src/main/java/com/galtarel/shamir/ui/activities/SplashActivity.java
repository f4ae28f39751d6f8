package com.galtarel.shamir.ui.activities;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.OnBoardingActivity;
import com.galtarel.shamir.ui.activities.launch.QuestionnaireActivity;
import com.galtarel.shamir.ui.activities.launch.ScheduleActivity;
import com.galtarel.shamir.ui.activities.launch.SignUpCouponActivity;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

import pl.droidsonroids.gif.GifImageView;

/**
 * Activity class, which shows splash screen of the application.
 */
public class SplashActivity extends BaseActivity {


    /***************************************
     **                                   **
     **             Constants             **
     **                                   **
     ***************************************/

    /**
     * The constants, which represents the Splash delay duration in milliseconds
     */
    public static final int SPLASH_DELAY_MILLIS = 3000;

    /**
     * The constant, which holds logging references
     */
    private static final String LOG_TAG = SplashActivity.class.getSimpleName();


    /***************************************
     **                                   **
     **        Variable Parameters        **
     **                                   **
     ***************************************/

    /**
     * The flag of checking if the activity launched from report notification
     */
    private boolean isFromReportNotification = false;

    /**
     * The Gif image view
     */
    private GifImageView mGifImageView;

    /**
     * The Tv version name Text view
     */
    private TextView mTvVersionName;

    /**
     * The Tv version code name Text view
     */
    private TextView mTvVersionCodeName;

    /**
     * The Tv qa Text view
     */
    private TextView mTvQa;

    /**
     * The Handler of the splash screen
     */
    private Handler mHandler;

    /***************************************
     **                                   **
     **          Initialization           **
     **                                   **
     ***************************************/

    @Override
    protected int setLayout() {
        // Layout id consumed by BaseActivity; the view lookups in init() depend on the ids this
        // layout declares.
        return R.layout.activity_splash;
    }

    /**
     * Runs before init(), so extras are read and the delayed navigation is queued before any view
     * is looked up.
     */
    @Override
    protected void beforeInit() {

        // Get intent extras
        getIntentExtras();

        // Initialize activity theme
        setTheme(R.style.AppTheme_NoActionBar);

        // Initialize handler
        mHandler = new Handler();

        // Show splash screen delayed
        mHandler.postDelayed(new Runnable() {
            // Fires once, SPLASH_DELAY_MILLIS (3000 ms) after beforeInit; onDestroy removes it so
            // a closed splash never navigates.
            @Override
            public void run() {
                // Navigate to the correct next activity
                Log.d(LOG_TAG, "navigateToActivity");
                // Reads the stored user state at fire time, not at creation, so changes made
                // during the 3 second wait are honoured.
                navigateToActivity();
            }
        }, SPLASH_DELAY_MILLIS);
    }

    /**
     * Gets extras from last activity
     */
    private void getIntentExtras() {
        // Both keys are optional; a missing intent or bundle leaves isFromReportNotification false
        // and the GPS flag untouched.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                // Only the presence of the key matters here; its value is never read, so a false
                // value still marks the GPS notification as cancelled.
                if (intent.getExtras().containsKey("isFromGpsNotification")) {
                    SecurePreferences.getInstance().setUserCancelGpsNotification(true);
                }
                // Carried forward only to MainActivity in goToMainActivity; the other destinations
                // drop it.
                if (intent.getExtras().containsKey("isFromReportNotification")) {
                    isFromReportNotification = intent.getExtras().getBoolean("isFromReportNotification", false);
                }
            }
        }
    }

    @Override
    protected void init() {
        // Get reference view elements
        mTvVersionName = (TextView) findViewById(R.id.tvVersion);
        // The cast expects the layout to hold TextViews for these ids; any other view type throws
        // ClassCastException.
        mTvVersionCodeName = (TextView) findViewById(R.id.tvVersionCodeName);
        mTvQa = (TextView) findViewById(R.id.tvQa);
        // Needed by setSplashAnimationIfNeeded in afterInit, which would throw if this id were
        // absent.
        mGifImageView = (GifImageView) findViewById(R.id.gifImageView);
    }

    /**
     * Called after init(), so every view field used here is already assigned.
     */
    @Override
    protected void afterInit() {

        // Check if splash animation should be French
        setSplashAnimationIfNeeded();

        // Init version code
        printVersionName();
    }

    /**
     * Replaces the layout's default GIF only for the French variant; otherwise the layout drawable
     * stays.
     */
    private void setSplashAnimationIfNeeded() {
        // Checked on every launch, so the choice follows GeneralMethods at runtime, not a build
        // setting held here.
        if (GeneralMethods.isOjoliFrenchVersion()) {
            mGifImageView.setImageResource(R.drawable.splash_french);
        }
    }

    /**
     * Prints version name to the splash screen
     */
    private void printVersionName() {
        // Hide version name
        mTvVersionName.setVisibility(View.INVISIBLE);

        // Show qa tag if needed
        if (ShamirApplication.getInstance().isQaVersion()) {
            // Show QA env mark
            mTvQa.setVisibility(View.VISIBLE);
        } else {
            // Hide QA env mark
            mTvQa.setVisibility(View.GONE);
        }

        // Fixed text, so this label does not follow the package version; update it by hand with
        // each release.
        mTvVersionCodeName.setText("1.6.4.2.northwindProd");
    }

    /***************************************
     **                                   **
     **      Actions and Navigation       **
     **                                   **
     ***************************************/

    /**
     * Checks what UI should base shown and navigates to it
     */
    private void navigateToActivity() {
        // Read user state
        boolean isHasToken = SecurePreferences.getInstance().hasToken();
        // Only consulted when no token is stored; a signed-in user never returns to the tutorial.
        boolean isSeenTutorial = SecurePreferences.getInstance().hasTutorialBeenShown();
        // Order matters: the questionnaire is checked before the coupon flag, so an unfilled
        // questionnaire always wins.
        boolean isQuestionnaireFilled = SecurePreferences.getInstance().isQuestionnaireFilled();
        // Set true by both buttons in ScheduleActivity, so after that screen users go straight to
        // MainActivity.
        boolean isSignUpCouponFilled = SecurePreferences.getInstance().isSignUpCouponFilled();

        // Navigate according to the state of the user
        if (isHasToken) {
            // Token holders move questionnaire, then schedule, then main; each step is gated by
            // its own stored flag.
            if (!isQuestionnaireFilled) {
                goToQuestionnaire();
            } else if (!isSignUpCouponFilled) {
                // An unset coupon flag leads to ScheduleActivity, not SignUpCouponActivity, which
                // this method never opens.
                goToSignUpScheduleActivity();
            } else {
                goToMainActivity();
            }
        } else {
            // Without a token, the tutorial is shown until OnBoardingActivity stores the
            // tutorial-shown flag.
            if (!isSeenTutorial) {
                goToTutorial();
            } else {
                goToSignInActivity();
            }
        }
    }

    /**
     * Navigates to the slide of tutorial presentation
     */
    private void goToTutorial() {
        // Report to analytics
        MixPanelManager.getInstance().sendEvent("New Open");

        // Navigate to tutorial
        Intent intent = new Intent(SplashActivity.this, OnBoardingActivity.class);
        // NEW_TASK with finish() before startActivity here, while the other routes start first and
        // then finish.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    /**
     * Navigates to the sign in screen
     */
    private void goToSignInActivity() {
        // Navigate to sign in activity
        Intent intent = new Intent(SplashActivity.this, LaunchActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Navigate to main activity
     */
    private void goToMainActivity() {
        // Report to analytics that a user is been navigated to the main activity
        MixPanelManager.getInstance().sendEvent("Returning User");

        // Navigate to main activity
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // Forwards the flag from the launching intent; false unless the report notification set
        // it.
        intent.putExtra("isFromReportNotification", isFromReportNotification);
        startActivity(intent);
        finish();
    }

    /**
     * Navigates to the Questionnaire
     */
    private void goToQuestionnaire() {
        // Navigate to questionnaire
        Intent intent = new Intent(SplashActivity.this, QuestionnaireActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Navigate to Sign up coupon activity
     */
    private void goToSignUpCouponActivity() {
        // Navigate to sign up coupon activity
        Intent intent = new Intent(SplashActivity.this, SignUpCouponActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Navigate to Sign up schedule activity
     */
    private void goToSignUpScheduleActivity() {
        // Navigate to schedule activity
        Intent intent = new Intent(SplashActivity.this, ScheduleActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The handler is created in beforeInit, so it is expected to be non-null whenever onDestroy
     * runs.
     */
    @Override
    protected void onDestroy() {
        // Dropping all callbacks stops the pending Runnable from opening a screen after this
        // activity is gone.
        super.onDestroy();
        // Remove the pending delayed navigation
        mHandler.removeCallbacksAndMessages(null);
    }

}
