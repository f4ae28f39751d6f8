/*
 * Carries a phone number and an optional identifying token, and converts them both ways with JSON.
 * toJson writes only non-empty values, and fromJson rebuilds an instance from such an object.
 */
package com.lorvivel.command;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneIdentity extends RequestBody {
    private String phone;
    private String identifyingToken;

    public PhoneIdentity(String phone) {
        this.phone = phone;
    }

    /**
     * Note the order: the token comes first, then the phone.
     */
    public PhoneIdentity(String identifyingToken, String phone) {
        this.identifyingToken = identifyingToken;
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdentifyingToken() {
        return identifyingToken;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Empty or null values are left out, so a phone-only identity serializes to just the
            // phone key.
            if(!TextUtils.isEmpty(phone))
                json.put("phone", phone);

            if(!TextUtils.isEmpty(identifyingToken))
                json.put("identifyingToken", identifyingToken);
        }catch(JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

    public static PhoneIdentity fromJson(JSONObject json) {
        // Null input gives null rather than an empty identity.
        if(json == null) {
            return null;
        }

        PhoneIdentity phoneNode = null;

        // The token constructor is chosen whenever the key is present, even if its value is empty;
        // a missing phone then becomes an empty string through optString.
        if(json.has("identifyingToken")) {
            phoneNode = new PhoneIdentity(json.optString("identifyingToken"), json.optString("phone"));
        } else {
            phoneNode = new PhoneIdentity(json.optString("phone"));
        }

        return phoneNode;
    }
}
