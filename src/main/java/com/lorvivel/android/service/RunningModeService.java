package com.lorvivel.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lorvivel.android.database.RunningModeTable;
import com.lorvivel.standalonesdk.R;

/**
 * Running mode, for users who run: while it is on an ongoing notification shows, and each start
 * and stop is recorded in the running mode table.
 */
public class RunningModeService extends Service {

    private static final int NOTIFICATION_ID = 24;

    public static void setRunningModeNotification(Context context, boolean enabled) {
        Intent intent = new Intent(context.getApplicationContext(), RunningModeService.class);
        if (enabled) {
            context.getApplicationContext().startService(intent);
        } else {
            context.getApplicationContext().stopService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RunningModeTable.getInstance().recordMode(getApplicationContext(), System.currentTimeMillis(), true);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setSmallIcon(R.drawable.lorvivel_sdk_notification_status_icon)
                .setOngoing(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        RunningModeTable.getInstance().recordMode(getApplicationContext(), System.currentTimeMillis(), false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
