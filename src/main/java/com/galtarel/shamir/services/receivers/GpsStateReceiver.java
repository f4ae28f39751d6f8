/*
 * Watches location provider changes, but only for a logged-in user who has not dismissed the GPS
 * reminder. When GPS turns off, a second check is handed to GeneralMethods.customHandler with
 * 5000. If GPS is still off then, a reminder is posted only on the fifth or tenth day after
 * registration and reported to Mixpanel. Turning GPS on removes the reminder by its fixed ID.
 * Swiping the reminder away sends a broadcast to NotificationDeleteReceiver, which records the
 * dismissal that this receiver checks first.
 */
package com.galtarel.shamir.services.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.ui.activities.SplashActivity;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.helpers.DateHelper;

import java.util.Date;

public class GpsStateReceiver extends BroadcastReceiver {
    /**
     * One ID serves both notify and cancel, so a new reminder replaces an earlier one and enabling
     * GPS removes whichever is showing.
     */
    private static final int GPS_NOTIFICATION_ID = 172345;

    @Override
    public void onReceive(final Context context, Intent intent) {

        String action = intent.getAction();
        // matches needs the whole action to fit the pattern, so any other broadcast delivered here
        // is ignored.
        if (action.matches("android.location.PROVIDERS_CHANGED")) {
            boolean isGpsEnable = GeneralMethods.isGPSEnable(context);
            boolean isUserCancelNotification = SecurePreferences.getInstance().isUserCancelGpsNotification();
            boolean isUserLogin = SecurePreferences.getInstance().hasToken();
            // Both gates are read on every provider change. Once the user has dismissed the
            // reminder, nothing more runs here, including the cancel branch.
            if (!isUserCancelNotification && isUserLogin) {
                if (!isGpsEnable) {
                    // re-check after a short delay before notifying
                    GeneralMethods.customHandler(new Runnable() {
                        @Override
                        public void run() {
                            // GPS is read again inside the callback because it may have been
                            // turned back on in the meantime; only if it is still off is the day
                            // count checked.
                            boolean enable = GeneralMethods.isGPSEnable(context);
                            if (!enable) {
                                Date todayDate = new Date();
                                Date registrationDate = DateHelper.getDateFromLong(SecurePreferences.getInstance().getRegistrationDate());
                                int daysCount = DateHelper.getDaysBetweenTwoDates(todayDate, registrationDate);
                                // Only an exact count of 5 or 10 posts a reminder. A user
                                // registered 5 days ago gets the five-day text, while on day 6 or
                                // 11 nothing is shown, so each message can only arrive on a
                                // provider change during that day.
                                if (daysCount == 5) {
                                    showNotification(context,
                                            context.getString(R.string.gps_new_notification_title),
                                            context.getString(R.string.gps_notification_five_days_message));
                                    MixPanelManager.getInstance().sendEvent("GPS day 5 notification Arrived");
                                } else if (daysCount == 10) {
                                    showNotification(context,
                                            context.getString(R.string.gps_new_notification_title),
                                            context.getString(R.string.gps_notification_ten_days_message));
                                    MixPanelManager.getInstance().sendEvent("GPS day 10 notification Arrived");

                                }
                            }
                        }
                    }, 5000);

                } else {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(GPS_NOTIFICATION_ID);
                }

            }
        }
    }

    private void showNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, SplashActivity.class);
        // CLEAR_TOP brings an existing SplashActivity forward by clearing what sits above it
        // instead of stacking a new one; the extra marks the launch as coming from this reminder.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isFromGpsNotification", true);
        // FLAG_ONE_SHOT allows this PendingIntent to be sent once only.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setSound(defaultSoundUri)
                .setVibrate(new long[] {100,200,100,200})
                .setColor(ContextCompat.getColor(context, R.color.notification_background_color))
                .setContentIntent(pendingIntent);
        Intent deleteIntent = new Intent(context, NotificationDeleteReceiver.class);
        deleteIntent.setAction("NOTIFICATION_GPS_DELETED_ACTION");
        // FLAG_CANCEL_CURRENT drops any earlier delete PendingIntent with this request code, so
        // the attached one is always newly built.
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, Constants.NOTIFICATION_GPS_DELETE_ID, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setDeleteIntent(pendingDeleteIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(GPS_NOTIFICATION_ID, notificationBuilder.build());

    }
}
