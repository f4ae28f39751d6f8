/*
 * Turns incoming FCM messages into local notifications. A message with a notification payload
 * shows its body in a generic notification. A message with only data is first offered to the
 * Lorvivel SDK; if the SDK does not claim it, the data map is either answered with an IS_LIVE
 * request or shown as a report notification. Both display paths post under REPORT_NOTIFICATION_ID
 * and log the same Mixpanel event. The only state they share is that id, so each new report
 * replaces the one already in the shade.
 */
package com.galtarel.shamir.services.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvivel.standalonesdk.events.LorvivelEvent;
import com.lorvivel.standalonesdk.events.LorvivelEventCallBack;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.IsLiveResponse;
import com.galtarel.shamir.ui.activities.SplashActivity;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;

import java.util.Map;

/**
 * Receives FCM pushes and turns them into local notifications; data pushes claimed by the Lorvivel
 * SDK are left to that SDK.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * One fixed id for both display paths, so a later report replaces the earlier one instead of
     * stacking a second entry.
     */
    public static final int REPORT_NOTIFICATION_ID = 100;
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Logs only the sender, never the payload.
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload takes priority: when present, the data map is not inspected
            // at all, even if the message also carries data.
            showNotification(remoteMessage.getNotification().getBody());
        } else {
            // Check if message contains a data payload; pushes handled by the Lorvivel sdk are not shown here.
            if (remoteMessage.getData() != null &&
                    !LorvivelPushCommandFactory.getInstance().isLorvivelPush(getApplicationContext(), remoteMessage.getData(),
                            new LorvivelEventCallBack() {
                                // An event pushed from the SDK's server is broadcast as the SDK
                                // broadcasts a detected one, to AwarenessEventsReceiver.
                                @Override
                                public void lorvivelEventDetected(LorvivelEvent event) {
                                    if (event != null) {
                                        event.toString();
                                        // setPackage limits the broadcast to receivers inside this
                                        // app's own package, and the extra carries only the event
                                        // name.
                                        sendBroadcast(new Intent("com.lorvivel.android.ACTION_LORVIVEL_EVENT").setPackage(getPackageName())
                                                .putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", event.getEventName()));
                                    }
                                }
                            })) {
                // Reached only when the data push is not a Lorvivel push, so Lorvivel commands never
                // show up as report notifications.
                showNotification(remoteMessage.getData());
            }
        }
    }

    private void generateNotification(Context context, String message) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        String title = context.getString(R.string.app_name);

        // if app label is defined, take title from it,
        // otherwise take R.string.app_name as above
        int stringId = context.getApplicationInfo().labelRes;
        if (stringId > 0)
            title = context.getString(stringId);

        builder.setContentTitle(title + " detected event")
                .setContentText(message)
                .setSmallIcon(R.mipmap.rudy_ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(), context.getApplicationInfo().icon))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Handles a data payload: an IS_LIVE ping is answered with a request,
     * otherwise a notification with the received message is shown.
     */
    private void showNotification(Map<String, String> data) {
        // A null map produces no notification, no request and no analytics event.
        if (data != null) {
            // Only the exact, case-sensitive type "IS_LIVE" triggers the liveness request; that
            // branch never shows a notification.
            if (data.get("type") != null && data.get("type").equals("IS_LIVE")) {
                RequestsManager.getInstance().isLive(new OnRequestManagerResponseListener<IsLiveResponse>() {
                    @Override
                    public void onRequestSucceed(IsLiveResponse result) {
                        Logger.Log("");

                    }

                    @Override
                    public void onRequestFailed(String errorMessage) {
                        Logger.Log("");

                    }

                    @Override
                    public void onInvalidToken() {
                        Logger.Log("");

                    }
                });
            } else {
                // Falls back from "message" to "mp_message". For example, the data
                // {"mp_message":"Hi"} shows "Hi", while a map with neither key returns before
                // anything is posted or logged.
                String message = data.get("message");
                if (message == null) {
                    message = data.get("mp_message");
                }

                if (message == null) {
                    return;
                }

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification);
                notificationBuilder.setContentTitle(getString(R.string.app_name));
                notificationBuilder.setContentText(GeneralMethods.nullCheck(message));
                notificationBuilder.setAutoCancel(true);
                // High priority together with the sound and vibration below makes the report alert
                // the user, unlike the plainer notification-payload path.
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                notificationBuilder.setSound(defaultSoundUri);
                // Uses the Android vibration pattern format of alternating off and on durations in
                // ms: wait 150, vibrate 300, pause 150, vibrate 300.
                notificationBuilder.setVibrate(new long[]{150, 300, 150, 300});
                notificationBuilder.setColor(ContextCompat.getColor(this, R.color.notification_background_color));
                Intent intent = new Intent(this, SplashActivity.class);
                // The extra marks this launch of SplashActivity as coming from a report
                // notification; the notification-payload path sets no such extra.
                intent.putExtra("isFromReportNotification", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ONE_SHOT lets this PendingIntent fire only once, and the request code is
                // the fixed 0 also used by the other display path.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT);
                notificationBuilder.setContentIntent(pendingIntent);
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(REPORT_NOTIFICATION_ID, notificationBuilder.build());
                // Logged only after notify, so a data push with no message text produces no event.
                MixPanelManager.getInstance().sendEvent("Report ready notification arrived");
            }
        }
    }

    /**
     * Shows the notification-payload body under the fixed title "FCM Message". Tapping it opens
     * SplashActivity without the report extra.
     */
    private void showNotification(String messageBody) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(ContextCompat.getColor(this, R.color.notification_background_color))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(REPORT_NOTIFICATION_ID, notificationBuilder.build());
        MixPanelManager.getInstance().sendEvent("Report ready notification arrived");
    }
}
