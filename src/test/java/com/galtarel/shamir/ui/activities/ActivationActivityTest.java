package com.galtarel.shamir.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.ui.customWidgets.AppSpinner;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivel.dashboard.activity.AppAuthenticationLightActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.app.AppServer;
import server.app.AppUser;
import server.sdk.Device;
import server.sdk.PublicData;
import server.sdk.SdkServer;
import server.sdk.SdkState;

/** A19: activating a sensor-based item with a phone number, through the SDK's phone sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    // A19: ActivationActivity -> SDK phone sign-in -> /endUsers/SetLorvivelUserDetails -> push token
    // and event subscriptions -> Realm -> success dialog -> RESULT_OK
    @Test
    public void a19ActivateWithPhoneNumber() throws Exception {
        Device.start();
        MainJobs.signUp("a19-activation@example.com");
        Application app = RuntimeEnvironment.getApplication();
        LorvivelManager.getInstance().initLorvivelConnection(app);
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class,
                new Intent(app, ActivationActivity.class).putExtra("type", "UV")).setup().get();
        ((AppSpinner) activation.findViewById(R.id.spinnerCountryCode)).setText("+1");
        ((CustomEditText) activation.findViewById(R.id.cetPhone)).setText("5550000419");
        activation.findViewById(R.id.tvAppBlueButton).performClick();
        AppAuthenticationLightActivityTest.signIn("+15550000419", false);
        Device.until(() -> activation.getSupportFragmentManager().findFragmentByTag("dialog") != null);

        SdkState.User user = SdkServer.state().userByPhone("+15550000419");
        AppUser appUser = AppServer.user("a19-activation@example.com");
        assertEquals(user.lorvivelId, appUser.lorvivelUserId);
        assertEquals("+15550000419", appUser.lorvivelPhoneNumber);
        assertEquals(user, SdkServer.state().userOfToken(appUser.lorvivelAccessToken));
        Device.until(() -> FirebaseInstanceId.getInstance().getToken().equals(user.pushToken)
                && PublicData.get().subscriptions(user, LorvivelManager.getInstance().getClient().getAppUid()).size() == 7);
        DialogFragment done = (DialogFragment) activation.getSupportFragmentManager().findFragmentByTag("dialog");
        done.getView().findViewById(R.id.tvAppBlueButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
    }
}
