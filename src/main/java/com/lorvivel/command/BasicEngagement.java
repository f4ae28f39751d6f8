/*
 * Concrete engagement record that is filled through setters, then serialized to JSON for upload or
 * written to a database row, and later rebuilt from that row. The JSON form uses camelCase keys
 * and carries neither id nor type. The row form uses snake_case columns and adds the type name
 * that the store reads back to choose the record class.
 */
package com.lorvivel.command;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.lorvivel.android.utils.TimeUtils;
import com.lorvivel.api.engagement.LorvivelEngagementType;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicEngagement extends EngagementRecord {

    /**
     * Stamps creation time from TimeUtils.currentSeconds() and marks the record REGULAR. The id -1
     * stands for a record not yet read from the database; loadFromCursor replaces it with the
     * row's _ID.
     */
    public BasicEngagement() {
        this.timestamp = TimeUtils.currentSeconds();
        this.type = LorvivelEngagementType.REGULAR;
        this.id = -1;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so any field whose setter was
            // never called is simply absent from the output.
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("featureName", featureName);
            jsonObject.put("action", action);
            jsonObject.put("value", value);
            jsonObject.put("sdkVersion", sdkVersion);
            jsonObject.put("appVersion", appVersion);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return jsonObject;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("timestamp", timestamp);
        cv.put("feature_name", featureName);
        cv.put("action", action);
        cv.put("value", value);
        cv.put("sdk_version", sdkVersion);
        cv.put("app_version", appVersion);
        // Stored as the enum constant name so LorvivelEngagementType.valueOf can restore it when
        // rows are queried.
        cv.put("type", type.name());
        return cv;
    }

    @Override
    public void loadFromCursor(Cursor c) {
        // Columns are read by name. The type column is not read, because the constructor of the
        // class built for this row already set type.
        this.id = c.getInt(c.getColumnIndex(BaseColumns._ID));
        this.timestamp = c.getLong(c.getColumnIndex("timestamp"));
        this.featureName = c.getString(c.getColumnIndex("feature_name"));
        this.action = c.getString(c.getColumnIndex("action"));
        this.value = c.getString(c.getColumnIndex("value"));
        this.sdkVersion = c.getString(c.getColumnIndex("sdk_version"));
        this.appVersion = c.getString(c.getColumnIndex("app_version"));
    }

    @Override
    public int getId() {
        return id;
    }
}
