package com.lorvivel.resources.authentication;

/**
 * Receives every change of the authentication state.
 */
public interface AnonymousAuthenticationStateListener {

    /**
     * @param state the new state
     */
    void onStateChanged(AuthenticationState state);
}
