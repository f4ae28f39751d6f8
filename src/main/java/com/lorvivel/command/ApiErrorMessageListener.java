/*
 * Turns an error response body into a one-line message, taken from the first entry of its "errors"
 * array, for ResponseErrorListener to report.
 */
package com.lorvivel.command;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorMessageListener extends ResponseErrorListener {

    public ApiErrorMessageListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    protected String parseErrorMessage(String data) {
        String message = null;
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject json = new JSONObject(data);
                if(json != null){
                    JSONArray array = json.optJSONArray("errors");
                    if(array != null && array.length() > 0){
                        JSONObject error = array.getJSONObject(0);
                        // A missing key reads as an empty string and trim drops the stray space,
                        // so {"fieldName":"email","message":"is taken"} gives "email is taken",
                        // and a lone message gives just that message.
                        message = error.optString("fieldName") + " " + error.optString("message");
                        message = message.trim();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null when data is empty, has no errors, or is not valid JSON.
        return message;
    }

}
