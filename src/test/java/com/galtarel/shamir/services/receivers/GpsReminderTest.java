package com.galtarel.shamir.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.activities.SplashActivity;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** A26: GPS switched off on day 5 / day 10 after registration posts a reminder; swiping it away stops them. */
@RunWith(RobolectricTestRunner.class)
public class GpsReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    // A26
    @Test
    public void gpsOffReminderOnDayFiveAndTenAndSwipeAway() throws Exception {
        SecurePreferences prefs = SecurePreferences.getInstance();
        prefs.setToken("gps-token");
        prefs.setUserCancelGpsNotification(false);

        Notification day5 = gpsOffOnDay(5);
        assertEquals(app.getString(R.string.gps_notification_five_days_message),
                day5.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(day5.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromGpsNotification", false));

        assertNull(gpsOffOnDay(6));
        assertEquals(app.getString(R.string.gps_notification_ten_days_message),
                gpsOffOnDay(10).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // GPS back on clears the reminder; swiping a reminder away stops the next ones
        setGps(true);
        assertNull(notifications.getNotification(172345));
        Notification reminder = gpsOffOnDay(10);
        reminder.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.isUserCancelGpsNotification());
        assertNull(gpsOffOnDay(10));
    }

    private Notification gpsOffOnDay(int day) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        SecurePreferences.getInstance().setRegistrationDate(
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(day)));
        setGps(true);
        setGps(false); // the platform broadcasts android.location.PROVIDERS_CHANGED
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return notifications.getNotification(172345);
    }

    private void setGps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
