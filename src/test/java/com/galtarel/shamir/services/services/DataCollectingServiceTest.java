package com.galtarel.shamir.services.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;

import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.RealmActivity;
import com.galtarel.shamir.services.db.models.RealmLogModel;
import com.galtarel.shamir.services.db.models.RealmPartialActivityDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import io.realm.RealmObject;

import server.app.Await;

/** A32: DataCollectingService turns a started and a finished activity (extras activity, on, startTime) into a UserActivity in Realm. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectingServiceTest {

    private static final String TYPE = "walking-a32";
    private static final String DUPLICATE = "DataCollectingService, finishingActivity, duplicate false entry";

    // A32
    @Test
    public void startedAndFinishedActivityIsSavedToRealm() throws Exception {
        ShamirApplication app = ShamirApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.setCurrentLocation(location(32.1, 34.8));
        long startTime = System.currentTimeMillis() - 60_000;

        start(new Intent(app, DataCollectingService.class).putExtra("activity", TYPE).putExtra("on", 1)
                .putExtra("startTime", startTime));
        Await.until(() -> rows(RealmPartialActivityDataModel.class, "type", TYPE) == 1);
        app.setCurrentLocation(location(32.2, 34.9));
        start(new Intent(app, DataCollectingService.class).putExtra("activity", TYPE).putExtra("on", 0));
        Await.until(() -> rows(RealmActivity.class, "type", TYPE) == 1 && rows(RealmPartialActivityDataModel.class, "type", TYPE) == 0);

        // a second finish has no started activity to close: it is logged as such and nothing more is saved
        int duplicates = rows(RealmLogModel.class, "log", DUPLICATE);
        start(new Intent(app, DataCollectingService.class).putExtra("activity", TYPE).putExtra("on", 0));
        Await.until(() -> rows(RealmLogModel.class, "log", DUPLICATE) > duplicates);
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

    private static int rows(Class<? extends RealmObject> model, String field, String value) {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(model).equalTo(field, value).findAll().size();
        } finally {
            realm.close();
        }
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
