package com.lorvivel.android.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceState;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.command.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.sdk.PublicData;
import server.sdk.SdkServer;
import server.sdk.SdkState;

/** S15: the user's place nodes become geofences; a fence broadcast is recorded in GeofenceTable. */
@RunWith(RobolectricTestRunner.class)
public class GeofencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int fenceRows(String nodeId, int entrance) {
        try (Cursor c = DatabaseHandler.getInstance(app).query2("geofencing", null, "related_node_id = ? AND is_entrance = ?",
                new String[]{nodeId, String.valueOf(entrance)}, null, null, null, null)) {
            return c.getCount();
        }
    }

    // S15
    @Test
    public void placeNodesBecomeFencesAndFenceBroadcastsAreRecorded() throws Exception {
        SdkServer.ensureStarted();
        SdkState.User user = SdkServer.state().newUser();
        Preferences.getInstance(app).getEditor().clear().commit();
        Preferences.getInstance(app).setAccessToken(SdkServer.state().issueToken(user, null, null).value);
        String home = PublicData.get().addNode(user, new JSONObject().put("node_type", "location").put("name", "Home")
                .put("lat", 32.08).put("lon", 34.78)).json.getString("lorvivel_id");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Robolectric.buildService(CommandService.class, new Intent(app, CommandService.class)
                .putExtra("com.lorvivel.android.EXTRA_COMMAND", 3)).create().startCommand(0, 1);
        await(() -> Awareness.FenceApi.sendFenceState(app, home + "_ENTERING", FenceState.TRUE));
        await(() -> fenceRows(home, 1) == 1);

        assertTrue(Awareness.FenceApi.sendFenceState(app, home + "_EXITING", FenceState.FALSE));
        assertTrue(Awareness.FenceApi.sendFenceState(app, home + "_EXITING", FenceState.TRUE));
        await(() -> fenceRows(home, 0) == 1);
        assertEquals(1, fenceRows(home, 1));
    }
}
