package com.galtarel.shamir.ui.fragments.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.facebook.login.LoginManager;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.QuestionnaireActivity;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import server.app.AppServer;
import server.app.Await;

/** A5 (Facebook) and A6 (Google): the sign-in screen's result signs the user up (/endUsers/userSignup), or logs in an existing one. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private static final String FB_PROFILE = "{\"id\":\"fb-a5\",\"email\":\"a5@example.com\",\"name\":\"Ann Five\",\"birthday\":\"04/17/1990\"}";

    // A5: after a Facebook error the screen takes the next tap; Facebook's month-first birthday is sent as that date
    @Test
    public void facebookSignUpThenLoginOfExistingAccount() throws Exception {
        AppServer.ensureStarted();
        LaunchActivity launch = launch();
        tap(launch, SignUpFragment.class, R.id.cbFacebook, new Intent().putExtra(LoginManager.EXTRA_ERROR, "Login failed"));
        assertFalse(blocked());
        tap(launch, SignUpFragment.class, R.id.cbFacebook, new Intent().putExtra(LoginManager.EXTRA_PROFILE, FB_PROFILE));
        Intent next = next(launch);
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        JsonObject signUp = last("/endUsers/userSignup");
        assertEquals("FB", signUp.get("signupType").getAsString());
        assertEquals("a5@example.com", signUp.getAsJsonObject("registrationDetails").get("email").getAsString());
        assertEquals("fb-a5", signUp.getAsJsonObject("registrationDetails").get("password").getAsString());
        assertEquals(LocalDate.of(1990, 4, 17).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                signUp.getAsJsonObject("registrationDetails").get("userDateOfBirth").getAsLong());

        // the account now exists: sign-up is refused and the same user is logged in
        AppServer.user("a5@example.com").onBoarded = true;
        int logins = AppServer.received("/endUsers/userLogin").size();
        launch = launch();
        tap(launch, LoginFragment.class, R.id.cbFacebook, new Intent().putExtra(LoginManager.EXTRA_PROFILE, FB_PROFILE));
        next = next(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(logins + 1, AppServer.received("/endUsers/userLogin").size());
        assertEquals("a5@example.com", last("/endUsers/userLogin").get("email").getAsString());
    }

    // A6: a sign-in that returns no account leaves the screen unblocked for the next tap
    @Test
    public void googleSignUp() throws Exception {
        AppServer.ensureStarted();
        LaunchActivity launch = launch();
        tap(launch, SignUpFragment.class, R.id.cbGoogle, new Intent());
        assertFalse(blocked());
        tap(launch, SignUpFragment.class, R.id.cbGoogle, new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g-a6")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "a6@example.com").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Al Six"));
        Intent next = next(launch);
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Al Six", next.getStringExtra("userName"));
        JsonObject signUp = last("/endUsers/userSignup");
        assertEquals("GOOGLE", signUp.get("signupType").getAsString());
        assertEquals("g-a6", signUp.getAsJsonObject("registrationDetails").get("password").getAsString());
        assertEquals("a6@example.com", AppServer.user("a6@example.com").email);
    }

    private static LaunchActivity launch() {
        SecurePreferences.getInstance().clearToken();
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /** Taps the (enabled) button on the launch screen's tab and returns the user's result from the sign-in screen. */
    private static void tap(LaunchActivity activity, Class<? extends Fragment> tab, int button, Intent result) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                shadowOf((View) fragment.getView().findViewById(button)).checkedPerformClick();
            }
        }
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] signInScreen = {null};
        Await.until(() -> (signInScreen[0] = shadow.getNextStartedActivityForResult()) != null);
        shadow.receiveResult(signInScreen[0].intent, Activity.RESULT_OK, result);
    }

    /** Waits for the first screen started after the result that is not the sign-in screen itself. */
    private static Intent next(LaunchActivity activity) {
        Intent[] next = {null};
        Await.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** True while a dialog that can't be cancelled (the "Signing up..." progress) is showing. */
    private static boolean blocked() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !shadowOf(dialog).isCancelable()) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject last(String path) {
        List<JsonObject> bodies = AppServer.received(path);
        return bodies.get(bodies.size() - 1);
    }
}
