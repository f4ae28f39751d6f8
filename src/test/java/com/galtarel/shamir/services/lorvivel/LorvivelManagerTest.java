package com.galtarel.shamir.services.lorvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.utils.GcmRegistrationStore;
import com.lorvivel.command.Preferences;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.app.AppServer;
import server.app.AppUser;
import server.app.Await;
import server.sdk.Device;
import server.sdk.SdkServer;
import server.sdk.SdkState;

/** The SDK's sign-in jobs through the app's LorvivelManager, against the SDK server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LorvivelManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // S1: client set-up (its database answers), connect and disconnect without the Lorvivel app installed
    @Test
    public void s1ClientSetUpConnectDisconnect() {
        Device.start();
        LorvivelManager.getInstance().initLorvivelConnection(app);
        LorvivelApiClient client = LorvivelManager.getInstance().getClient();
        assertEquals(app.getString(R.string.lorvivel_app_uid), client.getAppUid());
        assertNotNull(DatabaseHandler.getInstance(app).query2("lorvivel_engagements", null, null, null, null, null, null, null));
        assertFalse(client.isConnecting());
        LorvivelManager.getInstance().disconnect();
        assertFalse(client.isConnected());
    }

    // S2: silent user, push-token request, token push, state AuthenticatedAnonymously;
    // A20: the app then links that user at /endUsers/SetLorvivelUserDetails;
    // A25 (SDK part): the token push reaches the SDK through the app's messaging service, unshown
    @Test
    public void s2AnonymousAuthenticationA20LinkUser() throws Exception {
        Device.start();
        MainJobs.signUp("s2-anonymous@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        AppUser appUser = AppServer.user("s2-anonymous@example.com");
        Device.until(() -> SecurePreferences.getInstance().isLorvivelUserDetailsSent());

        SdkState.User user = SdkServer.state().user(appUser.lorvivelUserId);
        assertNotNull(user);
        LorvivelApiClient client = LorvivelManager.getInstance().getClient();
        assertEquals(AuthenticationState.AuthenticatedAnonymously, client.getAnonymousAuthenticationState());
        assertEquals(user, SdkServer.state().userOfToken(appUser.lorvivelAccessToken));
        assertEquals(client.getAppUid(), SdkServer.state().token(appUser.lorvivelAccessToken).appUid);
        // the SDK token came in the token push
        assertEquals(user, SdkServer.state().userOfToken(Preferences.getInstance(app).getAccessToken()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** Signs the device in anonymously through the manager, as MainActivity does; returns the client. */
    private LorvivelApiClient signInAnonymously(Activity host) throws Exception {
        Device.start();
        FirebaseApp.initializeApp(app, FirebaseOptions.fromResource(app));
        LorvivelManager.getInstance().initLorvivelConnection(app);
        LorvivelApiClient client = LorvivelManager.getInstance().getClient();
        LorvivelManager.getInstance().anonymousAuthenticationFlow(host, null);
        Await.until(() -> client.getUserAccessToken() != null);
        return client;
    }

    // S4: forget me revokes the app's token at the server, logs the SDK out and resets its state
    @Test
    public void s4ForgetMe() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LorvivelApiClient client = signInAnonymously(host);
        String appToken = client.getUserAccessToken();
        assertNotNull(SdkServer.state().token(appToken));

        LorvivelManager.getInstance().forgetMe(host);
        Await.until(() -> SdkServer.state().token(appToken) == null && !client.isLoggedIn());
        assertNull(client.getUserAccessToken());
        assertNull(Preferences.getInstance(app).getStringValue(client.getAppUid()));
    }

    // S11: a new push token registered through the client reaches the server (register_device)
    @Test
    public void s11PushTokenRegistration() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LorvivelApiClient client = signInAnonymously(host);
        SdkState.User user = SdkServer.state().userOfToken(client.getUserAccessToken());
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String token = FirebaseInstanceId.getInstance().getToken();

        client.registerFirebaseToken(host, token);
        Device.until(() -> token.equals(GcmRegistrationStore.getRegistrationId(app)));
        assertEquals(token, user.pushToken);
    }
}
