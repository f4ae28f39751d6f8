// Stand-in for Play services' ActivityRecognitionResult (com.google.android.gms.location): the
// activities the user is likely doing at a time, most probable first, as carried in the Intent
// sent to an activity-updates PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityRecognitionResult {

    private static final String EXTRA_TYPES = "com.google.android.gms.location.ACTIVITY_TYPES";
    private static final String EXTRA_CONFIDENCES = "com.google.android.gms.location.ACTIVITY_CONFIDENCES";
    private static final String EXTRA_TIME = "com.google.android.gms.location.ACTIVITY_TIME";

    private final List<DetectedActivity> probableActivities;
    private final long time;

    /** The activities (at least one) in order of probability, and the time in epoch ms. */
    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time) {
        if (probableActivities == null || probableActivities.isEmpty()) {
            throw new IllegalArgumentException("At least one activity is required");
        }
        this.probableActivities = Collections.unmodifiableList(new ArrayList<>(probableActivities));
        this.time = time;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPES);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
        int[] confidences = intent.getIntArrayExtra(EXTRA_CONFIDENCES);
        List<DetectedActivity> activities = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            activities.add(new DetectedActivity(types[i], confidences[i]));
        }
        return new ActivityRecognitionResult(activities, intent.getLongExtra(EXTRA_TIME, 0L));
    }

    /** Writes this result into the Intent, as extractResult reads it. */
    void writeTo(Intent intent) {
        int[] types = new int[probableActivities.size()];
        int[] confidences = new int[probableActivities.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = probableActivities.get(i).getType();
            confidences[i] = probableActivities.get(i).getConfidence();
        }
        intent.putExtra(EXTRA_TYPES, types).putExtra(EXTRA_CONFIDENCES, confidences).putExtra(EXTRA_TIME, time);
    }

    public DetectedActivity getMostProbableActivity() {
        return probableActivities.get(0);
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    public long getTime() {
        return time;
    }
}
