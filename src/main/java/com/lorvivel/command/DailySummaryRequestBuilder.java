/*
 * Builds a body-less authorized request for one day's summary, leaving caching at Volley's
 * default.
 */
package com.lorvivel.command;

public class DailySummaryRequestBuilder extends AuthenticatedRequestBuilder {

    public DailySummaryRequestBuilder(ApiCall config, String date) {
        // urlEncode is static, so it can run inside super(); "a b" becomes "a+b".
        super(config.appendPath("v1/users/profile/daily_summary?date=" + urlEncode(date)));
    }

    @Override
    protected JsonRequest createRequest() {
        return new JsonRequest(config, getAuthToken(), null, new DailySummaryListener(config.listener, config.body), new ResponseErrorListener(config.listener, config.body));
    }

}
