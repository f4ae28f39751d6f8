package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.lorvivel.android.database.AuthorizedAppStore;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.command.Preferences;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.service.GetSubscriptionsCallbacks;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.sdk.Device;
import server.sdk.PublicData;
import server.sdk.SdkServer;
import server.sdk.SdkState;

/** S5: the app's subscribeToEvents, then the app's subscriptions listed and one removed. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    private final List<String> results = new ArrayList<>();
    private final SubscriptionRequestCallbacks callbacks = new SubscriptionRequestCallbacks() {
        @Override
        public void onSuccess(String eventName, Bundle data, String identifier) {
            results.add(identifier);
        }

        @Override
        public void onFailure(String eventName, Bundle data, int errorCode) {
            results.add(eventName + " failed " + errorCode);
        }
    };

    /** Leaves no signed-in SDK singletons to the tests that follow. */
    @After
    public void tearDown() {
        Device.freshProcess();
    }

    // S5
    @Test
    public void subscribeListAndRemove() {
        SignedIn session = new SignedIn();
        LorvivelManager.getInstance().subscribeToEvents(callbacks);
        Device.until(() -> results.size() == 7);
        assertEquals(7, PublicData.get().subscriptions(session.user, session.appUid).size());
        assertTrue(results.contains("YourEventIdentifier_userStartedRunning"));

        List<AppSubscription> listed = new ArrayList<>();
        session.client.getSubscriptions(new GetSubscriptionsCallbacks() {
            @Override
            public void onSuccess(List<AppSubscription> subscriptions) {
                listed.addAll(subscriptions);
            }

            @Override
            public void onFailure(Bundle data, int errorCode) {
            }
        });
        Device.until(() -> !listed.isEmpty());
        assertEquals(7, listed.size());
        assertEquals(7, listed.stream().map(s -> s.identifier).filter(results::contains).count());
        // a listed subscription crosses a parcel whole
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(listed);
        parcel.setDataPosition(0);
        AppSubscription copy = parcel.createTypedArrayList(AppSubscription.CREATOR).get(0);
        assertEquals(listed.get(0).toJson().toString(), copy.toJson().toString());
        assertEquals(listed.get(0).getStatusCode(), copy.getStatusCode());

        results.clear();
        session.client.removeSubscription("userIsIdleFor2Hours", "YourEventIdentifier_userIsIdleFor2Hours", callbacks);
        Device.until(() -> results.size() == 1);
        assertEquals(6, PublicData.get().subscriptions(session.user, session.appUid).size());
        assertEquals("YourEventIdentifier_userIsIdleFor2Hours", results.get(0));
    }

    // S5: the app, granted its permissions, removes a subscription by the unregister broadcast
    @Test
    public void removeByUnregisterBroadcast() {
        SignedIn session = new SignedIn();
        LorvivelManager.getInstance().subscribeToEvents(callbacks);
        Device.until(() -> results.size() == 7);
        SdkState state = SdkServer.state();
        state.revoke(Preferences.getInstance(session.app).getStringValue(session.appUid));
        String token = state.issueToken(session.user, session.appUid, state.application(session.appUid).permissionNames()).value;
        AuthorizedAppStore.getInstance().reset(session.app); // stored apps are never updated
        session.app.startService(new Intent(session.app, CommandService.class).putExtra("com.lorvivel.android.EXTRA_COMMAND", 51));
        Device.until(() -> AuthorizedAppStore.getInstance().findByPackageName(session.app) != null);
        session.app.sendBroadcast(new Intent("com.lorvivel.android.ACTION_UNREGISTER_EVENT").setPackage(session.app.getPackageName())
                .putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", "userStartedRunning")
                .putExtra("com.lorvivel.android.EXTRA_TOKEN", token));
        Device.until(() -> PublicData.get().subscriptions(session.user, session.appUid).size() == 6);
    }
}
