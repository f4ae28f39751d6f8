/*
 * Runs the same accelerometer step detection, reported as detector type 2, but holds a partial
 * wake lock while detecting so the CPU keeps processing sensor events with the screen off. On API
 * 21 and above, on devices that report a step detector, starting also schedules
 * StopCustomStepDetectorServiceWithWakeLock 15 minutes later through CoreManager under task id
 * 555.
 */
package com.lorvivel.android.service.stepdetection;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.lorvivel.android.service.StopCustomStepDetectorServiceWithWakeLock;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.command.CoreManager;

public class CustomStepDetectorServiceWithWakelock extends CustomStepDetectorService {

    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void startDetection() {
        super.startDetection();
        acquireWakeLock();

        if (DeviceUtils.hasStepDetector(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                long MINUTES_15 = 15 * 60 * 1000; // 15 mins

                CoreManager.getInstance().scheduleTask(this, 555, MINUTES_15, StopCustomStepDetectorServiceWithWakeLock.class, 0, null);
            }
        }
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
            // The lock is not reference-counted, so a single release undoes any number of
            // acquires.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    @Override
    protected void stopDetection() {
        super.stopDetection();
        try {
            if (wakeLock != null)
                wakeLock.release();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy already calls this class's stopDetection, so it runs twice here; any
        // exception from the second release is swallowed.
        super.onDestroy();
        stopDetection();
    }

    @Override
    protected int getDetectorType() {
        return 2;
    }
}
