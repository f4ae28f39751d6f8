/*
 * Server configuration read from JSON: the upload interval in minutes and a version number.
 */
package com.galtarel.shamir.services.model.objects;

import com.google.gson.annotations.SerializedName;

public class AppConfiguration {

    /**
     * The JSON key is "timeToTheNextUploadInMinute".
     */
    @SerializedName("timeToTheNextUploadInMinute")
    private int mTimeToNextUploadInMinuets;

    @SerializedName("version")
    private int mVersion;

    public AppConfiguration(int timeToNextUploadInMinuets, int version) {
        mTimeToNextUploadInMinuets = timeToNextUploadInMinuets;
        mVersion = version;
    }

    public int getTimeToNextUploadInMinuets() {
        return mTimeToNextUploadInMinuets;
    }

    public int getVersion() {
        return mVersion;
    }
}
