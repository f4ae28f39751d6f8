/*
 * Holds a batch of events as a JSON array, with the start and end times it covers.
 */
package com.lorvivel.android.object;

import org.json.JSONArray;

public class EventBatch {
    public long startTime, endTime;
    public JSONArray events;

    public EventBatch(long startTime, long endTime, JSONArray events) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.events = events;
    }
}
