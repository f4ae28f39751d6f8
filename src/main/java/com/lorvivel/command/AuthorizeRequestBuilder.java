/*
 * Builds the request to the oauth authorize endpoint from a client registration body, keeping
 * JsonRequest's 60-second, one-retry policy and turning caching off.
 */
package com.lorvivel.command;

public class AuthorizeRequestBuilder extends RequestBuilder<ClientRegistrationBody> {

    private ClientRegistrationBody query;

    public AuthorizeRequestBuilder(ApiCall config, ClientRegistrationBody query) {
        super(config.appendPath("api/v1/oauth/authorize"));
        this.query = query;
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest request = new JsonRequest(config, buildBody(query), new AuthorizeListener(config.listener, config.body), new ResponseErrorListener(config.listener, config.body));
        request.setShouldCache(false);
        return request;
    }

}
