/*
 * One timed user activity with start and end locations, mapped to JSON through epochStart/epochEnd
 * and locationStart/locationEnd.
 */
package com.galtarel.shamir.services.model.objects;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class UserActivity {

    @SerializedName("epochEnd")
    private long mEndTime;

    @SerializedName("epochStart")
    private long mStartTime;

    @SerializedName("locationStart")
    private UserLocation mUserLocationStart;

    @SerializedName("locationEnd")
    private UserLocation mUserLocationEnd;

    /**
     * transient keeps the type out of Gson JSON in both directions, so it is set only through
     * setType.
     */
    private transient String mType;

    /**
     * Returns the start location as a JSON string, not as an object. For example, (1.5, 2.0) gives
     * {"latitude":1.5,"longitude":2.0}, and a null location gives "null".
     */
    public String getUserLocationStart() {
        Gson gson = new Gson();
        return gson.toJson(mUserLocationStart, UserLocation.class);
    }

    public void setUserLocationStart(UserLocation userLocationStart) {
        this.mUserLocationStart = userLocationStart;
    }

    /**
     * Serialized the same way as the start location.
     */
    public String getUserLocationEnd() {
        Gson gson = new Gson();
        return gson.toJson(mUserLocationEnd, UserLocation.class);
    }

    public void setUserLocationEnd(UserLocation userLocationEnd) {
        this.mUserLocationEnd = userLocationEnd;
    }


    public String getType() {
        return mType;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }


    @Override
    public String toString() {
        return "UserActivity{" +
                ", mType='" + mType + '\'' +
                ", mEndTime=" + mEndTime +
                ", mStartTime=" + mStartTime +
                ", mLocationStart=" + mUserLocationStart +
                ", mLocationEnd=" + mUserLocationEnd +
                '}';
    }


}
