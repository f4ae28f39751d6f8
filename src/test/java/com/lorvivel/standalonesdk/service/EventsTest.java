package com.lorvivel.standalonesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.PushChannel;
import com.lorvivel.android.database.PendingCommandTable;
import com.lorvivel.android.service.InternetConnectivityService;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.command.PostEventCommand2;
import com.lorvivel.command.ServiceCommand;
import com.lorvivel.dashboard.activity.EventSimulationActivity;
import com.lorvivel.ratatouille.RatatouilleClientCallback;
import com.lorvivel.ratatouille.RatatouilleEvent;
import com.lorvivel.sdk.service.SimulateEventCallBack;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.standalonesdk.events.LorvivelEvent;
import com.lorvivel.standalonesdk.events.LorvivelGCMCommandFactory;
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.sdk.Device;
import server.sdk.PublicData;
import server.sdk.SdkServer;
import server.sdk.SdkState;

/** S6: detected events posted by command 26 (pending while offline), the event push, simulation, feedback. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** The newest event push to the user (the server's pushes of earlier tests stay in its state). */
    private static Map<String, String> lastEventPush(SdkState.User user) {
        Map<String, String> last = null;
        for (Map<String, String> push : SdkServer.state().pushesSent()) {
            if ("lorvivel_event".equals(push.get("pushType")) && push.toString().contains(user.lorvivelId)) last = push;
        }
        return last;
    }

    /** Leaves no signed-in SDK singletons to the tests that follow. */
    @After
    public void tearDown() {
        Device.freshProcess();
    }

    // S6: an event the engine detects while offline waits as a pending command 26; once online,
    // PerformPendingCommands posts it and the subscribed app gets the event push.
    @Test
    public void detectedEventIsPostedWhenOnlineAndPushedToTheApp() throws Exception {
        SignedIn session = new SignedIn();
        LorvivelManager.getInstance().subscribeToEvents();
        Device.until(() -> PublicData.get().subscriptions(session.user, session.appUid).size() == 7);

        ConnectivityManager cm = (ConnectivityManager) session.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // the detection engine (a stand-in) reports an event to Tracker's engine callback
        RatatouilleClientCallback engine = ReflectionHelpers.getField(Tracker.getInstance(session.app), "callback");
        engine.notifyEvent(new RatatouilleEvent("W2", "userFinishedWalking", 0.9, System.currentTimeMillis() / 1000, null));
        Device.until(() -> {
            for (ServiceCommand c : PendingCommandTable.getInstance().getAllCommands(session.app)) {
                if (c instanceof PostEventCommand2) return true;
            }
            return false;
        });
        assertTrue(PublicData.get().events(session.user).isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        Robolectric.buildService(InternetConnectivityService.class).create();
        session.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.until(() -> lastEventPush(session.user) != null);
        PublicData.Event posted = PublicData.get().events(session.user).get(0);
        assertEquals("userFinishedWalking", posted.name);

        // the event as the SDK's push parser, which the app's messaging service calls, reads it from the push
        LorvivelEvent event = LorvivelPushCommandFactory.getInstance().getEvent(lastEventPush(session.user));
        assertEquals("YourEventIdentifier_userFinishedWalking", event.getIdentifier());
        assertEquals(posted.lorvivelId, event.getLorvivelId());
        // The app's messaging service took it as an SDK push: no notification of its own.
        NotificationManager nm = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // a malformed event push is still the SDK's, and gives no event
        Map<String, String> malformed = new HashMap<>();
        malformed.put("pushType", "lorvivel_event");
        malformed.put("pushData", "{");
        assertTrue(PushChannel.send(FirebaseInstanceId.getInstance().getToken(), malformed));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNull(LorvivelGCMCommandFactory.getInstance().getEvent(new Intent().putExtra("pushData", "{")));

        session.client.sendFeedbackOnEvent(event.getLorvivelId(), false);
        Device.until(() -> !posted.feedbacks.isEmpty());
        assertEquals("rejected", posted.feedbacks.get(0));
    }

    // S6: two events stored as pending commands 26 in the same millisecond are both posted after
    // the next event is posted online
    @Test
    public void pendingEventsOfOneMillisecondAreAllPosted() throws Exception {
        SignedIn session = new SignedIn();
        long created = System.currentTimeMillis(), seconds = created / 1000;
        for (String name : new String[]{"userStartedWalking", "userFinishedRunning"}) {
            JSONObject stored = new JSONObject().put("command", 26).put("creationTime", created)
                    .put("name", name).put("timestamp", seconds).put("eventDetectionTimestamp", seconds);
            PendingCommandTable.getInstance().addCommand(new PostEventCommand2(session.app, stored));
        }
        RatatouilleClientCallback engine = ReflectionHelpers.getField(Tracker.getInstance(session.app), "callback");
        engine.notifyEvent(new RatatouilleEvent("W2", "userFinishedWalking", 0.9, seconds, null));
        Device.until(() -> PublicData.get().events(session.user).size() == 3);
        assertTrue(PendingCommandTable.getInstance().getAllCommands(session.app).isEmpty());
    }

    // S6: simulateAnEvent opens EventSimulationActivity; a tap posts the event as a test event.
    @Test
    public void simulateAnEvent() {
        SignedIn session = new SignedIn();
        assertTrue(session.client.simulateAnEvent());
        Intent started = shadowOf(session.app).getNextStartedActivity();
        EventSimulationActivity activity = Robolectric.buildActivity(EventSimulationActivity.class, started).setup().get();
        ListView list = activity.findViewById(R.id.lorvivel_sdk_events_list);
        shadowOf(list).performItemClick(0);
        Device.until(() -> ShadowToast.getTextOfLatestToast() != null);
        String first = (String) list.getItemAtPosition(0);
        assertEquals(activity.getString(R.string.lorvivel_sdk_event_simulated, first), ShadowToast.getTextOfLatestToast());
        assertTrue(PublicData.get().events(session.user).get(0).body.optBoolean("test"));

        List<String> results = new ArrayList<>();
        session.client.simulateAnEvent("userFlewAway", new SimulateEventCallBack() {
            @Override
            public void onSuccess(String eventName) {
                results.add("ok " + eventName);
            }

            @Override
            public void onFailure(String eventName, String message) {
                results.add(message);
            }
        });
        Device.until(() -> !results.isEmpty());
        assertEquals("Unknown event userFlewAway", results.get(0));
    }
}
