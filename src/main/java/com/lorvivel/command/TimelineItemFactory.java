/*
 * Maps the JSON type string to a TimelineItem subclass and builds it, passing the sub-event flag
 * through. Most types match exactly, ignoring case, but walk, bicycling and running match as
 * substrings. The checks run in order and the first match wins. A missing type, dailySummary or
 * any unlisted type yields null, which TimelineItem drops from subEvents.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONObject;

public class TimelineItemFactory {
    /**
     * Defaults to parsing sub-events.
     */
    public static TimelineItem create(Context context, JSONObject jSONObject) {
        return create(context, jSONObject, true);
    }

    public static TimelineItem create(Context context, JSONObject jSONObject, boolean z) {
        TimelineItem eventItem = null;
        String optString = jSONObject.optString("type", null);
        if (optString != null) {
            if (optString.equalsIgnoreCase("feedback")) {
                eventItem = new FeedbackItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("exercise")) {
                eventItem = new ExerciseItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("dailySummary")) {
                // dailySummary returns null, just like an unlisted type.
                eventItem = null;
            } else if (optString.equalsIgnoreCase("driving")) {
                eventItem = new DrivingItem(context, jSONObject, z);
            } else if (optString.contains("walk")) {
                eventItem = new WalkItem(context, jSONObject, z);
            } else if (optString.contains("bicycling")) {
                eventItem = new ExtendedSyncCommand(context, jSONObject, z);
            } else if (optString.contains("running")) {
                eventItem = new RunningItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("sleeping")) {
                eventItem = new SleepItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("place")) {
                eventItem = new PlaceItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("offline")) {
                eventItem = new OfflineItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("date_seperator")) {
                eventItem = new DateSeparatorItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("user_creation")) {
                eventItem = new UserCreationItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("weight")) {
                eventItem = new WeightItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("transit")) {
                eventItem = new TransitItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("public_transport")) {
                eventItem = new DrivingItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("ratatouill_event")) {
                eventItem = new EventItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("outgoing_notification")) {
                // Both notification directions share one class, and NotificationItem reads the
                // type to decide which one applies.
                eventItem = new NotificationItem(context, jSONObject, z);
            } else if (optString.equalsIgnoreCase("incoming_notification")) {
                eventItem = new NotificationItem(context, jSONObject, z);
            }
        }
        return eventItem;
    }
}
