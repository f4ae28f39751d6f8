/*
 * Models a user's personal details both as a request body built through the constructor and as a
 * Gson-parsed reply, with an optional list of push notification records of which only the first is
 * exposed.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * a polo pojo class to hold a personal info response from server
 */
public class PersonalInfo
{
    @SerializedName("name")
    private String mName;
    /**
     * Filled from the JSON "birthDate" key; getAge returns this value unchanged.
     */
    @SerializedName("birthDate")
    private long mAge;
    @SerializedName("gender")
    private String mGender;
    @SerializedName("regDate")
    private long regDate;
    @SerializedName("updateMe")
    private boolean mUpdateMe;
    /**
     * Set by Gson on parsing or later through setHasLorvivelToken; stays false when the key is
     * absent.
     */
    @SerializedName("hasLorvivelToken")
    private boolean hasLorvivelToken;
    @SerializedName("pushNotificationInfo")
    private ArrayList<PushNotificationInfo> pushNotificationInfo;

    /**
     * regDate, hasLorvivelToken and pushNotificationInfo are not set here and only come from parsing.
     */
    public PersonalInfo(String name, long age, String gender, boolean updateMe)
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

    public long getRegDate()
    {
        return regDate;
    }

    public boolean isUpdateMe()
    {
        return mUpdateMe;
    }

    public void setUpdateMe(boolean updateMe)
    {
        mUpdateMe = updateMe;
    }

    public void setHasLorvivelToken(boolean hasLorvivelToken)
    {
        this.hasLorvivelToken = hasLorvivelToken;
    }

    public boolean isHasLorvivelToken()
    {
        return hasLorvivelToken;
    }

    public PushNotificationInfo getPushNotificationInfo()
    {
        // Returns null for a missing or empty list, otherwise index 0; later entries are never
        // read through this class.
        if (pushNotificationInfo != null && pushNotificationInfo.size() > 0)
            return pushNotificationInfo.get(0);
        return null;
    }
}
