/*
 * Tracks which app subscribed to which event, with a subscription identifier, description and
 * lorvivel id per row. insertSubscriber first removes the row for the same event and app, so that
 * pair keeps one subscription through this path. getSubscriptionIdentifiers reads the identifiers
 * back for a pair, and the two delete methods remove rows by pair or by identifier through raw SQL
 * on DatabaseHandler.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import java.util.ArrayList;

public class EventSubscriberTable extends BaseTableHandler {

    @Override
    protected String getTableName() {
        return "event_subsribers";
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    private static EventSubscriberTable instance = null;
    private EventSubscriberTable() {}

    public static EventSubscriberTable getInstance() {
        if(instance == null) {
            instance = new EventSubscriberTable();
        }
        return instance;
    }

    public void insertSubscriber(Context context, String eventId, String appId,
                                 String subscriptionIdentifier, String description, String lorvivelId){
        // The delete runs before the insert, so subscribing again replaces the earlier row rather
        // than adding one.
        deleteByEventAndApp(context, eventId, appId);
        ContentValues cv = new ContentValues();
        cv.put("event_id", eventId);
        cv.put("app_id", appId);
        cv.put("subscription_identifier", subscriptionIdentifier);
        cv.put("column_description", description);
        cv.put("lorvivel_id", lorvivelId);
        DatabaseHandler.getInstance(context).insert(getTableName(), cv);
    }

    public void deleteByEventAndApp(Context context, String eventId, String appId) {

        // Both values go through sqlEscapeString, and a null becomes the quoted text null.
        String whereClause = "DELETE FROM " + getTableName()
                + " WHERE event_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(eventId))
                + " AND app_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(appId));
        try {
            // Failures are printed and swallowed, so callers cannot tell whether the delete ran.
            DatabaseHandler.getInstance(context).executeSQL(whereClause);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteBySubscriptionIdentifier(Context context, String subscriptionIdentifier) {
        String whereClause = "DELETE FROM " + getTableName()
                + " WHERE subscription_identifier = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(subscriptionIdentifier));
        try {
            DatabaseHandler.getInstance(context).executeSQL(whereClause);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every identifier for the pair, or an empty list when none match or the query fails.
     */
    public ArrayList<String> getSubscriptionIdentifiers(Context context, String eventId, String appId) {

        ArrayList<String> subscriptionIdentifiersArray = new ArrayList<String>();
        String selection =  "event_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(eventId))
                + " AND app_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(appId));

        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, selection,
                null, null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                  subscriptionIdentifiersArray.add(cursor.getString(cursor.getColumnIndex("subscription_identifier")));
                  cursor.moveToNext();
                }
            } catch (Exception e) {
                    e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return subscriptionIdentifiersArray;
    }
}
