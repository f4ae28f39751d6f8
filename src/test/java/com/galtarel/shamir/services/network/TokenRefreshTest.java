package com.galtarel.shamir.services.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.QuestionnaireActivity;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.app.AppServer;
import server.app.AppUser;
import server.app.Await;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    // A29: an expired token (708) is refreshed and the request replayed; a token that can't be refreshed logs out
    @Test
    public void refreshOn708AndLogoutOnInvalidToken() {
        AppUser user = Await.loggedIn("a29@example.com", "secret-a29", "Dee");
        String expired = SecurePreferences.getInstance().getToken();
        AppServer.expireToken(expired);

        QuestionnaireActivity first = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        TextView welcome = first.findViewById(R.id.tvWelcomeText);
        Await.until(() -> welcome.getText().toString().equals(first.getString(R.string.welcome_place_holder, "Dee")));
        String fresh = SecurePreferences.getInstance().getToken();
        assertNotEquals(expired, fresh);
        assertTrue(AppServer.isLive(fresh));

        AppServer.endSessions(user);
        QuestionnaireActivity second = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        Await.until(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(LaunchActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertNull(SecurePreferences.getInstance().getToken());
        assertFalse(AppServer.isLive(fresh));
    }
}
