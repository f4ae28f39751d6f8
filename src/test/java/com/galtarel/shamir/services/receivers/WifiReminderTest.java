package com.galtarel.shamir.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** A27: Wi-Fi switched off sets two reminders (6 and 24 minutes); each alarm posts the Wi-Fi reminder; swipe-away; Wi-Fi on cancels them. */
@RunWith(RobolectricTestRunner.class)
public class WifiReminderTest {

    // A27
    @Test
    public void wifiRemindersFromAlarmsAndSwipeAway() throws Exception {
        ShamirApplication app = ShamirApplication.getInstance();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SecurePreferences prefs = SecurePreferences.getInstance();
        int counter = prefs.getWifiNotificationCounter();

        long now = System.currentTimeMillis();
        setWifi(app, WifiManager.WIFI_STATE_DISABLED);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        assertEquals(AlarmManager.RTC_WAKEUP, set.get(0).getType());
        assertEquals(360_000, set.get(0).getTriggerAtMs() - now, 1000);
        assertEquals(1_440_000, set.get(1).getTriggerAtMs() - now, 1000);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));

        alarms.fireAlarm(set.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = notifications.getNotification(WifiAlarmReceiver.WIFI_NOTIFICATION_ID);
        assertNotNull(reminder);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(reminder.contentIntent).getSavedIntent().getAction());
        assertTrue(prefs.isFirstWifiNotificationHasShown());
        assertEquals(counter + 1, prefs.getWifiNotificationCounter());

        prefs.setWifiNotificationOn(true);
        reminder.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isWifiNotificationOn());

        // the counter caps the reminders: past 2 an alarm posts nothing
        manager.cancelAll();
        while (prefs.getWifiNotificationCounter() <= 2) {
            prefs.addCountToWifiNotificationCounter();
        }
        alarms.fireAlarm(set.get(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(WifiAlarmReceiver.WIFI_NOTIFICATION_ID));

        // Wi-Fi on again cancels the reminders; the states in between change nothing
        setWifi(app, WifiManager.WIFI_STATE_DISABLED);
        setWifi(app, WifiManager.WIFI_STATE_ENABLING);
        assertEquals(2, alarms.getScheduledAlarms().size());
        setWifi(app, WifiManager.WIFI_STATE_ENABLED);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /** The platform's broadcast of a Wi-Fi state change. */
    private static void setWifi(Context app, int state) {
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
