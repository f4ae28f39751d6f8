/*
 * Engagement that also carries a JSON description of its trigger, built from an EngagementTrigger.
 * It adds that description to the upload JSON and to a trigger column of the stored row.
 */
package com.lorvivel.command;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvivel.api.engagement.LorvivelEngagementType;
import com.lorvivel.standalonesdk.engagement.EngagementTrigger;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerEngagement extends BasicEngagement {

    public TriggerEngagement() {
        super();
        // Overrides the REGULAR type set by the parent constructor, so toContentValues writes
        // TRIGGER in the type column.
        this.type = LorvivelEngagementType.TRIGGER;
    }

    /**
     * The trigger's Lorvivel id is stored under the key "id".
     */
    public void setTrigger(EngagementTrigger trigger) {
        final JSONObject object = new JSONObject();
        try {
            object.put("type", trigger.getType());
            object.put("name", trigger.getName());
            object.put("id", trigger.getLorvivelId());
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
        triggerData = object;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // A null triggerData removes the key, so no trigger entry appears.
            json.put("trigger", triggerData);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    @Override
    public void loadFromCursor(Cursor c) {
        super.loadFromCursor(c);
        int idx = c.getColumnIndex("trigger");
        try {
            // Malformed text in the trigger column throws JSONException, which is rethrown
            // unchecked.
            triggerData = new JSONObject(c.getString(idx));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        // setTrigger must have run first, since triggerData is dereferenced here.
        cv.put("trigger", triggerData.toString());
        return cv;
    }
}
