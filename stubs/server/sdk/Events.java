// Part of the SDK server replacement (see SdkServer): POST api/events {name, timestamp,
// detectionTimestamp, metadata, test} keeps a detected (or simulated) event of the token's user
// and answers 204; every app of the user subscribed to that event gets the lorvivel_event push
// {identifier, userId, state, event: {name, timestamp, lorvivelId, metadata}} once it answered.
// An unknown event name gets 422 {errors: [{message}]}. POST api/events/<id>/feedbacks
// {timestamp, feedback} keeps the user's feedback on one of their events.
package server.sdk;

import org.json.JSONObject;

import java.util.List;

public class Events extends Endpoint {

    public static final int POST = 0, FEEDBACK = 1;
    private final int mode;

    public Events(int mode) {
        this.mode = mode;
    }

    @Override
    protected Reply answer(Request request) throws Exception {
        final SdkState.User user = request.user();
        if (user == null) {
            return Reply.unauthorized();
        }
        PublicData data = PublicData.get();
        JSONObject body = request.json();
        if (mode == FEEDBACK) {
            PublicData.Event event = data.event(request.param(0));
            if (event == null || event.user != user) {
                return Subscriptions.error(404, "event", "not found");
            }
            synchronized (data) {
                event.feedbacks.add(body.optString("feedback"));
            }
            return Reply.json(201, new JSONObject().put("status", "success"));
        }
        final JSONObject definition = data.find("eventDefinitions", "name", body.optString("name"));
        if (definition == null) {
            return Subscriptions.error(422, "", "Unknown event " + body.optString("name"));
        }
        final PublicData.Event event = data.addEvent(user, definition.getString("name"), body.optLong("timestamp"), body);
        final List<PublicData.Subscription> subscriptions = data.subscriptions(user, null);
        return Reply.empty(204).then(new Runnable() {
            @Override
            public void run() {
                for (PublicData.Subscription s : subscriptions) {
                    if (s.eventName.equals(event.name)) {
                        try {
                            Push.send(user, "lorvivel_event", new JSONObject()
                                    .put("identifier", s.identifier)
                                    .put("userId", user.lorvivelId)
                                    .put("state", definition.optString("phase"))
                                    .put("event", new JSONObject().put("name", event.name).put("timestamp", event.timestamp)
                                            .put("lorvivelId", event.lorvivelId)
                                            .put("metadata", event.body.optJSONObject("metadata"))).toString());
                        } catch (Exception e) {
                            SdkServer.LOG.warning("event push failed: " + e);
                        }
                    }
                }
            }
        });
    }
}
