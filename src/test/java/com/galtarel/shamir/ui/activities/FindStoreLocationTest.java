package com.galtarel.shamir.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.services.services.LocationService;
import com.galtarel.shamir.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.app.AppServer;

/** A31: a location fix from LocationService makes the find-store screen reload the stores nearest to it. */
@RunWith(RobolectricTestRunner.class)
public class FindStoreLocationTest {

    @Test
    public void locationFixRefreshesStoreList() throws Exception {
        AppServer.ensureStarted();
        AppServer.createAccount("a31@example.com", "a31-pass", "A31");
        final SecurePreferences prefs = SecurePreferences.getInstance();
        prefs.clearToken();
        RequestsManager.getInstance().login("a31-pass", "a31@example.com", new Ignore<TokenResponse>());
        waitUntil(() -> prefs.hasToken());

        ShamirApplication app = ShamirApplication.getInstance();
        app.setCurrentLocation(null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location lyon = new Location(LocationManager.GPS_PROVIDER);
        lyon.setLatitude(45.76);
        lyon.setLongitude(4.84);
        lyon.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, lyon);

        FindStoreActivity activity = Robolectric.buildActivity(FindStoreActivity.class,
                new Intent(app, FindStoreActivity.class).putExtra("whereFrom", "main screen")).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        int requests = AppServer.received("/endUsers/getStores").size();

        // the location service the screen started gets a fix and broadcasts it to the screen
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        waitUntil(() -> AppServer.received("/endUsers/getStores").size() > requests);
        assertEquals(45.76, AppServer.received("/endUsers/getStores").get(requests).get("latitude").getAsDouble(), 1e-9);
        waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0 && "Brightsight Eyewear".equals(
                    ((TextView) list.getChildAt(0).findViewById(R.id.tvStoreName)).getText().toString());
        });
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static class Ignore<T> implements OnRequestManagerResponseListener<T> {
        @Override public void onRequestSucceed(T response) { }
        @Override public void onRequestFailed(String error) { }
        @Override public void onInvalidToken() { }
    }
}
