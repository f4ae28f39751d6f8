/*
 * Holds a place's semantic name, semantic type and nearby text read from JSON. toJson writes the
 * same three keys, and toString shows the type plus any nearby text.
 */
package com.lorvivel.resources.situation;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubPlace {
    // constants
    private static String getSemanticNameString() {
        return "semanticName";
    }

    private static String getSemanticTypeString() {
        return "semanticType";
    }

    private static String getNearbyString() {
        return "nearby";
    }

    // fields
    private String semanticName;
    private String semanticType;
    private String nearby;

    /**
     * Never returns null. A missing key gives "" rather than null, while a null json leaves all
     * three fields null.
     */
    public static SubPlace fromJson(JSONObject json) {
        SubPlace subPlace = new SubPlace();
        if (null != json) {
            try {
                final JSONObject jsonObject = new JSONObject(json.toString());
                subPlace.semanticName = jsonObject.optString(getSemanticNameString());
                subPlace.semanticType = jsonObject.optString(getSemanticTypeString());
                subPlace.nearby = jsonObject.optString(getNearbyString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subPlace;
    }

    /**
     * Null fields, possible only after fromJson(null), leave their keys out because put with a
     * null value removes the key.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(getSemanticNameString(), semanticName);
            json.put(getSemanticTypeString(), semanticType);
            json.put(getNearbyString(), nearby);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getSemanticName() {
        return semanticName;
    }

    public String getSemanticType() {
        return semanticType;
    }

    public String getNearby() {
        return nearby;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getSemanticType());
        if (!TextUtils.isEmpty(nearby)) {
            sb.append("     ").append(getNearbyString()).append(": " + getNearby());
        }
        return sb.toString();
    }
}
