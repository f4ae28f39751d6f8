/*
 * Reference to a Google place by id, reference and name, mapped to and from a flat JSON object
 * under the keys googleId, reference and name.
 */
package com.lorvivel.android.object;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlace {
    public String reference;
    public String googleId;
    public String name;

    /**
     * Each missing key leaves its field null.
     */
    public static GooglePlace fromJson(JSONObject jsonGooglePlace) {
        GooglePlace ret = new GooglePlace();
        ret.googleId = jsonGooglePlace.optString("googleId", null);
        ret.reference = jsonGooglePlace.optString("reference", null);
        ret.name = jsonGooglePlace.optString("name", null);
        return ret;
    }

    /**
     * Writes the same keys fromJson reads, so a round trip keeps all three fields.
     */
    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("googleId", this.googleId);
            ret.put("reference", this.reference);
            ret.put("name", this.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }


}
