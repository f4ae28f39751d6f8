/*
 * Single detected event with its name, three timestamps and a status, serialized into a flat JSON
 * object whose keys repeat the field names. Extends JsonConvertible and supplies its toJson. The
 * constructor stores values exactly as given.
 */
package com.lorvivel.android.object;

import com.lorvivel.command.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord extends JsonConvertible {

    public String eventName;
    public long eventTimestamp;
    public long eventDetectionTimestamp;
    public long eventReceivedTimestamp;
    public int status;


    public EventRecord(String eventName, long eventTimestamp, long eventDetectionTimestamp, long eventReceivedTimestamp, int status) {
        this.eventTimestamp = eventTimestamp;
        this.eventName = eventName;
        this.eventDetectionTimestamp = eventDetectionTimestamp;
        this.eventReceivedTimestamp = eventReceivedTimestamp;
        this.status = status;
    }

    /**
     * Timestamps are written as plain numbers with no unit conversion, unlike LocationFix and
     * Node2, which divide milliseconds by 1000.
     */
    @Override
    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventName", eventName);
            ret.put("eventTimestamp", eventTimestamp);
            ret.put("eventDetectionTimestamp", eventDetectionTimestamp);
            ret.put("eventReceivedTimestamp", eventReceivedTimestamp);
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }


}
