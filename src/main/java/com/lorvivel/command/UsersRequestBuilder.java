/*
 * Builds the request to the users endpoint from a user registration body, answered by
 * UserListener, with failures going to AuthFailureListener.
 */
package com.lorvivel.command;

import com.android.volley.DefaultRetryPolicy;

public class UsersRequestBuilder extends RequestBuilder<UserRegistrationBody> {

    private UserRegistrationBody query;

    public UsersRequestBuilder(ApiCall config, UserRegistrationBody query) {
        super(config.appendPath("api/v1.1/users"));
        this.query = query;
    }

    @Override
    protected JsonRequest createRequest() {
        JsonRequest request = new JsonRequest(config, buildBody(query), new UserListener(config.listener, config.body), new AuthFailureListener(config.listener, config.body));
        request.setShouldCache(false);
        int zeroTimeout = 0;
        // Replaces JsonRequest's 60-second policy; a maximum of -1 retries means Volley never
        // retries, since the first raised count of 1 exceeds it.
        request.setRetryPolicy(new DefaultRetryPolicy(zeroTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

}
