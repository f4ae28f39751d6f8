/*
 * Parses a daily summary response into DailySummaryData and reports it when its status is 200, 201
 * or 204.
 */
package com.lorvivel.command;

import com.lorvivel.resources.insights.DailySummaryData;

import org.json.JSONException;
import org.json.JSONObject;

public class DailySummaryListener extends BaseListener {

    public DailySummaryListener(LoginResultListener resultListener, Object tag) {
        super(resultListener, tag);
    }

    @Override
    public void onResponse(Object o) {
        try {
            DailySummaryData data = DailySummaryData.fromJson(new JSONObject(o.toString()));
            if (isSuccessStatus(data.getStatusCode())) {
                notifySuccess(data);
            } else {
                notifyError("Error fetching daily summary");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON and a failing status end in the same message, so callers cannot tell
            // them apart.
            notifyError("Error fetching daily summary");
        }
    }

}
