/*
 * Shared wake-up logic. isSuspiciousSleepTime decides whether a movement or activity should count,
 * using the hour of day and a persisted last wake-up time. handleWakeUp then stores the activity,
 * emits a wake-up event, requests a sync and updates the tracker's activity channel. Every step is
 * logged through logState, tagged with the runtime subclass name.
 */
package com.lorvivel.android.object.wakeup;

import android.content.Context;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.database.DeviceEventTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.TimeUtils;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.command.ActivityItem;
import com.lorvivel.command.DetectedEvent;
import com.lorvivel.command.Preferences;

import java.util.ArrayList;
import java.util.Calendar;

public class WakeupBase
{
    /**
     * Log labels only; wakeup also serves as the prefix of every message built by logState.
     */
    public enum StateValues
    {
        wakeup,notReceivedWakeupToday,receivedWakeupAlready,generateWakeup,screenWasTurnedOn,inSuspiciousSleepTime_NoARForLast1Hour,inSuspiciousSleepTime_Between4am12pm,startHighAlertMode,finishHighAlertMode,initWakeUpTimeToLoginTime;
    }

    protected void handleWakeUp(Context context, ActivityItem event)
    {
        logState(context, Logger.Category.DEFAULT, StateValues.generateWakeup, "onWakeUpDetected()");

        DeviceEventTableHandler.getInstance().saveActivity(context, event);

        reportWakeUp(context);

        DataSyncUtils.syncWithServerIfNecessary(context, true, false, Consts.SyncSource.WakeUp);

        ArrayList<ActivityItem> eventsOutput = new ArrayList<ActivityItem>();
        eventsOutput.add(event);
        Tracker.getInstance(context).updateActivityChannelData(eventsOutput);
    }

    protected void reportWakeUp(Context context)
    {
        DetectedEvent response = new DetectedEvent();

        response.setType("userWokeUp");

        // The timestamp is in whole seconds, not milliseconds.
        response.setTimestamp(System.currentTimeMillis() / 1000);

        String eventCode = "E0033";

        response.setEventCode(eventCode);

        Tracker.getInstance(context).onEventReceived(response, true, false);
    }

    protected ActivityItem createAccelerometerEvent(Context context)
    {
        // Uses the same type and value arguments as the step-based event in WakeupRecorder,
        // differing only in the label.
        return new ActivityItem(context, 5, 100, "accelerometer");
    }

    protected long getLastWakeUpTime(Context context)
    {
        long lastWokeUpRecorded = -1;

        // -1 means no wake-up has been recorded. In that case a login earlier today is stored as
        // the day's wake-up, so the window check treats that day as already woken.
        if(Preferences.getInstance(context).getLastWokeUpRecorded() == -1)
        {
            long time = Preferences.getInstance(context).getLoginTime();

            // With no login time, -1 is returned without touching preferences. A login on an
            // earlier day leaves the stored value at -1, which is then returned.
            if(time == -1)
            {
                return lastWokeUpRecorded;
            }

            boolean isToday = TimeUtils.isToday(time);

            if(isToday)
            {
                logState(context, Logger.Category.DEFAULT, StateValues.initWakeUpTimeToLoginTime, "getLastTimeWokeUpRecorded()");

                Preferences.getInstance(context).setLastWokeUpRecorded(time);
            }
        }

        lastWokeUpRecorded = Preferences.getInstance(context).getLastWokeUpRecorded();

        return lastWokeUpRecorded;
    }

    protected boolean isSuspiciousSleepTime(Context context)
    {
        boolean result = false;

        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(System.currentTimeMillis());

        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);

        // Between 4 am and 12 pm
        if ((hourOfDay >= 4) && (hourOfDay < 12))
        {
            logState(context, Logger.Category.DEFAULT, StateValues.inSuspiciousSleepTime_Between4am12pm, "inSuspiciousSleepTime()");

            long lastWakeUpTime = getLastWakeUpTime(context);

            // Example: at 09:00 with a last wake-up yesterday, or none (<= 0), the result is true.
            // At 13:00 the window test fails and false is returned without reading preferences.
            if (lastWakeUpTime <= 0 || !TimeUtils.isToday(lastWakeUpTime))
            {
                result = true;
            }

            logState(context, Logger.Category.DEFAULT, result ? StateValues.notReceivedWakeupToday : StateValues.receivedWakeupAlready,
                    "inSuspiciousSleepTime()");
        }

        return result;
    }

    protected void logState(Context context, Logger.Category category, StateValues state, String methodName)
    {
        // Produces "wakeup : <state>"; getClass() gives the runtime subclass, so calls from
        // SensorWakeupDetector log under that name.
        StringBuilder logMessage = new StringBuilder(StateValues.wakeup.name()).append(" : ").append(state);
        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG,
                category, Logger.Type.WAKEUP, getClass().getSimpleName(), methodName, logMessage.toString());
    }
}
