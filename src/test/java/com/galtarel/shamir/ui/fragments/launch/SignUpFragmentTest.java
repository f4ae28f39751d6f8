package com.galtarel.shamir.ui.fragments.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.WebViewActivity;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.QuestionnaireActivity;
import com.galtarel.shamir.ui.activities.launch.SignUpWithEmailActivity;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.app.AppServer;
import server.app.AppUser;
import server.app.Await;

@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {

    @Before
    public void emptyStorage() {
        SecurePreferences.getInstance().clearSecureSharedPreferences(); // a process-wide singleton
    }

    private static Fragment signUpFragment(LaunchActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SignUpFragment) return f;
        }
        throw new AssertionError("no sign-up page");
    }

    // A4: sign up with e-mail -> /endUsers/userSignup type EMAIL -> questionnaire
    @Test
    public void signUpWithEmail() {
        AppServer.ensureStarted();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        signUpFragment(launch).getView().findViewById(R.id.tvAppBlueButton).performClick();
        Intent intent = shadowOf(launch).getNextStartedActivity();
        SignUpWithEmailActivity activity = Robolectric.buildActivity(SignUpWithEmailActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.etFullName)).setText("Bea Four");
        ((EditText) activity.findViewById(R.id.etEmail)).setText("a4@example.com");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("secret-a4");
        activity.findViewById(R.id.tvAppBlueButton).performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Bea Four", next.getStringExtra("userName"));
        AppUser user = AppServer.user("a4@example.com");
        assertEquals("EMAIL", user.signupType);
        assertEquals("Bea Four", user.name);
        assertEquals("secret-a4", user.password);
        // A30: then the device details with the device's push token
        Await.until(() -> user.deviceDetails.has("pushNotificationToken"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.deviceDetails.get("pushNotificationToken").getAsString());
    }

    // A8: the terms of use and privacy policy links open WebViewActivity on the asset pages
    @Test
    public void termsAndPrivacyPages() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextView links = signUpFragment(launch).getView().findViewById(R.id.tvTermsAndPrivacy);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class);
        String[] pages = {"terms_of_use_June_20_2016_.html", "privacy_policy.html"};
        int[] titles = {R.string.terms_of_use, R.string.privacy_policy};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            Intent intent = shadowOf(launch).getNextStartedActivity();
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + pages[i], url);
            assertTrue(page.getAssets().open(pages[i]).read() > 0);
            assertEquals(launch.getString(titles[i]), page.getSupportActionBar().getTitle().toString());
        }
    }
}
