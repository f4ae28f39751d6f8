/*
 * Carries the editable subset of personal details (name, birth date value, gender and update flag)
 * under the same JSON keys as PersonalInfo, so Gson writes or reads them the same way.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * a polo pojo class to hold a user info response from server
 */
public class PersonalInfoUpdate
{
    @SerializedName("name")
    private String mName;
    /**
     * Serialized under "birthDate"; getAge hands back this same value.
     */
    @SerializedName("birthDate")
    private long mAge;
    @SerializedName("gender")
    private String mGender;
    @SerializedName("updateMe")
    private boolean mUpdateMe;

    public PersonalInfoUpdate(String name, long age, String gender, boolean updateMe)
    {
        mName = name;
        mAge = age;
        mGender = gender;
        mUpdateMe = updateMe;
    }

    public String getName()
    {
        return mName;
    }

    public long getAge()
    {
        return mAge;
    }

    public String getGender()
    {
        return mGender;
    }

    public boolean isUpdateMe()
    {
        return mUpdateMe;
    }

    public void setUpdateMe(boolean updateMe)
    {
        mUpdateMe = updateMe;
    }
}
