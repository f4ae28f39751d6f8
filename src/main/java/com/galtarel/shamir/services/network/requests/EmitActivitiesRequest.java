/*
 * Sends an auth token together with four lists of UserActivity, one per activity type, each under
 * its own JSON key.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.objects.UserActivity;

import java.util.List;

public class EmitActivitiesRequest {
    @SerializedName("authToken")
    private String mToken;
    @SerializedName("driving")
    private List<UserActivity> mDriving;
    @SerializedName("walking")
    private List<UserActivity> mWalking;
    @SerializedName("biking")
    private List<UserActivity> mBiking;
    @SerializedName("running")
    private List<UserActivity> mRunning;

    /**
     * The parameters run driving, walking, running, biking, while the fields put biking before
     * running; both are List<UserActivity>, so swapped arguments still compile and land under the
     * wrong key.
     */
    public EmitActivitiesRequest(String token, List<UserActivity> driving, List<UserActivity> walking, List<UserActivity> running, List<UserActivity> biking) {
        mToken = token;
        mDriving = driving;
        mWalking = walking;
        mBiking = biking;
        mRunning = running;
    }
}
