/*
 * Email entry with a type and an address, read from and written to a flat JSON object under those
 * two keys.
 */
package com.lorvivel.android.object;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAddress {
    private String type;
    private String address;

    /**
     * Absent keys leave the fields null.
     */
    public static EmailAddress fromJson(JSONObject jsonEmail) {
        EmailAddress ret = new EmailAddress();
        ret.address = jsonEmail.optString("address", null);
        ret.type = jsonEmail.optString("type", null);
        return ret;
    }

    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("type", this.type);
            ret.put("address", this.address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
