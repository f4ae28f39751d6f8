package com.galtarel.shamir.ui.fragments.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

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

import java.util.List;

import server.app.AppServer;
import server.app.Await;

/** A5 (Facebook) and A6 (Google): the sign-in screen's result signs the user up (/endUsers/userSignup), or logs in an existing one. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private static final String FB_PROFILE = "{\"id\":\"fb-a5\",\"email\":\"a5@example.com\",\"name\":\"Ann Five\"}";

    // A5
    @Test
    public void facebookSignUpThenLoginOfExistingAccount() throws Exception {
        AppServer.ensureStarted();
        Intent next = signIn(SignUpFragment.class, R.id.cbFacebook, new Intent().putExtra(LoginManager.EXTRA_PROFILE, FB_PROFILE));
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        JsonObject signUp = last("/endUsers/userSignup");
        assertEquals("FB", signUp.get("signupType").getAsString());
        assertEquals("a5@example.com", signUp.getAsJsonObject("registrationDetails").get("email").getAsString());
        assertEquals("fb-a5", signUp.getAsJsonObject("registrationDetails").get("password").getAsString());

        // the account now exists: sign-up is refused and the same user is logged in
        AppServer.user("a5@example.com").onBoarded = true;
        int logins = AppServer.received("/endUsers/userLogin").size();
        next = signIn(LoginFragment.class, R.id.cbFacebook, new Intent().putExtra(LoginManager.EXTRA_PROFILE, FB_PROFILE));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(logins + 1, AppServer.received("/endUsers/userLogin").size());
        assertEquals("a5@example.com", last("/endUsers/userLogin").get("email").getAsString());
    }

    // A6
    @Test
    public void googleSignUp() throws Exception {
        AppServer.ensureStarted();
        Intent next = signIn(SignUpFragment.class, R.id.cbGoogle, new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g-a6")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "a6@example.com").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Al Six"));
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Al Six", next.getStringExtra("userName"));
        JsonObject signUp = last("/endUsers/userSignup");
        assertEquals("GOOGLE", signUp.get("signupType").getAsString());
        assertEquals("g-a6", signUp.getAsJsonObject("registrationDetails").get("password").getAsString());
        assertEquals("a6@example.com", AppServer.user("a6@example.com").email);
    }

    /** Clicks the button on the launch screen's tab, returns the user's result from the sign-in screen, and waits for the next screen. */
    private static Intent signIn(Class<? extends Fragment> tab, int button, Intent result) throws Exception {
        SecurePreferences.getInstance().clearToken();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                fragment.getView().findViewById(button).performClick();
            }
        }
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] signInScreen = {null};
        Await.until(() -> (signInScreen[0] = shadow.getNextStartedActivityForResult()) != null);
        shadow.receiveResult(signInScreen[0].intent, Activity.RESULT_OK, result);
        Intent[] next = {null};
        // the first screen started after the result that is not the sign-in screen itself
        Await.until(() -> (next[0] = shadow.getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    private static JsonObject last(String path) {
        List<JsonObject> bodies = AppServer.received(path);
        return bodies.get(bodies.size() - 1);
    }
}
