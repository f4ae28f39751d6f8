/*
 * Describes one parsed push notification record: its type, a send time as a long, and whether it
 * was sent.
 */
package com.galtarel.shamir.services.network.responses;

import com.google.gson.annotations.SerializedName;

public class PushNotificationInfo
{
    @SerializedName("pushType")
    private String pushType;
    @SerializedName("sendTime")
    private long sendTime;
    @SerializedName("isSent")
    private boolean isSent;

    public String getPushType()
    {
        return pushType;
    }

    public long getSendTime()
    {
        return sendTime;
    }

    /**
     * Reads the JSON "isSent" flag; false when absent.
     */
    public boolean isPushSentToUser()
    {
        return isSent;
    }
}
