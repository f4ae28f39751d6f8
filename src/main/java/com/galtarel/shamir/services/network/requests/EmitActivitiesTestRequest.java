/*
 * Carries one int count per activity, plus an onFoot count, beside an auth token, for a body
 * filled through setters after the no-arg constructor. Counts that are never set are still
 * serialized, as 0, because they are primitives, whereas a token that is never set stays null.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class EmitActivitiesTestRequest {
    @SerializedName("authToken")
    private String mToken;
    @SerializedName("driving")
    private int driving;
    @SerializedName("walking")
    private int walking;
    @SerializedName("biking")
    private int biking;
    @SerializedName("running")
    private int running;
    @SerializedName("onFoot")
    private int onFoot;

    public EmitActivitiesTestRequest() {
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public void setDriving(int driving) {
        this.driving = driving;
    }

    public void setWalking(int walking) {
        this.walking = walking;
    }

    public void setBiking(int biking) {
        this.biking = biking;
    }

    public void setRunning(int running) {
        this.running = running;
    }

    public void setOnFoot(int onFoot) {
        this.onFoot = onFoot;
    }
}
