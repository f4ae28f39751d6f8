package com.galtarel.shamir.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.OnBoardingActivity;
import com.galtarel.shamir.ui.activities.launch.QuestionnaireActivity;
import com.galtarel.shamir.ui.activities.launch.ScheduleActivity;
import com.galtarel.shamir.utils.SecurePreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's route by stored state, and the onboarding tutorial that follows a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SecurePreferences prefs;

    @Before
    @After
    public void freshInstall() {
        // SecurePreferences is a process-wide singleton that outlives each test's Application: start
        // from empty storage and leave none behind.
        prefs = SecurePreferences.getInstance();
        prefs.clearSecureSharedPreferences();
    }

    /** Starts the launcher as the device does and returns the intent it sends once its delay has passed. */
    private static Intent route() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY_MILLIS - 100));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    // A1
    @Test
    public void start() {
        assertEquals(OnBoardingActivity.class.getName(), route().getComponent().getClassName());
        prefs.setTutorialShown(true);
        assertEquals(LaunchActivity.class.getName(), route().getComponent().getClassName());
        prefs.setToken("token-a1");
        assertEquals(QuestionnaireActivity.class.getName(), route().getComponent().getClassName());
        prefs.setQuestionnaireFilled(true);
        assertEquals(ScheduleActivity.class.getName(), route().getComponent().getClassName());
        prefs.setSignUpCouponFilled(true);
        assertEquals(MainActivity.class.getName(), route().getComponent().getClassName());
    }

    // A2
    @Test
    public void onboardingTutorial() {
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, route()).setup().get();
        TextView startButton = onBoarding.findViewById(R.id.start_btn);
        for (int page = 0; page < 2; page++) {
            startButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(onBoarding).peekNextStartedActivity());
        }
        assertEquals(onBoarding.getString(R.string.start_now), startButton.getText().toString());
        startButton.performClick();
        assertEquals(LaunchActivity.class.getName(), shadowOf(onBoarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.hasTutorialBeenShown());
    }
}
