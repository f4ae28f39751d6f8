package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.lorvivel.command.PostEventCommand2;
import com.lorvivel.resources.insights.DailySummaryCallbacks;
import com.lorvivel.resources.insights.DailySummaryData;
import com.lorvivel.resources.insights.SleepProfileCallbacks;
import com.lorvivel.resources.insights.SleepProfileData;
import com.lorvivel.resources.situation.SituationCallbacks;
import com.lorvivel.resources.situation.SituationData;
import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.resources.user.UserPhone;
import com.lorvivel.resources.user.UserPhoneCallbacks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.sdk.Device;
import server.sdk.PublicData;

/** S7: user details, phone, situation, daily summary and sleep profile, worked out from the user's posted events. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    private final List<Object> results = new ArrayList<>();

    private final class Callbacks implements UserDetailsCallbacks, UserPhoneCallbacks, SituationCallbacks,
            DailySummaryCallbacks, SleepProfileCallbacks {
        public void onSuccess(UserDetails data) { results.add(data); }
        public void onSuccess(UserPhone data) { results.add(data); }
        public void onSuccess(SituationData data) { results.add(data); }
        public void onSuccess(DailySummaryData data) { results.add(data); }
        public void onSuccess(SleepProfileData data) { results.add(data); }
        public void onFailure(Bundle data, int errorCode) { results.add(errorCode); }
    }

    private Object next() {
        Device.until(() -> !results.isEmpty());
        return results.remove(0);
    }

    /** Leaves no signed-in SDK singletons to the tests that follow. */
    @After
    public void tearDown() {
        Device.freshProcess();
    }

    // S7
    @Test
    public void userDetailsPhoneSituationSummaryAndSleep() {
        SignedIn session = new SignedIn();
        Calendar midnight = Calendar.getInstance();
        midnight.set(2026, Calendar.JUNE, 10, 0, 0, 0);
        long day = midnight.getTimeInMillis() / 1000;
        String[] names = {"userFellAsleep", "userWokeUp", "userStartedWalking", "userFinishedWalking"};
        long[] times = {day - 2 * 3600, day + 6 * 3600, day + 8 * 3600, day + 8 * 3600 + 45 * 60};
        for (int i = 0; i < names.length; i++) {
            PostEventCommand2.enqueue(session.app, times[i], times[i], names[i], null, false, null, null);
        }
        Device.until(() -> PublicData.get().events(session.user).size() == 4);
        Callbacks callbacks = new Callbacks();

        session.client.getUserDetails(callbacks);
        assertEquals(session.user.lorvivelId, ((UserDetails) next()).getLorvivelId());
        session.client.getUserPhone(callbacks);
        assertEquals(2, next()); // a silent user has no phone
        session.user.phone = "+15550100";
        session.client.getUserPhone(callbacks);
        assertEquals("+15550100", ((UserPhone) next()).getPhone());

        session.client.getUserSituation(callbacks, (day + 8 * 3600 + 600) * 1000);
        SituationData situation = (SituationData) next();
        assertEquals("walking", situation.getCurrentSituation().getActivity());
        assertEquals("stationary", situation.getPreviousSituation().getActivity());

        session.client.getDailySummary(day * 1000, callbacks);
        assertEquals(45, ((DailySummaryData) next()).getTotalWalkingTime());
        session.client.getSleepProfile((day - 86400) * 1000, day * 1000, callbacks);
        SleepProfileData sleep = (SleepProfileData) next();
        assertEquals(8.0, sleep.getLength(), 0.001);
        assertEquals("06:00", sleep.getWakeUpTime());
    }
}
