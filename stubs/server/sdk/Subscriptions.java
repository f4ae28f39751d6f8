// Part of the SDK server replacement (see SdkServer): an app's event subscriptions for the user of
// its access token. POST v1/subscriptions {event_name, identifier, usage_description} answers
// {data: subscription} (422 "identifier already exists" for a taken identifier, 404 for an unknown
// event); GET v1/subscriptions answers {items: [...]}; DELETE v1/subscriptions/<identifier>.
package server.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subscriptions extends Endpoint {

    public static final int CREATE = 0, LIST = 1, DELETE = 2;
    private final int mode;

    public Subscriptions(int mode) {
        this.mode = mode;
    }

    @Override
    protected Reply answer(Request request) throws Exception {
        SdkState.Token token = state().token(request.bearer());
        if (token == null || token.appUid == null) {
            return Reply.unauthorized();
        }
        PublicData data = PublicData.get();
        if (mode == LIST) {
            JSONArray items = new JSONArray();
            for (PublicData.Subscription s : data.subscriptions(token.user, token.appUid)) {
                items.put(s.toJson());
            }
            return Reply.ok(new JSONObject().put("items", items));
        }
        if (mode == DELETE) {
            return data.unsubscribe(token.user, token.appUid, request.param(0))
                    ? Reply.ok(new JSONObject().put("status", "success")) : error(404, "identifier", "not found");
        }
        JSONObject body = request.json();
        String eventName = body.optString("event_name");
        if (data.find("eventDefinitions", "name", eventName) == null) {
            return error(404, "event_name", "unknown event");
        }
        PublicData.Subscription s = data.subscribe(token.user, token.appUid, eventName,
                body.optString("identifier", eventName), body.optString("usage_description"));
        return s == null ? error(422, "identifier", "already exists") : Reply.json(201, new JSONObject().put("data", s.toJson()));
    }

    static Reply error(int status, String field, String message) throws Exception {
        return Reply.json(status, new JSONObject().put("errors", new JSONArray()
                .put(new JSONObject().put("fieldName", field).put("message", message))));
    }
}
