package com.galtarel.shamir.ui.fragments.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.QuestionnaireActivity;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.galtarel.shamir.utils.DeviceUtils;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.app.AppServer;
import server.app.Await;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Before
    public void emptyStorage() {
        SecurePreferences.getInstance().clearSecureSharedPreferences(); // a process-wide singleton
    }

    // A3: log in with e-mail and password; an empty field and a wrong password are reported
    @Test
    public void logIn() {
        AppServer.ensureStarted();
        AppServer.createAccount("a3@example.com", "secret-a3", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View login = activity.getSupportFragmentManager().getFragments().get(0).getView();
        CustomEditText email = login.findViewById(R.id.cetEmail);
        CustomEditText password = login.findViewById(R.id.cetPassword);

        email.setText("a3@example.com");
        login.findViewById(R.id.tvAppBlueButton).performClick();
        assertEquals(activity.getString(R.string.err_empty_base, activity.getString(R.string.hint_password)),
                ((TextView) password.findViewById(R.id.tvErrorMessage)).getText().toString());
        assertFalse(AppServer.received("/endUsers/userLogin").toString().contains("a3@example.com"));

        password.setText("wrong");
        login.findViewById(R.id.tvAppBlueButton).performClick();
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("Diag") != null);
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Diag");
        assertEquals(activity.getString(R.string.invalid_user_credentials),
                ((TextView) error.getView().findViewById(R.id.tv_base_dialog_message)).getText().toString());
        assertNull(SecurePreferences.getInstance().getToken());

        error.dismiss();
        password.setText("secret-a3");
        login.findViewById(R.id.tvAppBlueButton).performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppServer.isLive(SecurePreferences.getInstance().getToken()));
    }

    // A30: device details, with the device's push token, reach the server after login
    @Test
    public void deviceDetailsAfterLogin() {
        AppServer.ensureStarted();
        AppServer.createAccount("a30@example.com", "secret-a30", "Al");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View login = activity.getSupportFragmentManager().getFragments().get(0).getView();
        ((CustomEditText) login.findViewById(R.id.cetEmail)).setText("a30@example.com");
        ((CustomEditText) login.findViewById(R.id.cetPassword)).setText("secret-a30");
        login.findViewById(R.id.tvAppBlueButton).performClick();
        Await.until(() -> AppServer.received("/endUsers/updateDeviceDetails").stream().anyMatch(
                body -> body.get("authToken").getAsString().equals(SecurePreferences.getInstance().getToken())));
        List<JsonObject> updates = AppServer.received("/endUsers/updateDeviceDetails");
        JsonObject device = updates.get(updates.size() - 1).getAsJsonObject("deviceDetails");
        assertEquals(DeviceUtils.getUniquePsuedoID(), device.get("deviceId").getAsString());
        assertEquals("ANDROID", device.get("osType").getAsString());
        assertEquals(DeviceUtils.getAppVersionName(), device.get("applicationVersion").getAsString());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("pushNotificationToken").getAsString());
    }

    // A7: forgot password opens an e-mail to support through the chooser
    @Test
    public void forgotPassword() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tvForgotPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Diag");
        dialog.getView().findViewById(R.id.tvAppBlueButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@company.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
