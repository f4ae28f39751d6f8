/*
 * Feedback timeline entry that may wrap a nested item under modifiedItem. The nested item is built
 * through the factory on load and serialized back only when it is present.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackItem extends TimelineItem {
    private TimelineItem modifiedItem;

    public FeedbackItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
        JSONObject optJSONObject = jSONObject.optJSONObject("modifiedItem");
        if (optJSONObject != null) {
            // The factory returns null for dailySummary or unmapped types, which leaves
            // modifiedItem null so toJson omits the key.
            this.modifiedItem = TimelineItemFactory.create(context, optJSONObject);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        if (this.modifiedItem != null) {
            try {
                json.put("modifiedItem", this.modifiedItem.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
