/*
 * Holds one user id string, which can be set at construction or later. The no-argument constructor
 * leaves it null.
 */
package com.lorvivel.android.authentication;

public class BaseAuthenticateData {
    protected String mLorvivelUserId;


    public BaseAuthenticateData() {}

    public BaseAuthenticateData(String lorvivelUserId) {
        this.mLorvivelUserId = lorvivelUserId;
    }

    public void setLorvivelUserId(String mLorvivelUserId) {
        this.mLorvivelUserId = mLorvivelUserId;
    }

    public String getLorvivelUserId() {
        return mLorvivelUserId;
    }
}
