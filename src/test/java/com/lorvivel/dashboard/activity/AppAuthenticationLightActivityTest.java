package com.lorvivel.dashboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.ui.interfaces.ILorvivelCallback;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.standalonesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.app.Await;
import server.sdk.Device;
import server.sdk.SdkServer;
import server.sdk.SdkState;

/** S3: the SDK's phone sign-in screens, against the SDK server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AppAuthenticationLightActivityTest {

    /**
     * Opens the sign-in screen the SDK started and goes through it as a user: approves the app's
     * permissions, then types the SMS code the server sent to the phone (a wrong one first, when
     * asked, which must be refused).
     */
    public static void signIn(String phone, boolean wrongCodeFirst) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null); // after forget me
        AppAuthenticationLightActivity auth = Robolectric.buildActivity(AppAuthenticationLightActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View approve = auth.findViewById(R.id.approve_layout);
        Await.until(approve::hasOnClickListeners);
        approve.performClick();
        Device.until(() -> auth.findViewById(R.id.phone_verification_code) != null);
        String code = SdkServer.state().lastSmsCode(phone);
        EditText codeInput = auth.findViewById(R.id.phone_verification_code);
        View submit = auth.findViewById(R.id.phone_verification_fragment_phone_details_approve_btn);
        if (wrongCodeFirst) {
            codeInput.setText((code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
            submit.performClick();
            TextInputLayout codeLayout = auth.findViewById(R.id.phone_verification_layout);
            Device.until(() -> codeLayout.getError() != null && codeLayout.getError().length() > 0);
        }
        codeInput.setText(code);
        submit.performClick();
        Device.until(() -> auth.isFinishing());
    }

    // S3: phone number (the app's), permissions, SMS code, then AuthenticateCallback.onSuccess
    @Test
    public void s3PhoneAuthenticationScreens() throws Exception {
        Device.start();
        Application app = RuntimeEnvironment.getApplication();
        LorvivelManager.getInstance().initLorvivelConnection(app);
        String phone = "+15550000301";
        AuthenticateData[] result = {null};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LorvivelManager.getInstance().authenticateWithLorvivel(host, phone, new ILorvivelCallback() {
            @Override public void onSuccess(AuthenticateData data) { result[0] = data; }
            @Override public void onError(int code) { fail("error " + code); }
        });
        signIn(phone, true);
        Await.until(() -> result[0] != null);

        SdkState.User user = SdkServer.state().userByPhone(phone);
        assertEquals(user.lorvivelId, result[0].getLorvivelUserId());
        SdkState.Token token = SdkServer.state().token(result[0].getAccessToken());
        assertEquals(user, token.user);
        assertEquals(SdkServer.state().application(token.appUid).permissionNames(), token.permissions);
        assertTrue(LorvivelManager.getInstance().getClient().isLoggedIn());
        // The app token goes only to the app it was issued for, not to every installed app.
        Intent success = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.hasExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA")
                    && "com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL".equals(sent.getAction())) {
                success = sent;
            }
        }
        assertNotNull(success);
        assertEquals(app.getPackageName(), success.getPackage());
    }
}
