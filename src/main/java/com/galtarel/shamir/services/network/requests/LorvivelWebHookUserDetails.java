/*
 * Bundles a user id, an event object and a location object into one JSON payload. Each part is
 * assigned through its own setter, and a part that is never set stays null.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class LorvivelWebHookUserDetails {

    @SerializedName("userId")
    private String userId;
    @SerializedName("event")
    private LorvivelWebHookUserDetailsEvents event;
    @SerializedName("location")
    private LorvivelWebHookUserDetailsLocation location;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEvent(LorvivelWebHookUserDetailsEvents event) {
        this.event = event;
    }

    public void setLocation(LorvivelWebHookUserDetailsLocation location) {
        this.location = location;
    }
}
