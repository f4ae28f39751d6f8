/*
 * Extends the base request with a permission list and a phone number, both null until set by a
 * constructor or a setter.
 */
package com.lorvivel.sdk.object;

import java.util.ArrayList;

public class AuthenticationRequest extends BaseAuthenticationRequest {

    private ArrayList<Permission> mPermissions;
    private String mPhone;

    public AuthenticationRequest() {
    }

    /**
     * mType stays null here, so getType returns null unless the two-argument constructor is used.
     */
    public AuthenticationRequest(ArrayList<Permission> permissions) {

        mPermissions = permissions;
    }

    public AuthenticationRequest(ArrayList<Permission> permissions, AuthenticationType type) {

        mPermissions = permissions;
        mType = type;
    }

    public void setPermissions(ArrayList<Permission> permissions) {
        mPermissions = permissions;
    }

    /**
     * Returns the stored list itself, so changes by the caller show up in this request.
     */
    public ArrayList<Permission> getPermissions() {
        return mPermissions;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }
}
