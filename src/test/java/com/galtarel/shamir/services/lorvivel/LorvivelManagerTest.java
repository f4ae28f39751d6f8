package com.galtarel.shamir.services.lorvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Looper;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.database.DatabaseHelper;
import com.lorvivel.android.receiver.ScanRequestReceiver;
import com.lorvivel.android.utils.GcmRegistrationStore;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.Preferences;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.lorvivel.standalonesdk.util.SDKUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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

    // S1: the main screen sets up the standalone client: without the Lorvivel app, its database and no binding;
    // with the app installed, connect binds the app's service and leaving the screen unbinds it
    @Test
    public void s1ClientSetUpConnectDisconnect() throws Exception {
        Device.start();
        MainJobs.signUp("s1-client@example.com");
        assertFalse(app.getDatabasePath("lorvivel.db").exists());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LorvivelApiClient client = LorvivelManager.getInstance().getClient();
        assertTrue(app.getDatabasePath("lorvivel.db").exists());
        try (Cursor engagements = DatabaseHandler.getInstance(app).query("lorvivel_engagements", null, null, null, null, null, null, null)) {
            assertEquals(0, engagements.getCount());
        }
        assertEquals(CoreManager.getAppLabel(app), CoreManager.getInstance().getConfig().label);
        assertFalse(client.isConnecting() || client.isConnected());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        main.destroy();

        PackageInfo lorvivelApp = new PackageInfo();
        lorvivelApp.packageName = SDKUtils.getLorvivelPackage();
        shadowOf(app.getPackageManager()).installPackage(lorvivelApp);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(lorvivelApp.packageName, "com.lorvivel.android.service.LorvivelService"), new Binder());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        LorvivelApiClient bound = LorvivelManager.getInstance().getClient();
        assertTrue(bound != client && bound.isConnected() && !bound.isConnecting());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        main.destroy();
        assertFalse(bound.isConnected());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    // S1: an install whose SDK database is at version 83 keeps its stored subscriptions and
    // notification history when the client's set-up opens it at the current version
    @Test
    public void s1DatabaseFrom83KeepsStoredRows() throws Exception {
        Device.start();
        MainJobs.signUp("s1-upgrade@example.com");
        app.getDatabasePath("lorvivel.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("lorvivel.db"), null);
        new DatabaseHelper(app).onCreate(old);
        old.execSQL("DROP TABLE lorvivel_engagements");
        old.execSQL("ALTER TABLE args DROP COLUMN owner_table");
        old.execSQL("INSERT INTO subscriptions (lorvivel_id) VALUES ('s1-sub')");
        old.execSQL("INSERT INTO notifications_history_table (lorvivel_id) VALUES ('s1-note')");
        old.setVersion(83);
        old.close();
        Device.freshProcess(); // no handler an earlier test's thread opened on its own database

        Robolectric.buildActivity(MainActivity.class).setup();
        LorvivelManager.getInstance().getClient();
        try (Cursor c = DatabaseHandler.getInstance(app).query("subscriptions", null, "lorvivel_id = ?", new String[]{"s1-sub"}, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        try (Cursor c = DatabaseHandler.getInstance(app).query("notifications_history_table", null, "lorvivel_id = ?", new String[]{"s1-note"}, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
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
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, scanReceiverState()); // the SDK's receivers, disabled in the manifest

        // A20: another account on this signed-in device links the stored user, and the main screen is not left blocked
        SecurePreferences prefs = SecurePreferences.getInstance();
        String lorvivelToken = prefs.getLorvivelUserAccessToken(), lorvivelId = prefs.getLorvivelUserId();
        MainJobs.signUp("s2-second@example.com");
        prefs.setLorvivelUserAccessToken(lorvivelToken);
        prefs.setLorvivelUserId(lorvivelId);
        MainActivity second = MainJobs.startMain(new Intent()).get();
        Await.until(() -> lorvivelToken.equals(AppServer.user("s2-second@example.com").lorvivelAccessToken));
        assertFalse(((Dialog) ReflectionHelpers.getField(second, "mProgressDialog")).isShowing());
    }

    private int scanReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ScanRequestReceiver.class));
    }

    /** Signs the device in anonymously through the manager, as MainActivity does; returns the client. */
    private LorvivelApiClient signInAnonymously(Activity host) throws Exception {
        Device.start();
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
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, scanReceiverState());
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
