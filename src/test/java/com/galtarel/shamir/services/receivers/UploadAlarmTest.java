package com.galtarel.shamir.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.models.RealmLogModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import io.realm.Realm;

import java.time.Duration;

import server.app.AppServer;
import server.app.Await;

/** A28: the main screen of a signed-in user arms the upload alarm at the interval the server's appConfiguration set; BootReceiver re-arms it after a boot. */
@RunWith(RobolectricTestRunner.class)
public class UploadAlarmTest {

    @After
    public void serverDefaults() {
        AppServer.setAppConfiguration(30, 1); // the server replacement is shared by the tests that follow
    }

    // A28
    @Test
    public void uploadAlarmUsesServerIntervalAndIsReArmedAfterBoot() throws Exception {
        ShamirApplication app = ShamirApplication.getInstance();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the app stores the interval of the server's appConfiguration (15 minutes, a new version) from an answer
        AppServer.setAppConfiguration(15, 28);
        Await.loggedIn("a28@example.com", "secret-a28", "Al");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1)); // the device has been up an hour

        long start = SystemClock.elapsedRealtime();
        MainJobs.startMain(null); // the signed-in session starts on the main screen
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm(); // taken off: a reboot drops it
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(900_000L, alarm.getIntervalMs());
        assertEquals(start + 900_000L, alarm.getTriggerAtMs(), 1000);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));

        assertEquals(0, alarms.getScheduledAlarms().size());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        alarm = alarms.peekNextScheduledAlarm();
        assertEquals(900_000L, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("AlarmReceiver - onReceive"));
    }

    private static boolean logged(String text) {
        Realm realm = Realm.getDefaultInstance();
        try {
            for (RealmLogModel log : realm.where(RealmLogModel.class).findAll()) {
                if (text.equals(log.getLog())) {
                    return true;
                }
            }
            return false;
        } finally {
            realm.close();
        }
    }
}
