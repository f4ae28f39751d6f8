/*
 * String keys for putting values into Intents and reading them back out. Sender and receiver must
 * both use these constants, because a key spelled differently on one side reads back as missing.
 */
package com.galtarel.shamir.utils.constants;

public class IntentExtras {
    public static final String POSITION = "position";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String CALLBACK = "callback";
    public static final String WHERE_FROM = "whereFrom";
    public static final String CURRENT_LOCATION_UPDATE = "locationUpdate";
    public static final String PUSH_INTENT_FILTER_FIND_STORE_ACTIVITY = "push_intent_filter_find_store_activity";
    public static final String IS_FROM_REPORT_NOTIFICATION = "isFromReportNotification";
    public static final String IS_FROM_GPS_NOTIFICATION= "isFromGpsNotification";
    public static final String IS_FROM_WIFI_NOTIFICATION = "isFromWifiNotification";

    /**
     * These four keys together carry a user id, an event id, a timestamp and an event name for
     * LORVIVEL events.
     */
    public static final String LORVIVEL_USER_ID = "lorvivelUserId";
    public static final String LORVIVEL_EVENT_ID = "lorvivelEventId";
    public static final String LORVIVEL_TIME_STAMP = "lorvivelTimeStamp";
    public static final String LORVIVEL_EVENT_NAME = "lorvivelEventName";
}
