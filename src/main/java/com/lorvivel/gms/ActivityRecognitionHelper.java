package com.lorvivel.gms;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.command.ActivityItem;

/**
 * Reads the activity recognition result that Play services delivers to
 * ActivityRecognitionIntentService.
 */
public class ActivityRecognitionHelper {

    private final Context context;
    private final ActivityRecognitionCallbacks callbacks;

    public ActivityRecognitionHelper(Context context, ActivityRecognitionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * The most probable activity, stamped with the result's time (else now) and carrying the other
     * probable activities; null when the intent holds no result.
     */
    public ActivityItem extractActivity(Intent intent) {
        if (intent == null || !ActivityRecognitionResult.hasResult(intent)) {
            return null;
        }
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        DetectedActivity mostProbable = result.getMostProbableActivity();
        ActivityItem item = ActivityItem.createRecord(context, mostProbable.getType(), mostProbable.getConfidence());
        if (result.getTime() > 0) {
            item.startTime = result.getTime();
        }
        item.addProbableActivities(result.getProbableActivities());
        return item;
    }

    public boolean isStill(int activityType) {
        return activityType == DetectedActivity.STILL;
    }
}
