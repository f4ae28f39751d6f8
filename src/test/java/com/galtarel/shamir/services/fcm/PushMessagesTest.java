package com.galtarel.shamir.services.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.activities.ReportActivity;
import com.galtarel.shamir.ui.activities.SplashActivity;
import com.galtarel.shamir.utils.SecurePreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.PushChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import server.app.AppServer;
import server.app.Await;

/** A25: a report-ready push opens splash, main, then the report; an IS_LIVE push calls /endUsers/isLive. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    // A25
    @Test
    public void reportReadyPushOpensReportAndIsLivePushCallsServer() throws Exception {
        Await.loggedIn("a25@example.com", "a25-pass", "A25");
        SecurePreferences prefs = SecurePreferences.getInstance();
        prefs.setQuestionnaireFilled(true);
        prefs.setSignUpCouponFilled(true);
        ShamirApplication app = ShamirApplication.getInstance();
        String pushToken = FirebaseInstanceId.getInstance().getToken();

        assertTrue(PushChannel.send(pushToken, Collections.singletonMap("message", "Your report is ready")));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MyFirebaseMessagingService.REPORT_NOTIFICATION_ID);
        notification.contentIntent.send();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        final Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final Intent[] report = new Intent[1];
        Await.until(() -> (report[0] = shadowOf(mainActivity).getNextStartedActivity()) != null
                && ReportActivity.class.getName().equals(report[0].getComponent().getClassName()));

        int pings = AppServer.received("/endUsers/isLive").size();
        assertTrue(PushChannel.send(pushToken, Collections.singletonMap("type", "IS_LIVE")));
        Await.until(() -> AppServer.received("/endUsers/isLive").size() > pings);
        assertEquals(prefs.getToken(), AppServer.received("/endUsers/isLive").get(pings).get("authToken").getAsString());
    }
}
