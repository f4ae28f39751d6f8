// Stand-in for the Facebook SDK's FacebookAuthorizationException (com.facebook): the login screen
// reported that the login failed.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
