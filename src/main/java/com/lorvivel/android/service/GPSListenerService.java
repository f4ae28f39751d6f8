package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorvivel.android.database.MiscEventTable;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the GNSS satellites used in the fix (Android N and later) and reports the count, at most
 * once a minute, to the misc events table and the detection engine's satellites channel.
 */
public class GPSListenerService extends Service {

    private static final long MIN_REPORT_INTERVAL = 60000L;

    private long lastReport;
    private Object gnssCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            register();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void register() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                int used = 0;
                for (int i = 0; i < status.getSatelliteCount(); i++) {
                    if (status.usedInFix(i)) {
                        used++;
                    }
                }
                report(used);
            }
        };
        try {
            locationManager.registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
            gnssCallback = callback;
        } catch (SecurityException e) {
            Logger.log(getApplicationContext(), Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SENSOR, getClass().getSimpleName(), "register()", "no location permission");
        }
    }

    private void report(int satellites) {
        long now = System.currentTimeMillis();
        if (now - lastReport < MIN_REPORT_INTERVAL) {
            return;
        }
        lastReport = now;
        JSONObject params = new JSONObject();
        try {
            params.put("count", satellites);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MiscEventTable.getInstance().insertEvent("gps_satellites", params, getApplicationContext());
        Tracker.getInstance(getApplicationContext()).updateSatellitesChannelData(now / 1000, satellites);
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && gnssCallback != null) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.unregisterGnssStatusCallback((GnssStatus.Callback) gnssCallback);
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
