package com.galtarel.shamir.services.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.RealmActivity;
import com.galtarel.shamir.services.db.models.RealmPartialActivityDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import io.realm.RealmObject;

/** A32: DataCollectingService turns a started and a finished activity (extras activity, on, startTime) into a UserActivity in Realm. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectingServiceTest {

    private static final String TYPE = "walking-a32";

    @Test
    public void startedAndFinishedActivityIsSavedToRealm() throws Exception {
        ShamirApplication app = ShamirApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.setCurrentLocation(location(32.1, 34.8));
        long startTime = System.currentTimeMillis() - 60_000;

        start(new Intent(app, DataCollectingService.class).putExtra("activity", TYPE).putExtra("on", 1)
                .putExtra("startTime", startTime));
        waitFor(RealmPartialActivityDataModel.class, 1);
        app.setCurrentLocation(location(32.2, 34.9));
        start(new Intent(app, DataCollectingService.class).putExtra("activity", TYPE).putExtra("on", 0));
        waitFor(RealmActivity.class, 1);
        waitFor(RealmPartialActivityDataModel.class, 0);

        // a second finish has no started activity to close: nothing more is saved
        start(new Intent(app, DataCollectingService.class).putExtra("activity", TYPE).putExtra("on", 0));
        Thread.sleep(500);
        Realm realm = Realm.getDefaultInstance();
        try {
            assertEquals(1, realm.where(RealmActivity.class).equalTo("type", TYPE).findAll().size());
            RealmActivity saved = realm.where(RealmActivity.class).equalTo("type", TYPE).findFirst();
            assertEquals(startTime, saved.getStartTime());
            assertTrue(saved.getEndTime() > startTime);
            assertEquals("{\"latitude\":32.1,\"longitude\":34.8}", saved.getLocationStart());
            assertEquals("{\"latitude\":32.2,\"longitude\":34.9}", saved.getLocationEnd());
        } finally {
            realm.close();
        }
    }

    private static void start(Intent intent) {
        Robolectric.buildService(DataCollectingService.class, intent).create().startCommand(0, 1);
    }

    private static void waitFor(Class<? extends RealmObject> model, int rows) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        int found = -1;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Realm realm = Realm.getDefaultInstance();
            found = realm.where(model).equalTo("type", TYPE).findAll().size();
            realm.close();
            if (found == rows) {
                return;
            }
            Thread.sleep(20);
        }
        assertEquals(model.getSimpleName(), rows, found);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
