/*
 * Realm-persisted log entry holding a message string and its time as text, both null until set and
 * never validated.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmLogModel extends RealmObject {

    private String log;
    private String time;

    public String getLog() {
        return log;
    }

    public void setLog(String mLog) {
        this.log = mLog;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String mTime) {
        this.time = mTime;
    }
}
