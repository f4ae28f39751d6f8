package com.lorvivel.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.command.CoreManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.sdk.Device;
import server.sdk.Uploads;

/** S10: the SDK's scheduled sync jobs send the stored rows to the SDK server and clear them; offline, commands wait as pending. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    private static final Application app = RuntimeEnvironment.getApplication();
    private static final String PENDING = "table_network_pending_commands", SYNC_STATES = "column_json_bundle LIKE ?", COMMAND_55 = "%\"command\":55,%";

    private static JobScheduler scheduler() {
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** A new SDK user; the coordinator started as at the SDK's login (CoreManager.resetState) starts its services and schedules its jobs. */
    public static void signedInWithScheduledJobs() {
        Device.signInNewUser();
        CoreManager.getInstance().startCoordinator(RuntimeEnvironment.getApplication());
        Device.until(() -> scheduler().getPendingJob(45) != null && scheduler().getPendingJob(454) != null);
    }

    /** Runs the scheduled job as JobScheduler does: the job's service gets onStartJob with the job's id and extras. */
    public static void runScheduledJob(int id) throws Exception {
        JobInfo job = scheduler().getPendingJob(id);
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", id);
        ReflectionHelpers.setField(params, "extras", job.getExtras());
        Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class))
                .create().get().onStartJob(params);
    }

    private static int rows(String table, String where, String... args) {
        try (Cursor c = DatabaseHandler.getInstance(app).query(table, null, where, args, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static boolean serverGotSteps(int steps) {
        for (JSONObject body : Uploads.received("api/channels")) {
            if (body.optJSONObject("channel").optJSONArray("steps") != null
                    && body.optJSONObject("channel").optJSONArray("steps").optJSONObject(0).optInt("steps") == steps) {
                return true;
            }
        }
        return false;
    }

    // S10
    @Test
    public void dataSyncSendsStoredRowsAndPendingCommandsWaitForTheNetwork() throws Exception {
        signedInWithScheduledJobs();
        StepCountStore.getInstance().recordSteps(app, System.currentTimeMillis() - 120_000L, 4242, 0);
        Location fix = new Location("gps");
        fix.setLatitude(32.1);
        fix.setLongitude(34.8);
        fix.setTime(System.currentTimeMillis() - 60_000L);
        LocationsLoggingTableHandler.getInstance().insertLocation(app, fix, LocationsLoggingTableHandler.LocationSource.continuous);
        long seen = System.currentTimeMillis(); // two devices seen at once
        for (String mac : new String[]{"11:22:33:44:55:10", "11:22:33:44:55:11"}) {
            DeviceDatabase.getInstance().addScanResult(app, seen, -60, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        }

        // The periodic data sync job (id 45).
        runScheduledJob(45);
        Device.until(() -> serverGotSteps(4242) && rows("table_steps_logging", "steps_count = ?", "4242") == 0);
        Device.until(() -> rows("bluetooth_detected_devices", null) == 0);
        String ble = Uploads.received("api/logging/bluetooth").toString();
        assertTrue(ble.contains("11:22:33:44:55:10") && ble.contains("11:22:33:44:55:11"));
        assertEquals(0, rows("location_loging", "synced_with_server = ? AND location_json_data LIKE ?", "no", "%\"lat\":32.1,%"));

        // Offline, the hourly sync job's (id 454) device-state sync waits in the pending table.
        DeviceStateTableHandler.getInstance().insertState(app, "batterySaver", "on-s10", Consts.Source.onChange.name());
        DeviceStateTableHandler.getInstance().insertState(app, "wifi", "off-s10", Consts.Source.onChange.name());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        runScheduledJob(454);
        Device.until(() -> rows(PENDING, SYNC_STATES, COMMAND_55) == 1);
        assertEquals(2, rows("device_state", "state_value LIKE ?", "%-s10"));

        // The network returns: the connectivity broadcast to the started InternetConnectivityService runs the pending commands.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.until(() -> rows("device_state", "state_value LIKE ?", "%-s10") == 0);
        String states = Uploads.received("api/logging/device_states").toString();
        assertTrue(states.contains("on-s10") && states.contains("off-s10"));
        assertEquals(0, rows(PENDING, SYNC_STATES, COMMAND_55));
    }
}
