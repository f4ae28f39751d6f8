/*
 * Builds the JSON body for a phone confirmation, with an optional token type and an optional code.
 */
package com.lorvivel.command;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneConfirmationData extends RequestBody{
    private String code;
    private boolean omitTokenType = false;

    public PhoneConfirmationData(String code, boolean omitTokenType) {
        this.code = code;
        this.omitTokenType = omitTokenType;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Unless omitTokenType is set, tokenType is fixed to authorization_token; for example,
            // ("1234", false) gives both keys and ("", true) gives an empty object.
            if(!omitTokenType)
                json.put("tokenType", "authorization_token");

            if(!TextUtils.isEmpty(code))
                json.put("code", code);
        }catch(JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

}
