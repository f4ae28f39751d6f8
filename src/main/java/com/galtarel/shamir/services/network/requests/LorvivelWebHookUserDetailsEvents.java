/*
 * Describes one event: a name, a timestamp, an id and the user's email, each filled by a setter.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class LorvivelWebHookUserDetailsEvents {
    @SerializedName("name")
    private String name;
    /**
     * The timestamp is a primitive long, so it serializes as 0 if never set, while the String
     * fields stay null.
     */
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("lorvivelId")
    private String lorvivelId;
    @SerializedName("userEmail")
    private String userEmail;

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLorvivelId(String lorvivelId) {
        this.lorvivelId = lorvivelId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
