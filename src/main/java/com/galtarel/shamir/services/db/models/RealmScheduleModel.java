/*
 * Realm-persisted record of a meeting at a store. It holds the store's city, name and numeric id,
 * a time range as free text, a phone prefix and number in separate strings, and the meeting date
 * as a long. All accessors are plain, with no validation.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmScheduleModel extends RealmObject {

    private String storeCity;
    private String storeName;
    /**
     * There is no primary-key annotation, so several records may share one store id, and 0 is the
     * unset default.
     */
    private int storeId;
    private String timeRange;
    /**
     * The prefix and the number are stored separately, so callers that need the full phone number
     * must join them themselves.
     */
    private String phonePrefix;
    private String phoneNumber;
    /**
     * The meeting date is a long while timeRange is free text, and nothing in this class keeps the
     * two consistent with each other.
     */
    private long epochMeetingDate;

    public String getStoreCity() {
        return storeCity;
    }

    public void setStoreCity(String mStoreCity) {
        this.storeCity = mStoreCity;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String mStoreName){
        this.storeName = mStoreName;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int mStoreId) {
        this.storeId = mStoreId;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String mTimeRange) {
        this.timeRange = mTimeRange;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public void setPhonePrefix(String mPhonePrefix) {
        this.phonePrefix = mPhonePrefix;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.phoneNumber = mPhoneNumber;
    }

    public long getEpochMeetingDate() {
        return epochMeetingDate;
    }

    public void setEpochMeetingDate(long mEpochMeetingDate) {
        this.epochMeetingDate = mEpochMeetingDate;
    }
}
