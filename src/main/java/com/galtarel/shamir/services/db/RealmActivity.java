/*
 * Realm-persisted activity record holding a type label, a creation stamp kept as text, long start
 * and end times, and start and end locations stored as strings. Every field has a plain getter and
 * setter with no checks, so nulls, zeros or an end time earlier than the start time are stored
 * exactly as given.
 */
package com.galtarel.shamir.services.db;

import io.realm.RealmObject;

public class RealmActivity extends RealmObject {
    /**
     * Realm creates instances through a public no-argument constructor, so this one must be kept
     * if other constructors are ever added.
     */
    public RealmActivity() {
    }

    private String type;
    private String createdAt;
    private long startTime;
    private long endTime;
    private String locationStart;
    private String locationEnd;

    public String getType() {
        return type;
    }

    public void setType(String mType) {
        this.type = mType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long mStartTime) {
        this.startTime = mStartTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long mEndTime) {
        this.endTime = mEndTime;
    }

    public String getLocationStart() {
        return locationStart;
    }

    public void setLocationStart(String mLocationStart) {
        this.locationStart = mLocationStart;
    }

    public String getLocationEnd() {
        return locationEnd;
    }

    public void setLocationEnd(String mLocationEnd) {
        this.locationEnd = mLocationEnd;
    }


    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.createdAt = mCreatedAt;
    }
}
