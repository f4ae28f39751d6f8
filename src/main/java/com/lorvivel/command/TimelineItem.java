/*
 * Base timeline entry. The JSON constructor reads the common fields, insights, a per-minute
 * calorie series and, when asked, nested sub-events built through TimelineItemFactory, and toJson
 * writes the same keys back. Times travel as seconds in JSON but are held in milliseconds, so the
 * constructor multiplies by 1000 and toJson divides. recreate round-trips an item through toJson
 * and the factory to get a fresh instance of the matching subclass. equals compares items by
 * start, end and type.
 */
package com.lorvivel.command;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimelineItem {
    public long duration;
    /**
     * Boxed copy of duration set by the JSON constructor; the no-argument constructor leaves it
     * null.
     */
    public Long durationObject;
    /**
     * Milliseconds, like startTime and lastFeedbackTime, while JSON carries seconds.
     */
    public long endTime;
    public boolean hasPendingFeedback;
    public String pendingRequestId;
    public String dateInt;
    public int steps;
    public int calories;
    public String type;
    public long startTime;
    public int[] minuteByMinuteCalories;
    public ArrayList<TimelineItem> subEvents;
    public List<InsightItem> insights;
    public long lastFeedbackTime;

    /**
     * For subclasses that build an entry in code; type stays null until the subclass sets it.
     */
    public TimelineItem() {
        this.subEvents = new ArrayList<>();
        this.insights = new ArrayList<>();
        this.lastFeedbackTime = 0;
        this.hasPendingFeedback = false;
    }

    /**
     * z controls whether subEvents are parsed; nested items come from the factory's two-argument
     * create, which passes true, so nesting is parsed at every depth.
     */
    public TimelineItem(Context context, JSONObject jSONObject, boolean z) {
        int i = 0;
        this.subEvents = new ArrayList<>();
        this.insights = new ArrayList<>();
        this.lastFeedbackTime = 0;
        this.hasPendingFeedback = false;
        // A JSONException, e.g. from a missing type key, stops parsing at that point; fields read
        // so far keep their values, later ones keep defaults, and nothing is rethrown.
        try {
            this.type = jSONObject.getString("type");
            // duration is stored as read, without the seconds-to-milliseconds scaling applied to
            // the times.
            this.duration = jSONObject.optLong("duration");
            this.durationObject = this.duration;
            // e.g. startTime 1000 in JSON becomes 1000000 here.
            this.startTime = jSONObject.optLong("startTime") * 1000;
            this.endTime = jSONObject.optLong("endTime") * 1000;
            this.steps = jSONObject.optInt("steps");
            this.calories = jSONObject.optInt("calories");
            this.lastFeedbackTime = jSONObject.optLong("lastFeedbackTime") * 1000;
            this.hasPendingFeedback = jSONObject.optBoolean("hasPendigFeedback", false);
            // A missing pendingRequestId or dateInt stays null rather than becoming empty.
            this.pendingRequestId = jSONObject.optString("pendingRequestId", null);
            this.dateInt = jSONObject.optString("dateInt", null);
            JSONArray optJSONArray = jSONObject.optJSONArray("insights");
            if (!(optJSONArray == null || optJSONArray.length() == 0)) {
                for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                    InsightItem insightItem = new InsightItem(optJSONArray.getJSONObject(i2));
                    this.insights.add(insightItem);
                }
            }
            JSONObject optJSONObject = jSONObject.optJSONObject("minuteByMinute");
            if (optJSONObject != null && optJSONObject.has("calories")) {
                // getJSONArray throws if calories is present but not an array, which ends the
                // whole constructor's parsing.
                optJSONArray = optJSONObject.getJSONArray("calories");
                // An empty array skips allocation and leaves the field null.
                if (optJSONArray.length() != 0) {
                    boolean z2 = true;
                    this.minuteByMinuteCalories = new int[optJSONArray.length()];
                    for (int i3 = 0; i3 < optJSONArray.length(); i3++) {
                        // getInt throws on a non-numeric element, which stops parsing and leaves
                        // the array partly filled.
                        int i4 = optJSONArray.getInt(i3);
                        if (i4 != 0) {
                            z2 = false;
                        }
                        this.minuteByMinuteCalories[i3] = i4;
                    }
                    // An all-zero series is treated as missing
                    if (z2) {
                        this.minuteByMinuteCalories = null;
                    }
                }
            }
            if (z) {
                JSONArray optJSONArray2 = jSONObject.optJSONArray("subEvents");
                if (optJSONArray2 != null) {
                    // Stored in reverse order; toJson writes them back reversed
                    while (i < optJSONArray2.length()) {
                        TimelineItem create = TimelineItemFactory.create(context, optJSONArray2.getJSONObject(i));
                        if (create != null) {
                            // A null from the factory, e.g. for a dailySummary sub-event, is
                            // dropped.
                            this.subEvents.add(0, create);
                        }
                        i++;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("type", this.type);
            // Integer division drops sub-second milliseconds, e.g. 1500 ms is written as 1.
            jSONObject.put("startTime", this.startTime / 1000);
            jSONObject.put("endTime", this.endTime / 1000);
            jSONObject.put("duration", this.duration);
            jSONObject.put("steps", this.steps);
            jSONObject.put("calories", this.calories);
            jSONObject.put("lastFeedbackTime", this.lastFeedbackTime / 1000);
            jSONObject.put("hasPendigFeedback", this.hasPendingFeedback);
            // put with a null value removes the key, so a null pendingRequestId or dateInt is left
            // out.
            jSONObject.put("pendingRequestId", this.pendingRequestId);
            jSONObject.put("dateInt", this.dateInt);
            if (!(this.insights == null || this.insights.isEmpty())) {
                JSONArray jSONArray = new JSONArray();
                for (InsightItem insightItem : this.insights) {
                    jSONArray.put(insightItem.toJson());
                }
                jSONObject.put("insights", jSONArray);
            }
            if (!(this.minuteByMinuteCalories == null || this.minuteByMinuteCalories.length == 0)) {
                JSONArray jSONArray2 = new JSONArray();
                for (int value : this.minuteByMinuteCalories) {
                    jSONArray2.put(value);
                }
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("calories", jSONArray2);
                jSONObject.put("minuteByMinute", jSONObject2);
            }
            if (!(this.subEvents == null || this.subEvents.isEmpty())) {
                JSONArray jSONArray3 = new JSONArray();
                // Walking from the end undoes the reversal made while reading, so the JSON order
                // survives a round trip.
                for (int i = this.subEvents.size() - 1; i >= 0; i--) {
                    jSONArray3.put(this.subEvents.get(i).toJson());
                }
                jSONObject.put("subEvents", jSONArray3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * Returns null when the type is one the factory does not map; sub-events are rebuilt as new
     * objects because the factory parses them.
     */
    public TimelineItem recreate(Context context) {
        return TimelineItemFactory.create(context, toJson());
    }

    /**
     * Seconds of start and end joined with the type, e.g. start 100000 ms, end 200000 ms and type
     * place give 100200_place.
     */
    public String identityKey() {
        return String.valueOf(this.startTime / 1000) + String.valueOf(this.endTime / 1000) + "_" + this.type;
    }

    @Override
    public boolean equals(Object obj) {
        // Keys are compared ignoring case, so items of different subclasses with the same times
        // and type compare equal.
        return obj != null && (obj instanceof TimelineItem) && ((TimelineItem) obj).identityKey().equalsIgnoreCase(identityKey());
    }
}
