/*
 * Describes this device for the server as Gson-serialized JSON under the names given by
 * @SerializedName. Every value is read once, when the object is constructed. That includes the FCM
 * token from SecurePreferences, so an instance built before a token is saved carries whatever was
 * stored at that moment.
 */
package com.galtarel.shamir.services.model;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.utils.DeviceUtils;
import com.galtarel.shamir.utils.SecurePreferences;

import java.util.TimeZone;

public class DeviceDetails {

    private final static String ANDROID = "ANDROID";
    private final static String PHONE = "PHONE";
    private static final String RELEASE = "RELEASE";
    private static final String DEBUG = "DEBUG";
    private static final String TABLET = "TABLET";
    @SerializedName("deviceId")
    private String mDeviceId = DeviceUtils.getUniquePsuedoID();
    @SerializedName("osType")
    private String mOsType = ANDROID;
    @SerializedName("deviceType")
    private String mDeviceType = PHONE;
    @SerializedName("deviceModel")
    private String mDeviceModel = DeviceUtils.getDeviceName();
    /**
     * The "" + prefix turns the version value into a String field.
     */
    @SerializedName("osVersion")
    private String mOsVersion = "" + DeviceUtils.getOsVersion();
    /**
     * Sends the long display name of the default time zone in the default locale, not its id.
     */
    @SerializedName("timeZone")
    private String mTimeZone = TimeZone.getDefault().getDisplayName();
    @SerializedName("applicationVersion")
    private String mApplicationVersion = DeviceUtils.getAppVersionName();
    @SerializedName("pushNotificationToken")
    private String mPushToken = SecurePreferences.getInstance().getFcmToken();
    @SerializedName("pushNotificationType")
    private String mPushType = RELEASE;

    public String getDeviceId() {
        return mDeviceId;
    }
}
