/*
 * Stores detected events in the ratatouille_events table, one row per insertEvent call, as a
 * high-priority table handler reached through a lazily created singleton. Each row combines fields
 * from the event definition (id and display name) with fields from the detected event (code,
 * confidence, node id and timestamp), plus the whole record serialized as JSON.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;

import com.lorvivel.android.object.EventRecord2;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.command.DetectedEvent;

import org.json.JSONObject;

public class RatatouilleEventTable extends BaseTableHandler {

    private static RatatouilleEventTable instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static RatatouilleEventTable getInstance() {
        if (instance == null) {
            instance = new RatatouilleEventTable();
        }
        return instance;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected String getTableName() {
        return "ratatouille_events";
    }

    /**
     * Returns the inserted row id narrowed to int; the value returned by insert on failure is
     * passed through unchanged.
     */
    public int insertEvent(Context context, EventRecord2 eventRecord2) {
        ContentValues values = new ContentValues();
        EventDefinition eventDefinition = eventRecord2.eventDefinition;
        DetectedEvent event = eventRecord2.actionEventResponse;
        // stored timestamp is in milliseconds, the event carries seconds
        values.put("timestamp", event.getTimestamp() * 1000L);
        values.put("event_definition_lorvivel_id", eventDefinition.mLorvivelId);
        values.put("event_code", event.getEventCode());
        values.put("column_display_name", eventDefinition.mDisplayName);
        values.put("confidence", Double.valueOf(event.getConfidence()));
        JSONObject bundle = eventRecord2.toJson();
        // A record whose toJson returns null gets a null bundle column rather than the text
        // "null".
        values.put("column_json_bundle", bundle != null ? bundle.toString() : null);
        values.put("node_id", event.getNodeId());
        return (int) DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }
}
