/*
 * Label model that converts to and from JSON with camelCase keys, compares by lorvivelId and picks
 * the highest-priority entry from a list. All parsing goes through fromJsonString, so fromJson
 * turns its object into text and reparses it. toString prints the JSON form. Parsing fills missing
 * values with defaults rather than leaving them null, unless the text itself fails to parse.
 */
package com.lorvivel.android.object;

import android.text.TextUtils;

import com.lorvivel.command.BaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Label attached to a node; equality and hash use only lorvivelId.
 */
public class Label extends BaseEntity {
    public String value;
    public String displayName;
    public int priority;
    public String lorvivelId;
    public String type;
    public String imageUrl;
    public String imageThumbUrl;

    /**
     * Falls back to the base class form if building the JSON string throws.
     */
    @Override
    public String toString() {
        String result;
        try {
            result = toJson().toString();
        } catch (Exception e) {
            result = super.toString();
        }
        return result;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("value", value);
            ret.put("displayName", displayName);
            ret.put("priority", priority);
            ret.put("lorvivelId", lorvivelId);
            ret.put("type", type);
            ret.put("imageUrl", imageUrl);
            ret.put("imageThumbUrl", imageThumbUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Goes through text so both entry points share one set of defaults.
     */
    public static Label fromJson(JSONObject jsonLabel) {
        return fromJsonString(jsonLabel.toString());


    }

    /**
     * Defaults: value and displayName become "" when absent or JSON null, priority 0, lorvivelId
     * and both image URLs "" via optString, and type "location". If the string is not valid JSON,
     * the label comes back with null fields and priority 0.
     */
    public static Label fromJsonString(String jsonLabel)
    {
        Label ret = new Label();
        try {
            JSONObject jsonLabelObject = new JSONObject(jsonLabel);
            ret.value = optStringOrEmpty(jsonLabelObject, "value");
            ret.displayName = optStringOrEmpty(jsonLabelObject, "displayName");
            ret.priority = jsonLabelObject.optInt("priority");
            ret.lorvivelId = jsonLabelObject.optString("lorvivelId");
            ret.type = jsonLabelObject.optString("type", "location");
            ret.imageUrl = jsonLabelObject.optString("imageUrl");
            ret.imageThumbUrl = jsonLabelObject.optString("imageThumbUrl");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Checks isNull first, so an explicit JSON null also yields "", not only a missing key.
     */
    private static String optStringOrEmpty(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /**
     * Uses only lorvivelId, to match equals; a null id hashes to 31 (31 * 1 + 0).
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((lorvivelId == null) ? 0 : lorvivelId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-Label argument is left to the base class comparison.
        if (obj == null || !(obj instanceof Label)) {
            return super.equals(obj);
        }
        Label rhs = (Label) obj;
        // TextUtils.equals treats two null ids as equal and compares case-sensitively.
        return TextUtils.equals(this.lorvivelId, rhs.lorvivelId);
    }

    /**
     * Sorts a copy by descending priority and returns its first element, leaving the caller's list
     * order untouched; null or empty input gives null. Example: priorities 1, 5, 3 return the
     * label with 5. Collections.sort is stable, so labels with equal priority keep their input
     * order and the earliest one wins.
     */
    public static Label highestPriority(List<Label> labels) {
        if (labels == null || labels.isEmpty()) return null;
        List<Label> sorted = new ArrayList<Label>();
        sorted.addAll(labels);
        Collections.sort(sorted, new Comparator<Label>() {
            public int compareByPriority(Label label1, Label label2)
            {
                return label2.priority - label1.priority;
            }
            @Override
            public int compare(Label label1, Label label2)
            {
                return compareByPriority(label1, label2);
            }
        });
        return sorted.get(0);
    }

}
