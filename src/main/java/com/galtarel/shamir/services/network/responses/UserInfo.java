/*
 * Combines a user's personal details with tracking data from one Gson-parsed reply, and flattens
 * the nested tracking object into getters so callers never touch it directly.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.objects.BarData;

import java.util.List;

/**
 * POJO class that hold user info from server
 */
public class UserInfo
{
    @SerializedName("personalInfo")
    private PersonalInfo mPersonalnfo;
    @SerializedName("trackingInformation")
    private DataCollections mDataCollections;

    public PersonalInfo getPersonalInfo()
    {
        return mPersonalnfo;
    }

    public List<BarData> getActivities()
    {
        // Each tracking getter checks the nested object first: with no "trackingInformation" key
        // the lists come back null and the counters -1, which tells absence apart from a parsed 0.
        return mDataCollections != null ? mDataCollections.mActivities : null;
    }

    public List<BarData> getExposure()
    {
        return mDataCollections != null ? mDataCollections.mExposures : null;
    }

    public int getTimeOfTracking()
    {
        return mDataCollections != null ? mDataCollections.mTimeOfTracking : -1;
    }

    public int getTimeLeft()
    {
        return mDataCollections != null ? mDataCollections.mTimeLeft : -1;
    }

    public PushNotificationInfo getPushNotificationInfo()
    {
        // Delegates to PersonalInfo, so it yields that list's first entry or null when either
        // level is missing.
        return mPersonalnfo != null ? mPersonalnfo.getPushNotificationInfo() : null;
    }

    /**
     * Private Polo Class to hold user tracking information
     */
    private class DataCollections
    {
        @SerializedName("timeOfTracking")
        private int mTimeOfTracking;
        @SerializedName("activities")
        private List<BarData> mActivities;
        @SerializedName("exposures")
        private List<BarData> mExposures;
        /**
         * Filled from "remainingTimeForCollectionInDays" and returned by getTimeLeft.
         */
        @SerializedName("remainingTimeForCollectionInDays")
        private int mTimeLeft;
    }
}
