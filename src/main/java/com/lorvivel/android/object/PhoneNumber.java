/*
 * Phone entry with its raw and normalized number, a type and a primary flag, mapped to and from
 * the JSON keys phone, normalized_phone, type and primary.
 */
package com.lorvivel.android.object;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumber {
    public String phone;
    public String type;
    public boolean primary;
    public String normalizedPhone;

    /**
     * Missing string keys leave null, and a missing primary reads as false.
     */
    public static PhoneNumber fromJson(JSONObject jsonPhone) {
        PhoneNumber ret = new PhoneNumber();
        ret.phone = jsonPhone.optString("phone", null);
        ret.type = jsonPhone.optString("type", null);
        ret.normalizedPhone = jsonPhone.optString("normalized_phone", null);
        ret.primary = jsonPhone.optBoolean("primary", false);
        return ret;
    }

    /**
     * Writes the same keys fromJson reads, so a round trip keeps all four fields.
     */
    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("type", this.type);
            ret.put("phone", this.phone);
            ret.put("normalized_phone", this.normalizedPhone);
            ret.put("primary", this.primary);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
