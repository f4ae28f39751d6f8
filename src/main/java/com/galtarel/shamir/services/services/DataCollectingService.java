/*
 * Records user activities as start and finish pairs sent in by intents. Each start command first
 * asks GeneralMethods to start the location service, then reads the state, activity and start time
 * extras on a background AsyncTask. State 1 stores a partial record with the start time and the
 * location last written to ShamirApplication by LocationService. Any other state looks up the
 * partial record for that activity type; if its type state flag is set, the record becomes a
 * UserActivity saved through RealmHelper, and the partial record is deleted. Each step writes a
 * log line through RealmHelper.
 */
package com.galtarel.shamir.services.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.models.RealmPartialActivityDataModel;
import com.galtarel.shamir.services.model.objects.UserActivity;
import com.galtarel.shamir.services.model.objects.UserLocation;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import io.realm.Realm;

public class DataCollectingService extends Service {


    /**
     * Keys of the intent extras read in onStartCommand; STATE carries an int, not a string.
     */
    public static final String START_TIME = "startTime";
    public static final String ACTIVITY = "activity";
    public static final String STATE = "on";

    @Override
    public void onCreate() {
        super.onCreate();
        saveLogToRealm("DataCollectingService, onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveLogToRealm("DataCollectingService, onDestroy");
    }

    /**
     * With START_STICKY the system may restart the service with a null intent; then only the
     * location request and a log line happen.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // start location service to get user location
        GeneralMethods.startServiceForCurrentLocation(DataCollectingService.this);

        if (intent == null) {
            saveLogToRealm("DataCollectingService, onStartCommand, intent is null");
        }
        else {
            saveLogToRealm("DataCollectingService, onStartCommand, intent is not null. the activity is: " + intent.getStringExtra(ACTIVITY));
            // The Realm reads and writes run off the main thread; the intent is captured as a
            // final variable so the Runnable can read its extras later.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // State 1 starts the activity and any other state finishes it; a missing
                    // state reads as 0 and a missing start time as -1.
                    final int state = intent.getIntExtra(STATE, 0);
                    final String activity = intent.getStringExtra(ACTIVITY);
                    final long startTime = intent.getLongExtra(START_TIME, -1);
                    saveLogToRealm("DataCollectingService, AsyncTask for activity=" + activity + " state=" + state);
                    if (state == 1) {
                        startingActivity(startTime, activity);
                    }
                    else {
                        finishingActivity(activity);
                    }
                }
            });
        }

        // sticky, so the service is restarted if its process is killed
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Without fine location permission nothing is stored, not even with zero coordinates. With
     * permission but no stored location, the record is saved at 0.0, 0.0. The true argument is a
     * flag passed to RealmHelper as it stands.
     */
    private void startingActivity(long startTime, String type) {
        saveLogToRealm("DataCollectingService, startingActivity, start time is: " + startTime + ", type is: " + type);
        double latitude = 0.0;
        double longitude = 0.0;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = getCurrentLocation();
            latitude = location == null ? 0.0 : location.getLatitude();
            longitude = location == null ? 0.0 : location.getLongitude();
            RealmHelper.getInstance().setPartialActivityDataModelAsync(type, startTime, true, latitude, longitude);
            saveLogToRealm("DataCollectingService, startingActivity - save partial activity to realm");
        }
    }

    /**
     * buildActivityObject runs inside the try so that the partial record, which was loaded through
     * this Realm, is still usable; Realm objects cannot be read after their Realm is closed.
     */
    private void finishingActivity(String type) {
        // This Realm instance is closed once the partial record is no longer used.
        final Realm realm = Realm.getDefaultInstance();
        try {
        final RealmPartialActivityDataModel partialActivityDataModel = RealmHelper.getInstance().getPartialActivityDataModelAsync(realm, type);
        saveLogToRealm("DataCollectingService, finishingActivity, type is: " + type);
        if (duringActivity(partialActivityDataModel)) {
            saveLogToRealm("DataCollectingService, finishingActivity is DURING!, type is: " + type);
            buildActivityObject(partialActivityDataModel);
        }
        else {
            saveLogToRealm("DataCollectingService, finishingActivity, duplicate false entry");
        }
        } finally {
            realm.close();
        }
    }
    /**
     * The location is read once, before the null check, and serves as the end point of the
     * activity.
     */
    private void buildActivityObject(final RealmPartialActivityDataModel partialActivityDataModel) {
        final Location mlocation = getCurrentLocation();
        saveLogToRealm("DataCollectingService, buildActivityObject");

        if(partialActivityDataModel != null) {

            // With fenceResolution 0, the check returns true only when the stored start time is
            // later than now. For example, a start one second in the future gives -1000 < 0, and
            // the method returns without saving anything.
            long fenceResolution = 0;
            if (activityIsOverFenceResolution(partialActivityDataModel,fenceResolution)) {
                return;
            }

            final UserActivity mActivity = new UserActivity();
            mActivity.setStartTime(partialActivityDataModel.getStartTime());
            mActivity.setEndTime(System.currentTimeMillis());
            mActivity.setType(partialActivityDataModel.getType());

            // Start and end locations are both set only when a current location exists; otherwise
            // neither is set, even though the partial record holds start coordinates.
            if (mlocation != null) {
                mActivity.setUserLocationEnd(new UserLocation(mlocation.getLatitude(), mlocation.getLongitude()));
                mActivity.setUserLocationStart(new UserLocation(partialActivityDataModel.getLatitude(), partialActivityDataModel.getLongitude()));
            }

            saveToPersistence(mActivity);

            // A second Realm instance is opened only for the delete transaction and closed in the
            // finally block.
            Realm realm = Realm.getDefaultInstance();
            if ((realm == null) || (realm.isClosed())) {
                return;
            }

            try {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The isValid check skips records that are already deleted or whose Realm
                        // is no longer usable, so deleteFromRealm is not called on them.
                        if (partialActivityDataModel.isValid()) {
                            partialActivityDataModel.deleteFromRealm();
                        }
                    }
                });

            } finally {
                if (!realm.isClosed()) {
                    realm.close();
                }
            }

        }
        else {
            saveLogToRealm("DataCollectingService, buildActivityObject , partialActivityDataModel == null!!!!! could have crush!!");
        }
    }

    private void saveLogToRealm(String text) {
        RealmHelper.getInstance().saveRealmLogAsync(text);
    }

    /**
     * True when the time since the stored start, in milliseconds, is less than fenceResolution.
     */
    private boolean activityIsOverFenceResolution(RealmPartialActivityDataModel partialActivityDataModel, long fenceResolution) {
        return (System.currentTimeMillis() - partialActivityDataModel.getStartTime() < fenceResolution);
    }

    /**
     * A null record counts as not during an activity, so a finish with no matching start is logged
     * as a duplicate and ignored.
     */
    private boolean duringActivity(RealmPartialActivityDataModel partialActivityDataModel) {
        boolean result = false;
        if (partialActivityDataModel != null && partialActivityDataModel.isTypeState()) {
            result = true;
            saveLogToRealm("DataCollectingService, duringActivity - TRUE!");
        }
        else {
            result = false;
            saveLogToRealm("DataCollectingService, duringActivity - FALSE!");
        }
        return result;
    }

    private void saveToPersistence(UserActivity mActivity) {
        RealmHelper.getInstance().saveActivityAsync(mActivity);
        // The end time is logged in whole seconds by integer division of its millisecond value.
        saveLogToRealm("DataCollectingService, saveToPersistence SUCCESS" + mActivity.getType() + " for " + mActivity.getEndTime()/1000 + " seconds");
    }

    /**
     * May be null when LocationService has not yet stored a fix.
     */
    private Location getCurrentLocation() {
        return ShamirApplication.getInstance().getCurrentLocation();
    }

}
