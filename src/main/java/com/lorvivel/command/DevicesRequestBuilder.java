/*
 * Builds a body-less authorized request to the devices endpoint with caching off, answered by
 * DevicesListener.
 */
package com.lorvivel.command;

public class DevicesRequestBuilder extends AuthenticatedRequestBuilder {

    public DevicesRequestBuilder(ApiCall config) {
        super(config.appendPath("v1/devices"));
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest request = new JsonRequest(config, getAuthToken(), null, new DevicesListener(config.listener, config.body), new ResponseErrorListener(config.listener, config.body));
        request.setShouldCache(false);
        return request;
    }

}
