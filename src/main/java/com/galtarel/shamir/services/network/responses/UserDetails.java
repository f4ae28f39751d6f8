package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class to hold user details from server
 */
public class UserDetails
{
    /**
     * Null when the body has no "personalInfo".
     */
    @SerializedName("personalInfo")
    private PersonalInfo mPersonalInfo;

    public PersonalInfo getPersonalInfo()
    {
        return mPersonalInfo;
    }
}
