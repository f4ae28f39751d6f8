/*
 * Lazily created shared entry point that turns recognized activities or a step count into wake-ups
 * through the base window check.
 */
package com.lorvivel.android.object.wakeup;

import android.content.Context;

import com.lorvivel.command.ActivityItem;

public class WakeupRecorder extends WakeupBase
{
    private static WakeupRecorder instance;

    public static WakeupRecorder getInstance()
    {
        if(instance == null)
        {
            instance = new WakeupRecorder();
        }

        return instance;
    }

    public void recordActivity(Context context, ActivityItem event)
    {
        // Activity types 2, 5 and 4 count as a wake-up while inside the suspicious sleep window
        if((event.activityType == 2 || event.activityType == 5 || event.activityType == 4) &&
                this.isSuspiciousSleepTime(context))
        {
            this.handleWakeUp(context, event);
        }
    }

    public void recordWakeup(Context context, int stepCount)
    {
        // The count must exceed 10, so 10 steps do nothing and 11 qualify. Because of the &&
        // order, the window check, with its logging and preference seeding, runs only after the
        // count passes.
        if(stepCount > 10 && isSuspiciousSleepTime(context))
        {
            this.handleWakeUp(context, new ActivityItem(context, 5, 100, "first_10_steps_of_the_day"));
        }
    }
}
