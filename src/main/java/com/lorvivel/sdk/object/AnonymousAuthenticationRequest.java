/*
 * Carries an instance-ID token for an anonymous sign-in request; the type is always
 * AnonymousAuthenticationUi.
 */
package com.lorvivel.sdk.object;

public class AnonymousAuthenticationRequest extends BaseAuthenticationRequest {

    private String instanceIdToken;

    public AnonymousAuthenticationRequest(String instanceIdToken) {
        mType = BaseAuthenticationRequest.AuthenticationType.AnonymousAuthenticationUi;
        this.instanceIdToken = instanceIdToken;
    }

    /**
     * Returns the constant, not mType, so any later change to mType does not alter the reported
     * type.
     */
    @Override
    public AuthenticationType getType() {
        return BaseAuthenticationRequest.AuthenticationType.AnonymousAuthenticationUi;
    }

    public String getInstanceIdToken(){
        return this.instanceIdToken;
    }
}
