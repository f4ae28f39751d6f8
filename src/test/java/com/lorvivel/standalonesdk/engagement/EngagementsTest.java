package com.lorvivel.standalonesdk.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorvivel.android.database.DataSyncTest;
import com.lorvivel.command.EngagementStore;
import com.lorvivel.command.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.sdk.Device;
import server.sdk.Uploads;

/** S14: engagements tagged by the app are stored and synced to the SDK server by the SDK's data sync job. */
@RunWith(RobolectricTestRunner.class)
public class EngagementsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // S14
    @Test
    public void taggedEngagementsAreSynced() throws Exception {
        Device.start();
        Preferences.getInstance(app).getEditor().clear().commit();
        assertEquals(LorvivelEngagements.ERROR_CLIENT_NOT_LOGGED_IN,
                LorvivelEngagements.tagEngagement(app, "coupon-s14", EngagementAction.ATTEMPT));
        DataSyncTest.signedInWithScheduledJobs();
        assertEquals(LorvivelEngagements.ERROR_MANDATORY_PARAM, LorvivelEngagements.tagEngagement(app, "", EngagementAction.ATTEMPT));
        assertEquals(LorvivelEngagements.SUCCESS, LorvivelEngagements.tagEngagement(app, "coupon-s14", EngagementAction.SUCCESS,
                "feed-1", new EngagementTrigger("ArrivedHome", "ev-1")));
        assertEquals(1, EngagementStore.queryEngagements(app, 50).size());

        DataSyncTest.runScheduledJob(45); // the periodic data sync job
        Device.until(() -> EngagementStore.queryEngagements(app, 50).isEmpty());
        String sent = Uploads.received("api/logging/user_engagements").toString();
        assertTrue(sent, sent.contains("coupon-s14") && sent.contains("SUCCESS") && sent.contains("ArrivedHome"));
    }
}
