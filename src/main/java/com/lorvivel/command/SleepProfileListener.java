/*
 * Parses a sleep profile response into SleepProfileData and reports it when its status is 200, 201
 * or 204.
 */
package com.lorvivel.command;

import com.lorvivel.resources.insights.SleepProfileData;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepProfileListener extends BaseListener {

    public SleepProfileListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        try {
            SleepProfileData data = SleepProfileData.fromJson(new JSONObject(o.toString()));
            if (isSuccessStatus(data.getStatusCode())) {
                notifySuccess(data);
            } else {
                notifyError("Error fetching sleep profile");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON and a failing status end in the same message, so callers cannot tell
            // them apart.
            notifyError("Error fetching sleep profile");
        }
    }

}
