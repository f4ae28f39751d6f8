/*
 * Abstract base holding the fields shared by engagement kinds and declaring conversions to JSON,
 * to database ContentValues and back from a Cursor. The concrete subclasses here set type in their
 * constructors.
 */
package com.lorvivel.command;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorvivel.api.engagement.LorvivelEngagementType;

import org.json.JSONObject;

/**
 * This class represents an engagement with the user.
 */
public abstract class EngagementRecord {

    protected long timestamp;
    protected String featureName;
    protected String action;
    protected String value;
    protected String sdkVersion;
    protected String appVersion;
    protected LorvivelEngagementType type;
    protected JSONObject triggerData;
    protected int id;

    protected abstract JSONObject toJson();

    public abstract ContentValues toContentValues();

    public abstract void loadFromCursor(Cursor cursor);

    public abstract int getId();
}
