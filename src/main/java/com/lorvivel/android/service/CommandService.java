/*
 * Long-lived service that hosts the foreground notification, the geofence receiver and a local
 * binder. onCreate sets these up only when the network is available; otherwise it stops itself at
 * once and leaves binder and serviceHelper null. A start intent may carry an activate_foreground
 * boolean that turns the foreground notification on or off, and every start intent is then
 * forwarded to the ForegroundHelper. Ten seconds after creation, it starts the core services if a
 * non-empty user id is stored in Preferences.
 */
package com.lorvivel.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lorvivel.android.geofence.FenceManager;
import com.lorvivel.android.utils.ForegroundHelper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.LocalBinder;
import com.lorvivel.command.Preferences;

public class CommandService extends Service {

    protected ForegroundHelper serviceHelper;
    protected LocalBinder binder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Acts only when the extra is present. True promotes the service with notification id 23,
        // false removes the notification, and the extra is then stripped from the intent before it
        // reaches the helper.
        if (intent != null && intent.hasExtra("activate_foreground")) {
            if (intent.getBooleanExtra("activate_foreground", false)) {
                startForeground(23, createForegroundNotification());
            } else {
                stopForeground(true);
            }
            intent.removeExtra("activate_foreground");
        }

        // serviceHelper is null when onCreate found no network.
        if (serviceHelper != null)
            this.serviceHelper.onStartCommand(intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without network there is no setup and stopSelf is called, so onBind returns null and
        // onDestroy skips the helper shutdown.
        if (DeviceUtils.isNetworkAvailable(this)) {
            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LORVIVEL, this.getClass().getSimpleName(), "onCreate()", null);
            binder = new LocalBinder(this);
            serviceHelper = new ForegroundHelper(this);
            // Uses the same id 23 as onStartCommand, so both paths show or replace the same
            // notification.
            if (Preferences.getInstance(this).isForegroundEnabled()) {
                this.startForeground(23, createForegroundNotification());
            }
            FenceManager.getInstance().init(getApplicationContext());
            FenceManager.getInstance().registerReceiver();
            // The Handler is bound to the main looper, since onCreate runs there. After 10000 ms
            // it starts the core services only if a non-empty user id is saved.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(Preferences.getInstance(getApplicationContext()).getUserId())) {
                        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LORVIVEL, getClass().getSimpleName(), "onCreate()", "Checking keep alive from Acme services onCreate");
                        CoreManager.getInstance().startServices(getApplicationContext());
                    }
                }
            }, 10000);
        } else {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (this.serviceHelper != null)
            this.serviceHelper.shutdown();

        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LORVIVEL, this.getClass().getSimpleName(), "onDestroy()", null);
        super.onDestroy();
    }

    /**
     * Builds an ongoing, minimum-priority notification that cannot be swiped away; tapping it
     * relaunches the app's launcher activity in a fresh, cleared task.
     */
    private Notification createForegroundNotification() {
        String packageName = getPackageName();
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.ic_foreground_app);
        builder.setGroupSummary(false);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setGroup("foreground_service");

        builder.setShowWhen(false);
        builder.setContentIntent(pendingIntent);

        // The label resource is a format string that gets the app name as its argument.
        String title = String.format(getString(R.string.foreground_notification_label), getString(R.string.app_name));
        // From API 24 the title becomes the summary of an inbox-style notification with the action
        // label as its only line; older versions set a plain title and text instead.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.setSummaryText(title);
            style.addLine(getString(R.string.foreground_notification_action_label));
            builder.setStyle(style);
        } else {
            builder.setContentTitle(title);
            builder.setContentText(getString(R.string.foreground_notification_action_label));
        }
        Notification notification = builder.build();
        return notification;
    }
}
