package com.lorvivel.android.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.lorvivel.android.ble.BluetoothScanner;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.command.VapScanner;

/**
 * Job 1006 (every 15 minutes): the Wi-Fi access point scan and, where supported, the BLE scan that
 * older devices get from ScanRequestReceiver's alarms.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScanJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.JOB_SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "onStartJob()", "JobId: " + params.getJobId());
        VapScanner.getInstance().startScan(getApplicationContext(), false, null);
        if (DeviceUtils.isBleSupported(getApplicationContext())) {
            BluetoothScanner.getInstance().startScan(getApplicationContext(), null);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
