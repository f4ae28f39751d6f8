/*
 * Timeline entry that adds an event definition id, read from and written back to the same JSON key
 * on top of the base fields.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class EventItem extends TimelineItem {
    public String eventDefinitionId;

    public EventItem() {
        this.type = "ratatouill_event";
    }

    public EventItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
        // optString gives an empty string when the key is missing, so a round trip writes an empty
        // id rather than dropping the key.
        this.eventDefinitionId = jSONObject.optString("eventDefinitionId");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("eventDefinitionId", this.eventDefinitionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
