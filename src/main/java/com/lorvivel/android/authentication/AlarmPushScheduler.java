/*
 * Schedules the retry alarm used on systems older than Lollipop. Each scheduleAlarm call replaces
 * any earlier alarm with a single broadcast to PushRequestReceiver that carries the request code.
 * The delay grows with the number of attempts. cancelAlarm drops the pending alarm and restarts
 * the count.
 */
package com.lorvivel.android.authentication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmPushScheduler {

    private AlarmManager alarmManager;
    private PendingIntent pendingAlarmIntent;
    private Intent alarmIntent;
    /**
     * Counts scheduleAlarm calls since construction or the last cancelAlarm, and is used as the
     * backoff exponent.
     */
    private long attemptCount;

    public AlarmPushScheduler(Context ctx) {
        alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        attemptCount = 0;
    }

    public void scheduleAlarm(Context ctx, String requestCode) {
        ++attemptCount;

        if (pendingAlarmIntent != null) {
            alarmManager.cancel(pendingAlarmIntent);
        }

        alarmIntent = new Intent(ctx, PushRequestReceiver.class);
        alarmIntent.setAction("action.alarm.retry_push_request");
        alarmIntent.putExtra("REQUEST_CODE", requestCode);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the new request
        // code replaces the old extras.
        pendingAlarmIntent = PendingIntent.getBroadcast(ctx, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME, computeNextTriggerTime(), pendingAlarmIntent);
    }


    public void cancelAlarm() {
        attemptCount = 0;
        if (pendingAlarmIntent != null) {
            alarmManager.cancel(pendingAlarmIntent);
        }
    }


    // Exponential backoff: 3 minutes doubled for every further attempt
    private long computeNextTriggerTime() {
        final long MIN3 = 3 * 60 * 1000;
        // Attempt 1 waits 3 minutes, attempt 2 waits 6 and attempt 4 waits 24. The delay is added
        // to time since boot to match ELAPSED_REALTIME.
        return (long) Math.pow(2, attemptCount - 1) * MIN3 + SystemClock.elapsedRealtime();
    }
}
