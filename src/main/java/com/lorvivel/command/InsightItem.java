/*
 * Text message with a numeric id attached to a timeline entry. Missing keys read as an empty
 * string and zero, and toJson writes both keys back.
 */
package com.lorvivel.command;

import org.json.JSONException;
import org.json.JSONObject;

public class InsightItem {
    public int messageId;
    public String text;

    public InsightItem(JSONObject jSONObject) {
        this.text = jSONObject.optString("text");
        this.messageId = jSONObject.optInt("messageId");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("text", this.text);
        jSONObject.put("messageId", this.messageId);
        return jSONObject;
    }
}
