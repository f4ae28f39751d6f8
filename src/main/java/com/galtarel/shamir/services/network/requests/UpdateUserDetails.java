/*
 * Body for updateEndUserDetails: the auth token plus a PersonalInfoUpdate sent under personalInfo;
 * the PersonalInfoUpdate type comes from the responses package.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.network.responses.PersonalInfoUpdate;

public class UpdateUserDetails {

    @SerializedName("authToken")
    private String mAuthToken;

    @SerializedName("personalInfo")
    private PersonalInfoUpdate mPersonalInfo;

    public UpdateUserDetails(String authToken, PersonalInfoUpdate personalInfo) {
        mAuthToken = authToken;
        mPersonalInfo = personalInfo;
    }
}
