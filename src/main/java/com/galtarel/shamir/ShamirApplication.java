package com.galtarel.shamir;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.galtarel.shamir.services.analytics.MixPanelManager;
import com.galtarel.shamir.services.receivers.WifiAlarmReceiver;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application that sets up crash reporting, fonts, analytics, the Realm database and language, and
 * holds static app state.
 */
public class ShamirApplication extends MultiDexApplication {

    private static final String LOG_TAG = ShamirApplication.class.getSimpleName();

    public Environment mEnvironment;

    private static Context mContext;

    private static boolean isActivityVisible;
    private static boolean isDayOnePopUpTimerRunning;

    /**
     * Popup delays in milliseconds, passed to startDayOnePopUpTimer.
     */
    public static final int DAY_ONE_SHORT_POP_UP_DELAY = 5000;
    public static final int DAY_ONE_POP_UP_DELAY = 10000;

    private WifiAlarmReceiver wifiAlarmReceiver = new WifiAlarmReceiver();

    private Location currentLocation;
    private int mJobId = 0;

    private enum Environment {
        QA,
        PROD
    }

    /**
     * Set only at the end of onCreate, so getInstance returns null if called before then.
     */
    private static ShamirApplication mApplicationInstance;

    public static ShamirApplication getInstance() {
        return mApplicationInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the variables:
        mEnvironment = Environment.PROD;
        // Static application context, used by static helpers and the popup timer.
        mContext = getApplicationContext();

        // Initialize Crashlytics with Fabric:
        Fabric.with(this, new Crashlytics());

        // Initialize the Calligraphy libary for the fonts:
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.avenir_next_lt_pro_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Initialize the MixPanel:
        MixPanelManager.getInstance().initMixpanel(getApplicationContext());

        AppEventsLogger.activateApp(this); // Init facebook analytics

        // Realm is set up before the language so the database exists before anything else starts.
        initRealm();
        setAppLanguage();

        mApplicationInstance = this;
    }

    private void setAppLanguage() {
        // A null language means the user has not picked one yet.
        String language = SecurePreferences.getInstance().getUserLanguage();

        //If it isn't the first time using the app - get the app's language:
        if (language != null) {
            GeneralMethods.setAppLanguage(this, language);
        } else {
            //If the user didn't choose language yet then by default set it to french for that brand's version
            if (GeneralMethods.isAfflelouVersion())
                GeneralMethods.setAppLanguage(this, "fr");
        }
    }

    /**
     * starts the timer for the popup that pops up after Day One on the required condition
     *
     * @param DELAY_TIME   Time to delay the popup AFTER DayOne action
     */
    public static void startDayOnePopUpTimer(int DELAY_TIME) {
        startDayOnePopUpTimer(DELAY_TIME, null);
    }

    /**
     * starts the timer for the popup that pops up after Day One on the required condition
     *
     * @param DELAY_TIME   Time to delay the popup AFTER DayOne action
     * @param iCallback {@link I_DialogFragmentCallback} Nullable DayOne callback methods that triggers on what happens on this popup
     */
    public static void startDayOnePopUpTimer(int DELAY_TIME, final I_DialogFragmentCallback iCallback) {
        // The flag stays true until the delayed runnable runs; starting again schedules a second
        // broadcast.
        isDayOnePopUpTimerRunning = true;

        // The Handler is bound to the calling thread's looper, so this must be called from a
        // thread that has one, usually the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDayOnePopUpTimerRunning = false;

                Intent intent = new Intent("com.galtarel.shamir.show_day_one_popup");

                if (iCallback != null)
                    intent.putExtra("callback", iCallback);

                // A local broadcast stays inside this app.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }, DELAY_TIME);
    }

    public boolean isQaVersion() {
        return mEnvironment == Environment.QA;
    }

    public static boolean isDayOnePopUpTimerRunning() {
        return isDayOnePopUpTimerRunning;
    }

    public static boolean isActivityVisible() {
        return isActivityVisible;
    }

    public static void activityResumed() {
        isActivityVisible = true;
    }

    public static void activityPaused() {
        isActivityVisible = false;
    }

    public static Context getContext() {
        return mContext;
    }

    public void setWifiAlarm() {
        // The receiver is recreated if null so setting and canceling never fail on a missing
        // object.
        if (wifiAlarmReceiver == null) {
            wifiAlarmReceiver = new WifiAlarmReceiver();
        }
        wifiAlarmReceiver.setAlarm(this);

    }

    public void cancelWifiAlarm() {
        if (wifiAlarmReceiver == null) {
            wifiAlarmReceiver = new WifiAlarmReceiver();
        }
        wifiAlarmReceiver.cancelAlarm(this);
    }

    /**
     * Any schema change that needs a migration deletes the local Realm file and its data.
     */
    private void initRealm() {
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration
                .Builder()
                .name(getString(R.string.realmName))
                .deleteRealmIfMigrationNeeded()
                .build();

        Realm.setDefaultConfiguration(config);
    }

    public static boolean isNetworkAvailable() {
        // Uses the static context, so this works only after onCreate has run.
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnected();
    }

    public void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }
}
