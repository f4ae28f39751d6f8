/*
 * Schedules two one-shot wall-clock alarms that both broadcast back to this receiver. Each
 * delivery marks the first Wi-Fi notification as shown and posts a notification opening Wi-Fi
 * settings while the counter is at most 2. It then increases the counter. setAlarm cancels any
 * earlier pair before scheduling, and setAlarm and cancelAlarm also enable and disable
 * BootReceiver, which AlarmReceiver toggles too.
 */
package com.galtarel.shamir.services.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;

public class WifiAlarmReceiver extends BroadcastReceiver {
    /**
     * A fixed ID, so each posted notification replaces the previous one instead of stacking.
     */
    public static final int WIFI_NOTIFICATION_ID = 893591;
    /**
     * Filled only by setAlarm on this instance; an instance created by the system to deliver a
     * broadcast has them null, which cancelAlarm handles.
     */
    private AlarmManager alarmManager;
    private PendingIntent firstAlarmIntent;
    private PendingIntent secondAlarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.Log("WifiAlarmReceiver onReceive");

        if (!SecurePreferences.getInstance().isFirstWifiNotificationHasShown()) {
            SecurePreferences.getInstance().setFirstWifiNotificationHasShown(true);
        }
        // only notify while the counter has not passed its limit
        if (SecurePreferences.getInstance().getWifiNotificationCounter() <= 2) {
            showNotification(context);
        }

        // Increased on every delivery, whether or not a notification was shown.
        SecurePreferences.getInstance().addCountToWifiNotificationCounter();

    }

    public void setAlarm(Context context) {
        // Cancelling first also disables BootReceiver, which is enabled again at the end of this
        // method.
        cancelAlarm(context);
        Logger.Log("WifiAlarmReceiver setAlarm");
        // 360_000 ms is 6 minutes and 1_440_000 ms is 24 minutes from the moment this runs.
        long firstUploadResolution = 360_000;
        long secondUploadResolution = 1_440_000;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        firstAlarmIntent = getFirstAlarmIntent(context);
        secondAlarmIntent = getSecondAlarmIntent(context);
        // RTC_WAKEUP counts against the wall clock and wakes the device, so a change to the clock
        // moves both triggers.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + firstUploadResolution, firstAlarmIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondUploadResolution, secondAlarmIntent);
        Logger.Log("WifiAlarmReceiver setAlarm end");
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private PendingIntent getFirstAlarmIntent(Context context) {
        Intent intent = new Intent(context, WifiAlarmReceiver.class);
        // Request code 0 keeps this PendingIntent distinct from the second one. With equal intents
        // and equal codes they would be the same PendingIntent, and setting the second alarm would
        // replace the first.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private PendingIntent getSecondAlarmIntent(Context context) {
        Intent intent = new Intent(context, WifiAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 1, intent, 0);
    }

    public void cancelAlarm(Context context) {
        Logger.Log("WifiAlarmReceiver cancelAlarm");
        // Without the stored fields, equivalent PendingIntents are rebuilt with the same request
        // codes and intent, and they match the scheduled alarms.
        if (alarmManager != null && firstAlarmIntent != null && secondAlarmIntent != null) {
            Logger.Log("WifiAlarmReceiver cancelAlarm CANCEL!!!");
            alarmManager.cancel(firstAlarmIntent);
            alarmManager.cancel(secondAlarmIntent);
        } else {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getFirstAlarmIntent(context));
            alarmManager.cancel(getSecondAlarmIntent(context));
        }
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    }

    /**
     * Tapping the notification opens the system Wi-Fi settings. Swiping it away sends the Wi-Fi
     * delete action to NotificationDeleteReceiver, which turns the Wi-Fi notification flag off.
     */
    private void showNotification(Context context) {

        String message = context.getString(R.string.wifi_notification_message);
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(context.getString(R.string.wifi_notification_title, context.getString(R.string.app_name)))
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setSound(defaultSoundUri)
                .setVibrate(new long[] {100,200,100,200})
                .setColor(ContextCompat.getColor(context, R.color.notification_background_color))
                .setContentIntent(pendingIntent);
        Intent deleteIntent = new Intent(context, NotificationDeleteReceiver.class);
        deleteIntent.setAction("NOTIFICATION_WIFI_DELETED_ACTION");
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, Constants.NOTIFICATION_WIFI_DELETE_ID, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setDeleteIntent(pendingDeleteIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(WIFI_NOTIFICATION_ID, notificationBuilder.build());
        Logger.Log("WifiAlarmReceiver showNotification end");
        // The analytics event is sent only after the notification has been posted.
        MixPanelManager.getInstance().sendEvent("Allow Wifi Notification Arrived");

    }
}
