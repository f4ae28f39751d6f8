/*
 * Schedules an inexact repeating alarm whose interval comes from SecurePreferences. Its broadcasts
 * come back to this receiver, where each delivery only writes a log entry through RealmHelper.
 * setAlarm and cancelAlarm also enable and disable BootReceiver, a component that
 * WifiAlarmReceiver enables and disables as well. Each method opens the default Realm for its log
 * writes and closes it before returning.
 */
package com.galtarel.shamir.services.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import io.realm.Realm;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * Set only by setAlarm on this same instance; an instance the system creates to deliver a
     * broadcast starts with both null, and cancelAlarm handles that case.
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Realm myRealm = Realm.getDefaultInstance();
        RealmHelper.getInstance().saveRealmLog(myRealm, "AlarmReceiver - onReceive");
        myRealm.close();
    }

    public void setAlarm(Context context) {
        Realm myRealm = Realm.getDefaultInstance();
        RealmHelper.getInstance().saveRealmLog(myRealm, "AlarmReceiver - setAlarm");
        // Treated as milliseconds, since it is added to elapsedRealtime and also passed as the
        // repeat interval: 900000 gives a first alarm about 15 minutes from now, then roughly
        // every 15 minutes.
        long uploadResolution = SecurePreferences.getInstance().getUploadResolution();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = getAlarmIntent(context);
        // With ELAPSED_REALTIME_WAKEUP the trigger counts from boot, so the first alarm is set one
        // interval from now.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + uploadResolution, uploadResolution, alarmIntent);
        RealmHelper.getInstance().saveRealmLog(myRealm, "AlarmReceiver - setAlarm, uploadResolution - " + uploadResolution);
        // Closed only after the last log write, which needs the instance open.
        myRealm.close();
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 and an intent aimed at this class make each call return a PendingIntent
        // equal to the scheduled one, which is how cancelAlarm still matches it without the stored
        // fields.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public void cancelAlarm(Context context) {
        Realm myRealm = Realm.getDefaultInstance();
        RealmHelper.getInstance().saveRealmLog(myRealm, "AlarmReceiver - cancelAlarm");
        if (alarmManager != null && alarmIntent != null) {
            RealmHelper.getInstance().saveRealmLog(myRealm, "AlarmReceiver - cancelAlarm  alarmManager.cancel(alarmIntent);");
            alarmManager.cancel(alarmIntent);
        } else {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getAlarmIntent(context));
        }
        myRealm.close();
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    }
}
