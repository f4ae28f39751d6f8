// Part of the SDK server replacement (see SdkServer): GET api/event_definitions answers the event
// definitions of catalog.json as {items: [...]}, each active (state 2) with one permission of its
// own name, the form SyncEventDefinitionsCommand stores.
package server.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDefinitions extends Endpoint {

    @Override
    protected Reply answer(Request request) throws Exception {
        if (request.user() == null) {
            return Reply.unauthorized();
        }
        JSONArray items = new JSONArray();
        JSONArray definitions = PublicData.get().catalog("eventDefinitions");
        for (int i = 0; i < definitions.length(); i++) {
            items.put(definition(definitions.getJSONObject(i)));
        }
        return Reply.ok(new JSONObject().put("items", items));
    }

    /** The catalog entry as the client reads it: active, with its permission. */
    static JSONObject definition(JSONObject entry) throws Exception {
        JSONObject definition = new JSONObject(entry.toString()).put("state", 2);
        return definition.put("permissions", new JSONArray().put(permission(entry, null)));
    }

    /** The permission to get an event: its name, display name and the reason given. */
    static JSONObject permission(JSONObject entry, String reason) throws Exception {
        return new JSONObject().put("name", entry.getString("name"))
                .put("displayName", entry.optString("displayName"))
                .put("reason", reason != null ? reason : entry.optString("description"));
    }
}
