package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of setMessage, shared by the coupon, schedule, contact and stores-update messages. Filled
 * through setters; String fields left unset stay null and are left out of the body.
 */
public class SetMessageRequest {
    @SerializedName("authToken")
    private String authToken;
    @SerializedName("externalUserID")
    private String externalUserID;
    @SerializedName("brandId")
    private int brandId;
    @SerializedName("messageType")
    private String messageType;
    @SerializedName("phone")
    private String phone;
    @SerializedName("email")
    private String email;
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    @SerializedName("storeId")
    private Integer storeId;
    @SerializedName("meetingTimeRange")
    private String meetingTimeRange;
    @SerializedName("meetingDate")
    private Long meetingDate;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setExternalUserID(String externalUserID) {
        this.externalUserID = externalUserID;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setMeetingTimeRange(String meetingTimeRange) {
        this.meetingTimeRange = meetingTimeRange;
    }

    public void setMeetingDate(long meetingDate) {
        this.meetingDate = meetingDate;
    }
}
