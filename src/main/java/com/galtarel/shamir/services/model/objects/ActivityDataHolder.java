/*
 * Groups a user's activities into four separate lists: driving, walking, running and biking. The
 * holder has no setters, so the lists stay fixed once constructed.
 */
package com.galtarel.shamir.services.model.objects;

import java.util.List;

public class ActivityDataHolder {

    private List<UserActivity> mDrivingData;
    private List<UserActivity> mWalkingData;
    private List<UserActivity> mRunningData;
    private List<UserActivity> mBikingData;

    /**
     * Keeps the four references as passed, with no copying or null checks. Later changes to the
     * caller's lists show up through the getters.
     */
    public ActivityDataHolder(List<UserActivity> drivingData, List<UserActivity> walkingData
            , List<UserActivity> runningData, List<UserActivity> bikingData) {
        this.mDrivingData = drivingData;
        this.mWalkingData = walkingData;
        this.mRunningData = runningData;
        this.mBikingData = bikingData;

    }

    public List<UserActivity> getDrivingData() {
        return mDrivingData;
    }

    public List<UserActivity> getWalkingData() {
        return mWalkingData;
    }

    public List<UserActivity> getRunningData() {
        return mRunningData;
    }

    public List<UserActivity> getBikingData() {
        return mBikingData;
    }

    @Override
    public String toString() {
        // Labels itself "DataHolder" and prints each list through its elements' toString.
        return "DataHolder{" +
                "mDrivingData=" + mDrivingData +
                ", mWalkingData=" + mWalkingData +
                ", mRunningData=" + mRunningData +
                ", mBikingData=" + mBikingData +
                '}';
    }
}
