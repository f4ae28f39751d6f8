package com.lorvivel.android.consts;

import java.io.Serializable;

/**
 * Interval constants are in milliseconds.
 */
public class Consts {

    public static String EXTRA_TYPE_KEY = "com.lorvivel.android.EXTRA_TYPE";

    /**
     * 1,500,000 ms is 25 × 60,000 ms.
     */
    public static long shortInterval = 1500000L;    //25 minutes interval
    public static long mediumInterval = 1800000L;   //30 minutes interval
    /**
     * 10,800,000 ms is 3 × 3,600,000 ms.
     */
    public static long threeHourInterval = 10800000L;

    /**
     * This is computed in int arithmetic: 28,800,000 ms, well within the int range before it
     * widens to long.
     */
    public static long eightHourInterval = 1000 * 60 * 60 * 8;

    public static long oneMinuteInterval = 60*1000L;


    public static long fifteenMinuteInterval = 900000L; //15 minute interval in millisecond

    /**
     * This holds the same 900,000 ms as fifteenMinuteInterval.
     */
    public static long quarterHourInterval = 900000L;

    /** Delay of the sync scheduled after a locally detected event. */
    public static long SYNC_INTERVAL = 1800000L;
    /** Period of the activity and location watchdog job (job 1001). */
    public static long ACTIVITY_WATCHDOG_INTERVAL = 900000L;
    /** Period of the Wi-Fi access point scan alarm. */
    public static long VAP_SCAN_INTERVAL = 900000L;
    /** Period of the secondary collections sync alarm. */
    public static long SECONDARY_SYNC_INTERVAL = 3600000L;
    /** Channels are not sent again within 2 minutes of the last send. */
    public static long MIN_CHANNELS_SYNC_INTERVAL = 120000L;
    /** Visible devices are not sent again within a minute of the last send. */
    public static long MIN_SEND_INTERVAL_MILLIS = 60000L;
    /** BLE scans are not sent again within 15 seconds of the last send. */
    public static long FIFTEEN_SECONDS = 15000L;
    /** Logs are not sent again within 3 hours of the last send. */
    public static long MINIMUM_FILE_SEND_INTERVAL = 10800000L;
    /** After 8 hours logs are sent whatever the power and Wi-Fi state. */
    public static long MINIMUM_OPPORTUNISTIC_BATCH_SEND_INTERVAL = 28800000L;
    /** Activity recognition is restarted when no sample came for 30 minutes. */
    public static long MAX_SAMPLE_INTERVAL_FOR_RESTART = 1800000L;
    /** Location updates are restarted when the last fix is an hour old. */
    public static long LOCATION_STALE_THRESHOLD = 3600000L;
    /** Extra key of the login type in the authentication-complete broadcast. */
    public static String EXTRA_LOGIN_TYPE = "com.lorvivel.android.EXTRA_LOGIN_TYPE";

    /**
     * The table handlers put these values into exported records under "syncSource" when a source
     * is given.
     */
    public enum SyncSource implements Serializable {
        NotDefined,
        AppGoesToTheForeground,
        Ble,
        DataSyncJobService,
        SyncSecondaryCollections,
        WakeUp,
        EventDetectedLocally,
        SyncDataAfterEvent,
        GeofenceEvent,
        LocationUpdate,
        ActivityRecognitionFlushPreviousMinuteBatch,
        SyncCollectedLocationsAndActivities,
        SyncAirplaneModeNotActive,
        PowerConnected,
        RatatouillePostChannelsRequest,
        SyncRatatouilleLoggingCommand,
        ExitDeviceIdle,
        ActivityRecognitionEvent,
        ApiServices,
        NightSyncJob,
        Authentication,
        RetryAfterNetworkConnection,
        ErrorCantExtractSource,
    }

    public enum Source{
        continuous,
        onChange,
    };

    public enum PickersCookie{
        None,
        UpdatePerson,
        UpdatePlaceFromFreeLabel,
        NewPlace,
    };

    public enum PickersSelection {
        People,
        Places,
        Activities,
        Services,
        Account,
        Date,
        Time,
        Name,
        None,
        NodeWasAddedAndLabeled
    }

    public enum LorvivelStateAlert {
        None,
        Permission,
        Sensor

    }
}
