package com.lorvivel.android.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceState;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.service.CommandService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.app.Await;
import server.sdk.Device;
import server.sdk.PublicData;
import server.sdk.SdkState;

/** S15: the user's place nodes become geofences; a fence broadcast is recorded in GeofenceTable. */
@RunWith(RobolectricTestRunner.class)
public class GeofencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private int fenceRows(String nodeId, int entrance) {
        try (Cursor c = DatabaseHandler.getInstance(app).query("geofencing", null, "related_node_id = ? AND is_entrance = ?",
                new String[]{nodeId, String.valueOf(entrance)}, null, null, null, null)) {
            return c.getCount();
        }
    }

    // S15
    @Test
    public void placeNodesBecomeFencesAndFenceBroadcastsAreRecorded() throws Exception {
        SdkState.User user = Device.signInNewUser();
        String home = PublicData.get().addNode(user, new JSONObject().put("node_type", "location").put("name", "Home")
                .put("lat", 32.08).put("lon", 34.78)).json.getString("lorvivel_id");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Robolectric.buildService(CommandService.class, new Intent(app, CommandService.class)
                .putExtra("com.lorvivel.android.EXTRA_COMMAND", 3)).create().startCommand(0, 1);
        Await.until(() -> Awareness.FenceApi.sendFenceState(app, home + "_ENTERING", FenceState.TRUE));
        Await.until(() -> fenceRows(home, 1) == 1);

        assertTrue(Awareness.FenceApi.sendFenceState(app, home + "_EXITING", FenceState.FALSE));
        assertTrue(Awareness.FenceApi.sendFenceState(app, home + "_EXITING", FenceState.TRUE));
        Await.until(() -> fenceRows(home, 0) == 1);
        assertEquals(1, fenceRows(home, 1));
    }
}
