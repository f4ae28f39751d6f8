/*
 * Shared constants that other classes read so they agree on message types, sign-up types, intent
 * actions and extras, notification ids, request codes and time intervals. Nested static classes
 * group related values: request codes, activity types, exposure types, units of measure and error
 * codes. Every field is a static final primitive or String, so the compiler copies its value into
 * each class that uses it, and a change here only takes effect in classes that are recompiled.
 */
package com.galtarel.shamir.utils.constants;

public class Constants {
    public static final String CONTACT_US_MESSAGE_TYPE_CONTACT_US = "CONTACT_US";
    public static final String CONTACT_US_MESSAGE_TYPE_STORE_UPDATE = "STORES_UPDATE";

    public static final String CONTACT_US_MESSAGE_PHONE = "This user wants to contact by a professional";
    public static final String CONTACT_US_MESSAGE_EMAIL = "This user wants to subscribe for near by shop";

    /**
     * The value is in milliseconds, 1000 * 60 * 5 = 300000.
     */
    public static final int MINUMIM_FENCE_TIME_FILTER = 1000 * 60 * 5; // 5 minutes
    public static final String FRENCH_CODE = "fr";
    /**
     * Unlike the other two language codes, this one carries a region part after an underscore, so
     * a bare language code will not equal it in a string comparison.
     */
    public static final String ENGLISH_CODE = "en_US";
    /**
     * Java has long used "iw" as the legacy code for Hebrew, and DateHelper passes this same code
     * to build its Hebrew locale.
     */
    public static final String HEBREW = "iw";
    public static final String TERMS_TEXT_FILE = "file:///android_asset/terms_of_use_June_20_2016_.html";
    public static final String PRIVACY_POLICY_TEXT_FILE = "file:///android_asset/privacy_policy.html";
    /**
     * This broadcast action and the extra key below are separate strings, so the sender and the
     * receiver must use the matching constant for each.
     */
    public static final String SHOW_DAY_ONE_OP_UP_INTENT_FILTER = "com.galtarel.shamir.show_day_one_popup";
    public static final String SHOW_DAY_ONE_POPUP = "show_day_one_popup";
    public static final String REPORT_READY = "show_congradulations_popup";
    public static final String TOKEN = "authToken";
    public static final String SIGN_UP_TYPE_EMAIL = "EMAIL";
    public static final String SIGN_UP_TYPE_GOOGLE = "GOOGLE";
    public static final String SIGN_UP_TYPE_FACEBOOK = "FB";
    public static final String MESSAGE_TYPE_REPORT_COUPON = "REPORT_COUPON";
    public static final String MESSAGE_TYPE_SIGN_UP_COUPON = "SIGN_UP_COUPON";
    public static final String SUPPORT_EMAIL = "contact@app.example";
    public static final String MESSAGE_RFC822 = "message/rfc822";
    /**
     * Request code for an email activity started for a result, and it differs from every value in
     * Requests and PermissionConstants.
     */
    public static final int INTENT_EMAIL = 3535;
    public static final String EMAIL_SUBJECT_FEEDBACK = " OjOli Support";
    public static final String EMAIL_SUBJECT_ANALYZE_PHONE_NUMBER = " OjOli Support - Analyze";
    public static final String EMAIL_SUBJECT_FORGOT_PASSWORD = " OjOli Support - Forgot Password";
    public static final String TOOLBAR_TITLE_FONT = "fonts/avenir-next-lt-pro-regular.ttf";
    public static final int TABS_FONT_SIZE_SP = 14;
    /**
     * 30 * 60 * 1000 = 1800000 ms, which fits easily in an int.
     */
    public static final int DEFAULT_UPLOAD_INTERVAL_MILLIS = 30 * 60 * 1000;
    public static final int DATA_COLLECTION_TIME_FRAME = 30240000;

    public static final String NOTIFICATION_WIFI_DELETED_ACTION = "NOTIFICATION_WIFI_DELETED_ACTION";
    public static final String NOTIFICATION_GPS_DELETED_ACTION = "NOTIFICATION_GPS_DELETED_ACTION";

    /**
     * The two ids differ, so a notification posted with one id does not replace the one posted
     * with the other.
     */
    public static final int NOTIFICATION_WIFI_DELETE_ID = 118;
    public static final int NOTIFICATION_GPS_DELETE_ID = 108;

    public static final String LORVIVEL_EVENT_STILL_ALIVE = "Still Alive";
    public static final String LORVIVEL_EVENT_STILL_ALIVE_ID = "1987";
    public static final String MEETING_DELETED = "MEETING_DELETED";


    /**
     * These request codes are distinct (500, 400, 800), so a result callback can tell which
     * request answered by comparing codes.
     */
    public static class Requests {
        public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 500;
        public static final int PRIVACY_POLICY_INTENT = 400;
        public static final String FENCE_RECEIVER_ACTION = "com.example.fence.FENCE_RECEIVER_ACTION";
        public static final int REQUEST_PERMISSIONS = 800;
    }

    /**
     * Some values differ from their field names (BIKING is "CYCLING", DRIVING is "IN_VEHICLE"), so
     * code that parses incoming strings must match the values, not the names.
     */
    public static class ActivityTypes {
        public static final String COMPUTER = "COMPUTER";
        public static final String INDOOR = "INDOOR";
        public static final String RUNNING = "RUNNING";
        public static final String BIKING = "CYCLING";
        public static final String WALKING = "WALKING";
        public static final String DRIVING = "IN_VEHICLE";
        public static final String HOME = "HOME";
        public static final String OUTDOOR = "OUTDOOR";
        public static final String WORKPLACE = "WORKPLACE";
    }

    /**
     * The values drop the underscores that the field names use, for example SUN_GLARE is
     * "SUNGLARE".
     */
    public static class ExposureTypes {
        public static final String BLUE_LIGHT = "BLUELIGHT";
        public static final String SUN_GLARE = "SUNGLARE";
        public static final String LIGHT_CHANGE = "LIGHTCHANGE";
        public static final String FOG_CONDITIONS = "FOG";
        public static final String UV = "UV";
    }

    public static class UnitOfMeasure {
        public static final String HOURS_DAY = "HOURS_DAY";
        public static final String TIMES_DAY = "TIMES_DAY";
        public static final String HOURS_WEEK = "HOURS_WEEK";
    }

    /**
     * An int code that callers compare against numeric error codes.
     */
    public static class ErrorCodes {
        public static final int INVALID_AUTH_TOKEN = 708;
    }
}
