/*
 * Builds a JSON body that carries a code only when one is present.
 */
package com.lorvivel.command;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeRequestBody extends RequestBody{

    private String code;

    public CodeRequestBody(String code) {
        this.code = code;
    }


    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Null or empty codes are skipped, so the result is then an empty object; for example,
            // new CodeRequestBody("") serializes to {}.
            if(!TextUtils.isEmpty(code))
                json.put("code", code);
        }catch(JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

}
