package com.galtarel.shamir.services.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.facebook.appevents.AppEventsLogger;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.ui.activities.SplashActivity;
import com.galtarel.shamir.utils.SecurePreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** A33: an app event (the first open, from the launcher) reaches Mixpanel and the Facebook app-events logger. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    // A33
    @Test
    public void firstOpenEventReachesMixpanelAndFacebook() throws Exception {
        SecurePreferences.getInstance().clearToken();
        SecurePreferences.getInstance().setTutorialShown(false);
        SecurePreferences.getInstance().setEmail("a33@example.com");
        int facebookBefore = AppEventsLogger.getLoggedEvents().size();

        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Pair<String, Bundle> facebook = AppEventsLogger.getLoggedEvents().get(facebookBefore);
        assertEquals("New Open", facebook.first);
        JSONObject mixpanel = waitForMixpanelEvent("New Open");
        assertEquals("a33@example.com", mixpanel.getJSONObject("properties").getString("Email"));
    }

    /** Mixpanel's worker thread queues tracked events in its "mixpanel" database before sending them. */
    private static JSONObject waitForMixpanelEvent(String name) throws Exception {
        File file = ShamirApplication.getInstance().getDatabasePath("mixpanel");
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            if (file.exists()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try (Cursor rows = db.rawQuery("SELECT data FROM events", null)) {
                    while (rows.moveToNext()) {
                        JSONObject event = new JSONObject(rows.getString(0));
                        if (name.equals(event.getString("event"))) {
                            return event;
                        }
                    }
                } catch (RuntimeException tableNotYetMade) {
                    // the worker makes the table on its first write
                } finally {
                    db.close();
                }
            }
            Thread.sleep(50);
        }
        fail("no Mixpanel event " + name);
        return null;
    }
}
