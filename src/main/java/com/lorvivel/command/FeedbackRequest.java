/*
 * Builds a request to one event's feedback path whose JSON body holds a timestamp and a feedback
 * word, passing no auth token; the one-argument form sends ack, the boolean form approved or
 * rejected.
 */
package com.lorvivel.command;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends RequestBuilder {
    private JSONObject feedbackBody;

    public FeedbackRequest(ApiCall apiCall, String str) {
        super(apiCall.appendPath("api/events/" + str + "/feedbacks"));
        this.feedbackBody = new JSONObject();
        try {
            // Whole seconds since the epoch: integer division drops the milliseconds, so 5999 ms
            // becomes 5.
            this.feedbackBody.put("timestamp", System.currentTimeMillis() / 1000);
            this.feedbackBody.put("feedback", "ack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public FeedbackRequest(ApiCall apiCall, String str, boolean z) {
        super(apiCall.appendPath("api/events/" + str + "/feedbacks"));
        this.feedbackBody = new JSONObject();
        try {
            this.feedbackBody.put("timestamp", System.currentTimeMillis() / 1000);
            this.feedbackBody.put("feedback", z ? "approved" : "rejected");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JsonRequest createRequest() {
        return new JsonRequest(this.config, this.feedbackBody, new BaseListener(this.config.listener, this.config.body), new ResponseErrorListener(this.config.listener, this.config.body));
    }
}
