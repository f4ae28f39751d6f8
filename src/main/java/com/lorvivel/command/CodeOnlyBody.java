/*
 * Wraps a single code value as a JSON body with one code key.
 */
package com.lorvivel.command;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeOnlyBody extends RequestBody{

    private String code;

    public CodeOnlyBody(String code) {
        this.code = code;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Unlike CodeRequestBody, the key is written even when the code is empty, while a null
            // code leaves it out because put removes keys for null.
            json.put("code", code);
        }catch(JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

}
