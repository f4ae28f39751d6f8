/*
 * Wraps one SharedPreferences file behind a lazily created singleton with typed getters and
 * setters, each setter writing one key. Getters supply their own defaults: 0 for most timestamps
 * and false for most flags, with exceptions such as -1 and true. Several pairs of differently
 * named methods share one key, and a block of alias methods near the end delegates to the older
 * accessors. clear wipes the file but carries three permission and alert flags across the wipe.
 */
package com.lorvivel.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide access to the "lorvivel_preferences" file. Every setter writes with commit(), so the
 * value is on disk when the setter returns.
 */
public class Preferences {

    //
    // Singleton
    //
    private static Preferences instance = null;

    //
    // Core
    //

    private final String userNameKey = "prefs_my_user_name";
    /**
     * The user name and email keys are only written by this class, while the id and token keys
     * also have getters.
     */
    private final String userEmailKey = "prefs_my_user_email";
    private final String userCreatedDateKey = "key_date_user_created";
    private final String accessTokenKey = "KEY_ACCESS_TOKEN";
    private final String lorvivelIdKey = "KEY_LORVIVEL_ID";

    private final String lastWokeUpKey = "KEY_LAST_TIME_WOKE_UP_RECORDED";

    protected SharedPreferences preferences = null;
    protected Context context = null;

    //
    // Constructor
    //

    protected Preferences(Context context) {
        // The file is opened from the given context, while only the application context is kept
        // for string resources and logging.
        this.preferences = context.getSharedPreferences("lorvivel_preferences", Context.MODE_PRIVATE);
        this.context = context.getApplicationContext();
    }

    //
    // Methods
    //

    public static Preferences getInstance(Context context) {
        // Once the instance exists, contexts passed to later calls are ignored.
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    public void clear() {
        // The three flags are read before the wipe and written back after it, so permission and
        // alert state survive a clear; each restore is its own commit.
        boolean locationPermissionDialogSeen = shouldDisplayPermissionLocationDialog();
        boolean isPermissionHandled = isPermissionHandled();
        boolean isSensorStateAlertHandled = isSensorStateAlert();
        preferences.edit().clear().commit();
        setPermissionHandled(isPermissionHandled);
        setSensorStateAlert(isSensorStateAlertHandled);
        setShouldDisplayPermissionLocationDialog(locationPermissionDialogSeen);
    }

    public String getLorvivelId() {
        // Returns the empty string, not null, when no id was stored.
        return preferences.getString(lorvivelIdKey, "");
    }

    public void setUserName(String userName) {
        preferences.edit().putString(userNameKey, userName).commit();
    }

    public void setUserEmail(String userEmail) {
        preferences.edit().putString(userEmailKey, userEmail).commit();
    }

    public void setUserCreatedDate(long userCreatedDate) {
        // Zero or negative times are ignored, leaving any earlier value in place.
        if (userCreatedDate > 0) {
            preferences.edit().putLong(userCreatedDateKey, userCreatedDate).commit();
        }
    }

    public void setAccessToken(String accessToken) {
        preferences.edit().putString(accessTokenKey, accessToken).commit();
    }

    public String getAccessToken() {
        // Null when no token is stored.
        return preferences.getString(accessTokenKey, null);
    }

    public void setLorvivelId(String lorvivelId) {
        preferences.edit().putString(lorvivelIdKey, lorvivelId).commit();
    }

    public SharedPreferences.Editor getEditor() {
        // Returns a fresh editor; changes reach the file only when the caller calls commit or
        // apply.
        return preferences.edit();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public Context getContext() {
        return context;
    }

    public void setMinimumVersion(int minimumVersionNumber) {
        // Written only; this class has no getter for the minimum version.
        preferences.edit().putInt("key_minimum_version_number", minimumVersionNumber).commit();
    }

    public void setShouldSendBackgroundLog(boolean shouldSendBackgroundLog) {
        // Both background-log flags read false until stored.
        preferences.edit().putBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG", shouldSendBackgroundLog).commit();
    }

    public boolean shouldSendBackgroundLog() {
        return preferences.getBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG", false);
    }

    public void setShouldSendBackgroundLogForce(boolean shouldSendBackgroundLog) {
        preferences.edit().putBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG_FORCE", shouldSendBackgroundLog).commit();
    }

    public boolean shouldSendBackgroundLogForce() {
        return preferences.getBoolean("KEY_SHOULD_SEND_BACKGROUND_LOG_FORCE", false);
    }

    public void setLastWokeUpRecorded(long lastWokeUpRecorded) {
        preferences.edit().putLong(lastWokeUpKey, lastWokeUpRecorded).commit();
    }

    public long getLastWokeUpRecorded() {
        // -1 signals that no wake-up was ever recorded.
        return preferences.getLong(lastWokeUpKey, -1);
    }

    public void setLastAuthenticationTime(long loginTime) {
        // Stored under the key that getLoginTime reads.
        preferences.edit().putLong("KEY_SET_LOGIN_TIME", loginTime).commit();
    }

    /**
     * Returns -1 when no authentication time was ever set.
     */
    public long getLoginTime() {
        return preferences.getLong("KEY_SET_LOGIN_TIME", -1l);
    }

    public boolean isRunner() {
        // The key name comes from a string resource, so it matches whatever that resource holds.
        return preferences.getBoolean(context.getString(R.string.lorvivel_sdk_key_im_a_runner), false);
    }

    public void setLorvivelHandlesStateAlert(boolean lorvivelHandlesStateAlert) {
        preferences.edit().putBoolean("LORVIVEL_HANDLES_STATE_ALERT", lorvivelHandlesStateAlert).commit();
    }

    public boolean isLorvivelHandlesStateAlert() {
        return preferences.getBoolean("LORVIVEL_HANDLES_STATE_ALERT", false);
    }

    public void setShouldDisplayPermissionLocationDialog(boolean shown) {
        preferences.edit().putBoolean("SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG", shown).commit();
    }

    public boolean shouldDisplayPermissionLocationDialog(){
        // Defaults to true, so this reads true until false is stored; clear keeps this value.
        return preferences.getBoolean("SHOULD_DISPLAY_PERMISSION_LOCATION_DIALOG", true);
    }

    public void setShouldUsePedometer(boolean shouldUsePedometer) {
        // Backs both shouldUsePedometer and isCustomStepDetectionEnabled.
        preferences.edit().putBoolean("SHOULD_USE_CUSTOM_PEDOMETER", shouldUsePedometer).commit();
    }

    public boolean shouldUsePedometer() {
        return preferences.getBoolean("SHOULD_USE_CUSTOM_PEDOMETER", false);
    }

    public boolean isWeaveSdkEnabled() {
        // No method in this class writes this key; it reads false until the key is present.
        return preferences.getBoolean("KEY_IS_WEAVE_LOGGED_IN", false);
    }

    /**
     * Generic string access for keys without a dedicated method; getStringValue returns null when
     * the key is absent.
     */
    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getStringValue(String key) {
        return preferences.getString(key, null);
    }

    public boolean isPioneerEnabled() {
        // Like isRunner, the key name is taken from a string resource.
        return preferences.getBoolean(context.getString(R.string.lorvivel_sdk_key_im_a_pioneer), false);
    }

    public long getLastDeviceStateSyncTimestamp() {
        // The sync timestamps below read 0 when never stored.
        return preferences.getLong("KEY_SYNC_DEVICE_STATE", 0l);
    }

    public void setLastDeviceStateSyncTimestamp(long lastSyncedTimestampInMillis) {
        preferences.edit().putLong("KEY_SYNC_DEVICE_STATE", lastSyncedTimestampInMillis).commit();
    }

    public long getLastBleSyncTime() {
        return preferences.getLong("KEY_LAST_BLUETOOTH_SYNC_TIMESTAMP", 0l);
    }

    public void setLastBleSyncTime(long lastSyncedTimestampInMillis) {
        preferences.edit().putLong("KEY_LAST_BLUETOOTH_SYNC_TIMESTAMP", lastSyncedTimestampInMillis).commit();
    }

    public long getLastVisibleDevicesSync() {
        // Reads the same key that setLastAttemptTime writes.
        return preferences.getLong("KEY_LAST_DEVICES_SYNC_TIMESTAMP", 0l);
    }

    public void setLastAttemptTime(long lastSyncedTimestampInMillis) {
        preferences.edit().putLong("KEY_LAST_DEVICES_SYNC_TIMESTAMP", lastSyncedTimestampInMillis).commit();
    }

    public long getLastSensorsSync() {
        return preferences.getLong("KEY_SYNC_SENSORS", 0l);
    }

    public void setLastSensorsSync(long lastSyncedTimestampInMillis) {
        preferences.edit().putLong("KEY_SYNC_SENSORS", lastSyncedTimestampInMillis).commit();
    }

    public long getLastRatatouilleSync() {
        return preferences.getLong("KEY_SYNC_RATATOUILLE_LOGS", 0l);
    }

    public void setLastRatatouilleSync(long lastSyncedTimestampInMillis) {
        preferences.edit().putLong("KEY_SYNC_RATATOUILLE_LOGS", lastSyncedTimestampInMillis).commit();
    }

    public long getLastGattSyncTime() {
        return preferences.getLong("KEY_SYNC_BLUETOOTH_GATT", 0l);
    }

    public void setLastGattSyncTime(long lastSyncedTimestampInMillis) {
        preferences.edit().putLong("KEY_SYNC_BLUETOOTH_GATT", lastSyncedTimestampInMillis).commit();
    }

    public long getLastLogSyncTime() {
        return preferences.getLong("KEY_SYNC_SEND_LOGS", 0l);
    }

    public void setLastLogSyncTime(long lastSyncedTimestampInMillis) {
        preferences.edit().putLong("KEY_SYNC_SEND_LOGS", lastSyncedTimestampInMillis).commit();
    }

    public boolean isSendingLogsOngoing() {
        // These ongoing flags are persisted, so a true value outlives the process until false is
        // written.
        return preferences.getBoolean("KEY_SYNC_SEND_GENERAL_LOGS_IS_ONGOING_PROCESS", false);
    }

    public boolean isEventTableInitialized() {
        // Written by setDefinitionsSaved.
        return preferences.getBoolean("KEY_EVENT_TABLE_INITIALIZED", false);
    }

    public void setDefinitionsSaved(boolean initialized) {
        preferences.edit().putBoolean("KEY_EVENT_TABLE_INITIALIZED", initialized).commit();
    }

    public void setSendingLogs(boolean ongoing) {
        preferences.edit().putBoolean("KEY_SYNC_SEND_GENERAL_LOGS_IS_ONGOING_PROCESS", ongoing).commit();
    }

    public long getLastChannelsSyncTimestamp() {
        return preferences.getLong("KEY_SYNC_CHANNELS", 0l);
    }

    public void setLastChannelsSyncTimestamp(long lastSyncedTimestampInMillis) {
        preferences.edit().putLong("KEY_SYNC_CHANNELS", lastSyncedTimestampInMillis).commit();
    }

    public ArrayList<Long> getSyncTimestamps() {
        // Stored values are decimal strings. Long.valueOf throws NumberFormatException on any
        // other text, and the list order follows the set's iteration order, which is unspecified.
        Set<String> set = preferences.getStringSet("KEY_DELAYED_DATA_COLLECTION_SYNC_TIMESTAMPS", null);
        ArrayList<Long> arrayList = new ArrayList<>();
        if (set != null && !set.isEmpty()) {
            for (String timestamp : set) {
                arrayList.add(Long.valueOf(timestamp));
            }
        }
        return arrayList;
    }

    public void addSyncTimestamp(long timestamp) {
        // Prunes before adding: an old entry is kept only if it is at most
        // Consts.quarterHourInterval milliseconds old at call time, then the new value is added
        // unconditionally. With an interval Q, an entry Q ms old stays and one Q+1 ms old is
        // dropped. Adding a value already present leaves a single copy.
        Set<String> set = preferences.getStringSet("KEY_DELAYED_DATA_COLLECTION_SYNC_TIMESTAMPS", new HashSet<String>());
        // A new set is built instead of editing the one getStringSet returned, which must not be
        // modified.
        Set<String> condensedSet = new HashSet<>();
        for (String oldTimestamp : set) {
            if (System.currentTimeMillis() - Long.valueOf(oldTimestamp) <= Consts.quarterHourInterval) {
                condensedSet.add(oldTimestamp);
            }
        }
        condensedSet.add(String.valueOf(timestamp));
        preferences.edit().putStringSet("KEY_DELAYED_DATA_COLLECTION_SYNC_TIMESTAMPS", condensedSet).commit();
    }

    public long getLastSampleTime() {
        // Written by setLastActivityTime.
        return preferences.getLong("KEY_LAST_AR_TIMESTAMP", 0l);
    }

    public void setLastActivityTime(long timestamp) {
        preferences.edit().putLong("KEY_LAST_AR_TIMESTAMP", timestamp).commit();
    }

    public long getLastRestart() {
        return preferences.getLong("KEY_LAST_RESTART_LOCATION_REGISTRATION_TIMESTAMP", 0l);
    }

    public void setLastRestart(long timestamp) {
        // This key is separate from the one setLastRestartTime writes.
        preferences.edit().putLong("KEY_LAST_RESTART_LOCATION_REGISTRATION_TIMESTAMP", timestamp).commit();
    }

    public long getLastRequestTime() {
        // Written by setLastRestartTime, not by setLastRestart.
        return preferences.getLong("KEY_LAST_RESTART_ACTIVITY_RECOGNITION_REGISTRATION_TIMESTAMP", 0l);
    }

    public void setLastRestartTime(long timestamp) {
        preferences.edit().putLong("KEY_LAST_RESTART_ACTIVITY_RECOGNITION_REGISTRATION_TIMESTAMP", timestamp).commit();
    }

    public long getLastLocationRequestTime() {
        return preferences.getLong("KEY_LAST_GET_EXACT_LOCATION_REQUEST_TIMESTAMP", 0l);
    }

    public void setLastLocationRequestTime(long timestamp) {
        preferences.edit().putLong("KEY_LAST_GET_EXACT_LOCATION_REQUEST_TIMESTAMP", timestamp).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        // Missing keys read as 0.
        return preferences.getLong(key, 0l);
    }

    public void setLogLevel(Logger.Level level) {
        // Stores the enum constant name, the form getLogLevel parses back.
        preferences.edit().putString("log_level", level.name()).commit();
    }

    public Logger.Level getLogLevel() {
        // A missing, empty or unknown level name gives WARNING; an unknown name is also logged as
        // an error.
        String levelStr = preferences.getString("log_level", null);
        Logger.Level level;
        if (!TextUtils.isEmpty(levelStr)) {
            try {
                level = Logger.Level.valueOf(levelStr);
            } catch (IllegalArgumentException e) {
                Logger.logExceptionWithContext(getContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, "Preferences", "getLogLevel()", e);
                level = Logger.Level.WARNING;
            }
        } else {
            level = Logger.Level.WARNING;
        }
        return level;
    }

    public void setLorvivelAsForeground(boolean isForeground) {
        // Also backs isForegroundEnabled.
        preferences.edit().putBoolean("lorvivel_as_foreground", isForeground).commit();
    }

    public boolean isLorvivelAsForeground() {
        return preferences.getBoolean("lorvivel_as_foreground", false);
    }

    public boolean isSyncSendRatLogsOngoing() {
        // Written by setSyncing.
        return preferences.getBoolean("KEY_SYNC_SEND_RAT_LOGS_IS_ONGOING_PROCESS", false);
    }

    public void setSyncing(boolean ongoing) {
        preferences.edit().putBoolean("KEY_SYNC_SEND_RAT_LOGS_IS_ONGOING_PROCESS", ongoing).commit();
    }

    public boolean isPermissionHandled() {
        // Defaults to true. isStateAlertEnabled and setStateAlertEnabled read and write this same
        // key, and clear keeps it.
        return preferences.getBoolean("permission_handled", true);
    }

    public void setPermissionHandled(boolean isHandled) {
        preferences.edit().putBoolean("permission_handled", isHandled).commit();
    }

    public void setSensorStateAlert(boolean isSensorState) {
        preferences.edit().putBoolean("sensor_state_alert", isSensorState).commit();
    }

    public boolean isSensorStateAlert() {
        // clear keeps this flag as well.
        return preferences.getBoolean("sensor_state_alert", false);
    }

    public void setLocationPermissionDefined(boolean isLocationPermission) {
        preferences.edit().putBoolean("location_permission_defined", isLocationPermission).commit();
    }

    public boolean isLocationPermissionDefined() {
        return preferences.getBoolean("location_permission_defined", false);
    }

    public boolean isStateAlertEnabled() {
        // The methods from here through getSharedPreferences forward to other accessors and add no
        // behavior of their own.
        return isPermissionHandled();
    }

    public void setStateAlertEnabled(boolean enabled) {
        setPermissionHandled(enabled);
    }

    public boolean isForegroundEnabled() {
        return isLorvivelAsForeground();
    }

    public String getUserId() {
        return getLorvivelId();
    }

    public boolean isCustomStepDetectionEnabled() {
        return shouldUsePedometer();
    }

    public SharedPreferences getSharedPreferences() {
        return getPreferences();
    }

    /**
     * Background collection and upload run unless this is turned off; true when never stored.
     */
    public boolean isServiceEnabled() {
        return preferences.getBoolean("KEY_SERVICE_ENABLED", true);
    }

    public boolean isRatatouilleLoggingDisabled() {
        return preferences.getBoolean("KEY_RATATOUILLE_LOGGING_DISABLED", false);
    }

    public void setServerTime(long serverTime) {
        // Server time, application key, app name and app version have setters only; nothing in
        // this class reads them back.
        preferences.edit().putLong("KEY_SERVER_TIME", serverTime).commit();
    }

    public void setApplicationKey(String applicationKey) {
        preferences.edit().putString("KEY_APPLICATION_KEY", applicationKey).commit();
    }

    public void setAppName(String appName) {
        preferences.edit().putString("KEY_APP_NAME", appName).commit();
    }

    public void setAppVersion(String appVersion) {
        preferences.edit().putString("KEY_APP_VERSION", appVersion).commit();
    }
}
