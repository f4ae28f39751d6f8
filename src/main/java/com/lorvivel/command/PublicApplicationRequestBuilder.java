/*
 * Builds a body-less request for an application's public details by public key, answered by
 * PermissionsListener.
 */
package com.lorvivel.command;

public class PublicApplicationRequestBuilder extends AuthenticatedRequestBuilder {

    public PublicApplicationRequestBuilder(ApiCall config, String publicKey) {
        super(config.appendPath("api/applications/" + publicKey + "/public"));
    }

    @Override
    protected JsonRequest createRequest() {
        // No token is passed, so getHeaders sends the stored access token if one exists.
        JsonRequest request = new JsonRequest(config, null, new PermissionsListener(config.listener, config.body), new ResponseErrorListener(config.listener, config.body));
        request.setShouldCache(false);
        return request;
    }

}
