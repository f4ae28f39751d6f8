package com.galtarel.shamir.services.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.activities.SplashActivity;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.app.AppServer;
import server.app.AppUser;
import server.app.Await;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    /** The launcher as the device starts it, past its delay: the intent it routes to. */
    private static Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DELAY_MILLIS));
        return shadowOf(splash).getNextStartedActivity();
    }

    // A29: main's parallel calls get 708 on an expired token; each is refreshed and replayed, and main
    // shows its data with the user signed in; once the user's sessions end, main logs out
    @Test
    public void refreshOn708AndLogoutOnInvalidToken() throws Exception {
        AppUser user = Await.loggedIn("a29@example.com", "secret-a29", "Dee");
        SecurePreferences.getInstance().setQuestionnaireFilled(true);
        SecurePreferences.getInstance().setSignUpCouponFilled(true);
        String expired = SecurePreferences.getInstance().getToken();
        AppServer.expireToken(expired);

        Intent route = launch();
        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        MainActivity main = MainJobs.startMain(route).get();
        assertEquals(user.userCode, RealmHelper.getInstance().getPersonalCode(main.getRealm()));
        assertNull(shadowOf(main).peekNextStartedActivity());
        String fresh = SecurePreferences.getInstance().getToken();
        assertNotEquals(expired, fresh);
        assertTrue(AppServer.isLive(fresh));

        AppServer.endSessions(user);
        MainActivity second = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        Await.until(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(LaunchActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertNull(SecurePreferences.getInstance().getToken());
        assertFalse(AppServer.isLive(fresh));
    }
}
