package com.lorvivel.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.app.job.JobParameters;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.service.activity.ActivityRecognitionIntentService;
import com.lorvivel.android.service.location.LocationUpdatesIntentService;
import com.lorvivel.android.service.stepdetection.CustomStepDetectorService;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.command.CoreManager;
import com.lorvivel.command.Preferences;
import com.lorvivel.ratatouille.Ratatouille;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** S9: background collection lands in the SDK's tables and reaches the detection engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCollectionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        Preferences.getInstance(app).getEditor().clear().commit();
        Preferences.getInstance(app).setAccessToken("sdk-token-s9");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private String engine(String channel) {
        Ratatouille engine = ReflectionHelpers.getField(Tracker.getInstance(app), "ratatouille");
        return engine.getPersistence().toJson().optString(channel);
    }

    private int rows(String table) {
        try (Cursor c = DatabaseHandler.getInstance(app).query(table, null, null, null, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Runs the next started intent for the service, as the system would. */
    private void runNext(Class<? extends Service> service) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService(service.asSubclass(IntentService.class), i).create().handleIntent();
                } else {
                    idleWorker(Robolectric.buildService(service, i).create().startCommand(0, 1).get());
                }
                return;
            }
        }
        throw new AssertionError("not started: " + service.getSimpleName());
    }

    private static void idleWorker(Service baseService) {
        Handler handler = ReflectionHelpers.getField(baseService, "handler");
        shadowOf(handler.getLooper()).idle();
    }

    // S9: step detector events, counted per minute, go to the steps table and the MobileSteps channel
    @Test
    public void stepsAreRecordedAndSentToTheEngine() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(sensor);
        Robolectric.buildService(StepDetectionService.class).create().startCommand(0, 1);

        int before = rows("table_steps_logging");
        long now = System.nanoTime();
        for (long t : new long[]{now - 70_000_000_000L, now - 70_000_000_000L, now - 70_000_000_000L, now}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{1f}).setTimestamp(t).build());
        }
        assertEquals(before + 1, rows("table_steps_logging"));
        assertTrue(engine("MobileSteps").matches(".*\"numberOfSteps\":[123]\\b.*"));
    }

    // S9: step detection stopped before any step leaves no sensor listener registered
    @Test
    public void stoppedStepDetectionLeavesNoSensorListener() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR, true);
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        Robolectric.buildService(StepDetectionService.class).create().startCommand(0, 1).destroy();
        assertTrue(sensors.getListeners().isEmpty());
        // the plain accelerometer step detector, stopped, leaves none either
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<CustomStepDetectorService> custom = Robolectric.buildService(CustomStepDetectorService.class).create().startCommand(0, 1);
        idleWorker(custom.get());
        assertFalse(sensors.getListeners().isEmpty());
        custom.destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    // S9: activity recognition (command 20) and location fixes (command 21) through the Play-services stand-in
    @Test
    public void activitiesAndLocationFixesAreRecordedAndSentToTheEngine() {
        for (int command : new int[]{20, 21}) {
            Robolectric.buildService(CommandService.class, new Intent(app, CommandService.class)
                    .putExtra("com.lorvivel.android.EXTRA_COMMAND", command)).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();

        int activities = rows("recognition"), locations = rows("location_loging");
        long minuteAgo = System.currentTimeMillis() - 60_000L;
        assertTrue(0 < ActivityRecognition.ActivityRecognitionApi.sendResult(app, new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(DetectedActivity.WALKING, 80)), minuteAgo)));
        runNext(ActivityRecognitionIntentService.class);
        // the timer service's end-of-minute call
        Robolectric.buildIntentService(ActivityRecognitionIntentService.class,
                new Intent(app, ActivityRecognitionIntentService.class).putExtra("ACTIVITY_TIMER_DONE", true)).create().handleIntent();
        assertTrue(rows("recognition") > activities);
        assertTrue(engine("ActivityRecognition").contains("\"time\":" + minuteAgo / 1000));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.08);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        runNext(LocationUpdatesIntentService.class);
        assertEquals(locations + 1, rows("location_loging"));
        assertTrue(engine("Location").contains("32.08"));
    }

    // S9: the scan job's Wi-Fi scan (VisibleAccessPoints channel) and BLE scan (devices seen twice in a scan)
    @Test
    public void scanJobRecordsAccessPointsAndBleDevices() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        ScanResult ap = new ScanResult();
        ap.BSSID = "aa:bb:cc:dd:ee:ff";
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);

        int aps = rows("visible_access_points"), bles = rows("bluetooth_detected_devices");
        Robolectric.buildService(ScanJobService.class).create().get().onStartJob(ReflectionHelpers.callConstructor(JobParameters.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(aps + 1, rows("visible_access_points"));
        assertTrue(engine("VisibleAccessPoints").contains("aa:bb:cc:dd:ee:ff"));

        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
            callback.onLeScan(device, -61, new byte[0]);
        }
        assertEquals(bles + 1, rows("bluetooth_detected_devices"));
    }

    // S9: a destroyed collection service ends its worker thread
    @Test
    public void destroyedServiceEndsItsWorkerThread() throws Exception {
        Service idle = Robolectric.buildService(DeviceIdleService.class).create().destroy().get();
        Thread worker = ReflectionHelpers.<Handler>getField(idle, "handler").getLooper().getThread();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    // S9: a device-state broadcast (Charger channel) and the idle-mode change
    @Test
    public void deviceStateAndIdleModeAreRecorded() {
        int states = rows("device_state"), idles = rows("device_idle");
        CoreManager.setReceiversEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        runNext(DeviceStateMonitorService.class);
        assertTrue(rows("device_state") > states);
        assertTrue(engine("Charger").contains("\"charging\":true"));

        DeviceIdleService idle = Robolectric.buildService(DeviceIdleService.class).create().get();
        shadowOf(app.getSystemService(PowerManager.class)).setIsDeviceIdleMode(true); // broadcasts the change, as the platform does
        idleWorker(idle);
        assertEquals(idles + 1, rows("device_idle"));
    }
}
