package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galtarel.shamir.ui.activities.SplashActivity;
import com.lorvivel.command.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.sdk.Device;

/** S12: startLorvivelForeground runs the SDK's command service in the foreground with its notification, and back. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    /** Leaves no signed-in SDK singletons to the tests that follow. */
    @After
    public void tearDown() {
        Device.freshProcess();
    }

    // S12
    @Test
    public void foregroundModeAndItsNotification() {
        SignedIn session = new SignedIn();
        NotificationManager nm = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
        session.client.startLorvivelForeground(true);
        Device.until(() -> shadowOf(nm).getNotification(23) != null);
        Notification notification = shadowOf(nm).getNotification(23);
        assertTrue(Preferences.getInstance(session.app).isLorvivelAsForeground());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        session.client.startLorvivelForeground(false);
        Device.until(() -> shadowOf(nm).getNotification(23) == null);
        assertNull(shadowOf(nm).getNotification(23));
        assertTrue(!Preferences.getInstance(session.app).isLorvivelAsForeground());
    }
}
