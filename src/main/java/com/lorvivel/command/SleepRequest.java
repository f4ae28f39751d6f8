/*
 * Requests the sleep profile between two dates with the builder's auth token; both dates are
 * URL-encoded into the query, and a sleep-profile listener takes the reply.
 */
package com.lorvivel.command;

public class SleepRequest extends AuthenticatedRequestBuilder {
    public SleepRequest(ApiCall apiCall, String str, String str2) {
        super(apiCall.appendPath("v1/users/profile/sleep?start_date=" + urlEncode(str) + "&end_date=" + urlEncode(str2)));
    }

    @Override
    protected JsonRequest createRequest() {
        return new JsonRequest(this.config, getAuthToken(), null, new SleepProfileListener(this.config.listener, this.config.body), new ResponseErrorListener(this.config.listener, this.config.body));
    }
}
