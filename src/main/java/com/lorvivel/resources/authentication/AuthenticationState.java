package com.lorvivel.resources.authentication;

/**
 * States of the Lorvivel authentication.
 */
public enum AuthenticationState {

    /**
     * No user token is held and none is on its way.
     */
    NotAuthenticated,

    /**
     * The anonymous user was registered and its token was requested; it arrives by push.
     */
    AccessTokenRequested,

    /**
     * The token of the anonymous user was received.
     */
    AuthenticatedAnonymously,

    /**
     * The user was already logged in.
     */
    Authenticated,

    /**
     * The token request gave up or failed.
     */
    FailedReceivingAccessToken
}
