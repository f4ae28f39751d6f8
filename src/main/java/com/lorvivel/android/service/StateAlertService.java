/*
 * Posts or cancels a notification for a state alert, on the IntentService worker thread. The
 * state-alert preference gates the work and is cleared before anything else, so only one intent is
 * handled each time the preference is enabled. The alert kind in the extras picks the title, text
 * and notification id. A remove extra cancels that id instead of posting, and tapping a posted
 * notification opens TransparentPermissionActivity with the original extras.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.command.Preferences;
import com.lorvivel.dashboard.activity.TransparentPermissionActivity;
import com.lorvivel.standalonesdk.R;

public class StateAlertService extends IntentService {
    public StateAlertService(String name) {
        super(name);
    }

    public StateAlertService() {
        super(StateAlertService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && Preferences.getInstance(this).isStateAlertEnabled()) {
            // Cleared first, so later intents are ignored until the flag is set again, even if
            // this one fails below.
            Preferences.getInstance(this).setStateAlertEnabled(false);

            final String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
            // A missing alert extra reads as None, which can cancel a notification but never post
            // one.
            final int alertId = intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.None.ordinal());

            String title, content;
            int notificationId;
            if (alertId == Consts.LorvivelStateAlert.Permission.ordinal()) {
                content = getResources().getString(R.string.permissions_notification_content, appName);
                title = getString(R.string.permissions_notification_title);
                // Permission alerts carry a string in the info extra, and its hashCode is the id,
                // so a repeat for the same string replaces the earlier notification.
                notificationId = intent.getStringExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO").hashCode();
            } else {
                // Sensor alerts carry an int there, used both as the notification id and as the
                // key for getSensorName; it is -1 when absent.
                notificationId = intent.getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1);
                content = getString(R.string.sensors_notification_content,
                        appName, SensorsManager.getInstance().getSensorName(notificationId));
                title = getString(R.string.sensors_notification_title);
            }

            // Cancelling only works if the intent has the same alert kind and info value that
            // produced the posted id.
            if (intent.getBooleanExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT_REMOVE_NOTIFICATION", false)) {
                NotificationManagerCompat.from(this).cancel(notificationId);
            } else if (alertId != Consts.LorvivelStateAlert.None.ordinal()) {
                Intent notificationIntent = new Intent(this, TransparentPermissionActivity.class);
                notificationIntent.putExtras(intent);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The time-based request code keeps each PendingIntent distinct, so
                // FLAG_UPDATE_CURRENT cannot overwrite the extras behind an older notification.
                PendingIntent pendingIntent = PendingIntent
                        .getActivity(this, (int) System.currentTimeMillis(), notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                // The platform alert icon is the fallback small icon, and auto-cancel removes the
                // notification when it is tapped.
                builder.setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(DeviceUtils.useSdkNotificationIcon(this) ? R.drawable.lorvivel_sdk_notification_status_icon : android.R.drawable.ic_dialog_alert)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon))
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(content));

                // Build the notification
                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, notification);
            }
        }
    }
}
