package com.galtarel.shamir.services.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galtarel.shamir.MainJobs;
import com.galtarel.shamir.services.db.RealmActivity;
import com.galtarel.shamir.services.db.models.RealmLogModel;
import com.galtarel.shamir.services.db.models.RealmPartialActivityDataModel;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.utils.SecurePreferences;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import io.realm.RealmObject;

import server.app.AppServer;
import server.sdk.Device;
import server.sdk.PublicData;
import server.sdk.SdkServer;

/** A32: the SDK's started and finished walking events, pushed by its server, end in a UserActivity in Realm through DataCollectingService. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectingServiceTest {

    private static final String TYPE = "WALKING";
    private static final String DUPLICATE = "DataCollectingService, finishingActivity, duplicate false entry";

    // A32
    @Test
    public void startedAndFinishedActivityIsSavedToRealm() throws Exception {
        Device.start();
        MainJobs.signUp("a32@example.com");
        MainJobs.locationFix(32.1, 34.8, null);
        MainJobs.startMain(new Intent()); // signs the SDK user in and subscribes to the activity events
        LorvivelApiClient client = LorvivelManager.getInstance().getClient();
        Device.until(() -> SecurePreferences.getInstance().isLorvivelUserDetailsSent() && PublicData.get().subscriptions(
                SdkServer.state().user(AppServer.user("a32@example.com").lorvivelUserId), client.getAppUid()).size() == 7);
        long startTime = System.currentTimeMillis();

        client.simulateAnEvent("userStartedWalking", null);
        Device.until(() -> rows(RealmPartialActivityDataModel.class, "type", TYPE) == 1);
        MainJobs.locationFix(32.2, 34.9, null);
        client.simulateAnEvent("userFinishedWalking", null);
        Device.until(() -> rows(RealmActivity.class, "type", TYPE) == 1 && rows(RealmPartialActivityDataModel.class, "type", TYPE) == 0);

        // a second finish has no started activity to close: it is logged as such and nothing more is saved
        int duplicates = rows(RealmLogModel.class, "log", DUPLICATE);
        client.simulateAnEvent("userFinishedWalking", null);
        Device.until(() -> rows(RealmLogModel.class, "log", DUPLICATE) > duplicates);
        Realm realm = Realm.getDefaultInstance();
        try {
            assertEquals(1, realm.where(RealmActivity.class).equalTo("type", TYPE).findAll().size());
            RealmActivity saved = realm.where(RealmActivity.class).equalTo("type", TYPE).findFirst();
            assertTrue(saved.getStartTime() >= startTime);
            assertTrue(saved.getEndTime() >= saved.getStartTime());
            assertEquals("{\"latitude\":32.1,\"longitude\":34.8}", saved.getLocationStart());
            assertEquals("{\"latitude\":32.2,\"longitude\":34.9}", saved.getLocationEnd());
        } finally {
            realm.close();
        }
    }

    private static int rows(Class<? extends RealmObject> model, String field, String value) {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(model).equalTo(field, value).findAll().size();
        } finally {
            realm.close();
        }
    }
}
