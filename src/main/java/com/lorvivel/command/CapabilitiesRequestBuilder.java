/*
 * Builds a body-less request for up to 100 capabilities, with caching off, authorized with the
 * token that getAuthToken picks.
 */
package com.lorvivel.command;

public class CapabilitiesRequestBuilder extends AuthenticatedRequestBuilder {

    public CapabilitiesRequestBuilder(ApiCall config) {
        super(config.appendPath("v1/capabilities?pageSize=100"));
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest request = new JsonRequest(config, getAuthToken(), null, new CapabilitiesListener(config.listener, config.body), new ResponseErrorListener(config.listener, config.body));
        request.setShouldCache(false);
        return request;
    }
}
