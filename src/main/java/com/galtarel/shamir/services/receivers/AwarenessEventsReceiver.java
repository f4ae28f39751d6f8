package com.galtarel.shamir.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtarel.shamir.services.services.DataCollectingService;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.constants.Constants;

/**
 * Receives the SDK's detected events; a started or finished activity event of those the app
 * subscribes to (LorvivelManager) starts DataCollectingService with the activity type, state 1
 * for started or 0 for finished, and the time received as the start time. Other events are
 * ignored.
 */
public class AwarenessEventsReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = AwarenessEventsReceiver.class.getSimpleName();

    /**
     * The activity named in the events, at the same index as its type in ACTIVITY_TYPES.
     */
    private static final String[] EVENT_ACTIVITIES = {"Walking", "Running", "Driving"};
    private static final String[] ACTIVITY_TYPES = {Constants.ActivityTypes.WALKING, Constants.ActivityTypes.RUNNING, Constants.ActivityTypes.DRIVING};

    public AwarenessEventsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra("com.lorvivel.android.EXTRA_EVENT_NAME");
        for (int i = 0; i < EVENT_ACTIVITIES.length; i++) {
            boolean started = ("userStarted" + EVENT_ACTIVITIES[i]).equals(event);
            if (started || ("userFinished" + EVENT_ACTIVITIES[i]).equals(event)) {
                Logger.Log(LOG_TAG, "onReceive " + event);
                context.startService(new Intent(context, DataCollectingService.class)
                        .putExtra(DataCollectingService.ACTIVITY, ACTIVITY_TYPES[i])
                        .putExtra(DataCollectingService.STATE, started ? 1 : 0)
                        .putExtra(DataCollectingService.START_TIME, System.currentTimeMillis()));
            }
        }
    }
}
