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
