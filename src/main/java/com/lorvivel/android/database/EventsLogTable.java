/*
 * Appends one row per event to events_collection_log with server_status 0, and later sets that
 * status for every row whose timestamp column matches a given value.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;

import com.lorvivel.android.object.EventRecord;

public class EventsLogTable extends BaseTableHandler {
	private static EventsLogTable instance = null;
	
	public static EventsLogTable getInstance() {
		if (instance == null) {
			instance = new EventsLogTable();
		}
		
		return instance;
	}
	
	@Override
	public Priority getPriority() {
		return Priority.HIGH_NEVER_ERASE;
	}

	@Override
	protected String getTableName() {
		return "events_collection_log";
	}
	
	/**
	 * Detection and received times are divided by 1000 before they are stored.
	 */
	public void logEvent(Context applicationContext, EventRecord eventRecord) {
		ContentValues cv = new ContentValues();
		// The event time is stored unchanged when a detection time is set, and divided by 1000
		// otherwise, e.g. 1500000 with no detection time is stored as 1500.
		cv.put("timestamp", (eventRecord.eventDetectionTimestamp > 0 ? eventRecord.eventTimestamp : eventRecord.eventTimestamp / 1000));
		cv.put("event_name", eventRecord.eventName);
		cv.put("detection_timestamp", eventRecord.eventDetectionTimestamp / 1000);
		cv.put("received_timestamp", eventRecord.eventReceivedTimestamp / 1000);
		cv.put("server_status", 0);
		
		DatabaseHandler.getInstance(applicationContext).insert(getTableName(), cv);
	}
	
	/**
	 * Updates every row whose timestamp equals eventTimestamp, so callers must pass the value as
	 * logEvent stored it.
	 */
	public void updateServerStatus(Context applicationContext, long eventTimestamp, int status) {
		String whereClause = "timestamp = " + eventTimestamp;
		
		ContentValues cv = new ContentValues();
		cv.put("server_status", status);
		
		DatabaseHandler.getInstance(applicationContext).update(getTableName(), cv, whereClause, null);
	}
}
