package com.galtarel.shamir.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import server.app.AppServer;
import server.app.Await;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    // A24: log out from main's menu -> /endUsers/logout, state cleared, upload alarm cancelled -> launch screen
    @Test
    public void logOut() {
        Await.loggedIn("a24@example.com", "secret-a24", "Eve");
        String token = SecurePreferences.getInstance().getToken();
        SecurePreferences.getInstance().setQuestionnaireFilled(true);
        SecurePreferences.getInstance().setSignUpCouponFilled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size()); // A28: the upload alarm

        shadowOf(main).clickMenuItem(R.id.logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> !AppServer.isLive(token));

        assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(SecurePreferences.getInstance().getToken());
        assertTrue(SecurePreferences.getInstance().hasTutorialBeenShown());
        assertFalse(SecurePreferences.getInstance().isQuestionnaireFilled());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
