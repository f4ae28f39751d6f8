package com.lorvivel.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.InternetConnectivityService;
import com.lorvivel.command.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.app.Await;
import server.sdk.Device;
import server.sdk.Uploads;

/** S10: stored rows are synced to the SDK server and cleared; offline, commands wait as pending. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private static final String PENDING = "table_network_pending_commands", SYNC_CHANNELS = "column_json_bundle LIKE '%\"command\":8,%'";
    private ServiceController<CommandService> commandService;

    /** Hands the started CommandService intents to one running CommandService, as the system does. */
    private void runCommands() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(CommandService.class.getName())) {
                commandService.withIntent(i).startCommand(0, 1);
            }
        }
    }

    private int rows(String table) {
        return rows(table, null);
    }

    private int rows(String table, String where) {
        try (Cursor c = DatabaseHandler.getInstance(app).query2(table, null, where, null, null, null, null, null)) {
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
        Device.signInNewUser();
        commandService = Robolectric.buildService(CommandService.class).create();
        StepCountStore.getInstance().recordSteps(app, System.currentTimeMillis() - 120_000L, 4242, 0);
        Location fix = new Location("gps");
        fix.setLatitude(32.1);
        fix.setLongitude(34.8);
        fix.setTime(System.currentTimeMillis() - 60_000L);
        LocationsLoggingTableHandler.getInstance().insertLocation(app, fix, LocationsLoggingTableHandler.LocationSource.continuous);

        DeviceDatabase.getInstance().addScanResult(app, System.currentTimeMillis(), -60,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:10"));

        DataSyncUtils.syncWithServerIfNecessary2(app, true, false, Consts.SyncSource.PowerConnected);
        runCommands();
        Await.until(() -> serverGotSteps(4242) && rows("table_steps_logging", "steps_count = 4242") == 0);
        Await.until(() -> Uploads.received("api/logging/bluetooth").toString().contains("11:22:33:44:55:10")
                && rows("bluetooth_detected_devices", "adress = '11:22:33:44:55:10'") == 0);
        assertEquals(0, rows("location_loging", "synced_with_server = 'no' AND location_json_data LIKE '%\"lat\":32.1,%'"));

        // The secondary collections (the hourly sync job's tasks).
        DeviceStateTableHandler.getInstance().insertState(app, "batterySaver", "on-s10", Consts.Source.onChange.name());
        DeviceStateTableHandler.getInstance().insertState(app, "wifi", "off-s10", Consts.Source.onChange.name());
        DataSyncUtils.runSyncTasks(app);
        runCommands();
        Await.until(() -> rows("device_state", "state_value LIKE '%-s10'") == 0);
        String states = Uploads.received("api/logging/device_states").toString();
        assertTrue(states.contains("on-s10") && states.contains("off-s10"));

        // Offline: the sync command waits in the pending table.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        StepCountStore.getInstance().recordSteps(app, System.currentTimeMillis() - 120_000L, 777, 0);
        Intent sync = new Intent(app, CommandService.class).putExtra("com.lorvivel.android.EXTRA_COMMAND", 8);
        commandService.withIntent(sync).startCommand(0, 2);
        assertEquals(1, rows(PENDING, SYNC_CHANNELS));

        // The network returns after the channels' minimum interval: the connectivity broadcast runs the pending commands.
        Preferences.getInstance(app).setLastChannelsSyncTimestamp(System.currentTimeMillis() - Consts.MIN_CHANNELS_SYNC_INTERVAL);
        Robolectric.buildService(InternetConnectivityService.class).create();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        runCommands();
        Await.until(() -> serverGotSteps(777) && rows("table_steps_logging", "steps_count = 777") == 0);
        assertEquals(0, rows(PENDING, SYNC_CHANNELS));
    }
}
