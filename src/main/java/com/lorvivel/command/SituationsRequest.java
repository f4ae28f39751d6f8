/*
 * Requests the bearer user's situations since a timestamp with the builder's auth token.
 */
package com.lorvivel.command;

public class SituationsRequest extends AuthenticatedRequestBuilder {
    public SituationsRequest(ApiCall apiCall, TimestampFlag timestampFlag) {
        // The contextual flag is added only when set: timestamp 100 with flag true gives
        // situations?timestamp=100&contextual=true.
        super(apiCall.appendPath("v1/users/@bearer/situations?timestamp=" + timestampFlag.timestamp + (timestampFlag.flag ? "&contextual=true" : "")));
    }

    @Override
    protected JsonRequest createRequest() {
        return new JsonRequest(this.config, getAuthToken(), null, new SituationListener(this.config.listener, this.config.body), new ResponseErrorListener(this.config.listener, this.config.body));
    }
}
