package com.galtarel.shamir.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.services.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.app.AppServer;
import server.app.Await;

/** A31: a location fix from LocationService makes the find-store screen reload the stores nearest to it. */
@RunWith(RobolectricTestRunner.class)
public class FindStoreLocationTest {

    // A31
    @Test
    public void locationFixRefreshesStoreList() throws Exception {
        Await.loggedIn("a31@example.com", "a31-pass", "A31");

        ShamirApplication app = ShamirApplication.getInstance();
        app.setCurrentLocation(null);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        FindStoreActivity activity = Robolectric.buildActivity(FindStoreActivity.class,
                new Intent(app, FindStoreActivity.class).putExtra("whereFrom", "main screen")).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleView);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        int requests = AppServer.received("/endUsers/getStores").size();

        // the location service the screen started gets a fix and broadcasts it to the screen
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        MainJobs.locationFix(45.76, 4.84, started);
        Await.until(() -> AppServer.received("/endUsers/getStores").size() > requests);
        assertEquals(45.76, AppServer.received("/endUsers/getStores").get(requests).get("latitude").getAsDouble(), 1e-9);
        Await.until(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0 && "Brightsight Eyewear".equals(
                    ((TextView) list.getChildAt(0).findViewById(R.id.tvStoreName)).getText().toString());
        });
    }
}
