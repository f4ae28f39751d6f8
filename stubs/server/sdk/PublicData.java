// Part of the SDK server replacement (see SdkServer): what the SDK's public calls keep on the
// server, in memory: subscriptions per app, events posted and their feedback, nodes (places)
// with their labels; and the offered event definitions, labels, devices and capabilities, read
// once from catalog.json beside this file (property "lorvivel.server.catalog" overrides its path).
package server.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class PublicData {

    private static final PublicData instance = new PublicData();

    private JSONObject catalog;
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final List<Node> nodes = new ArrayList<>();

    public static final class Subscription {
        public final SdkState.User user;
        public final String appUid;
        public final String eventName;
        public final String identifier;
        public final String usageDescription;
        public final String lorvivelId;

        Subscription(SdkState.User user, String appUid, String eventName, String identifier, String usageDescription, String lorvivelId) {
            this.user = user;
            this.appUid = appUid;
            this.eventName = eventName;
            this.identifier = identifier;
            this.usageDescription = usageDescription;
            this.lorvivelId = lorvivelId;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("appId", appUid).put("eventName", eventName).put("identifier", identifier)
                    .put("usageDescription", usageDescription).put("lorvivelId", lorvivelId);
        }
    }

    public static final class Event {
        public final SdkState.User user;
        public final String lorvivelId;
        public final String name;
        /** Seconds. */
        public final long timestamp;
        public final JSONObject body;
        public final List<String> feedbacks = new ArrayList<>();

        Event(SdkState.User user, String lorvivelId, String name, long timestamp, JSONObject body) {
            this.user = user;
            this.lorvivelId = lorvivelId;
            this.name = name;
            this.timestamp = timestamp;
            this.body = body;
        }
    }

    public static final class Node {
        public final SdkState.User user;
        public final JSONObject json;

        Node(SdkState.User user, JSONObject json) {
            this.user = user;
            this.json = json;
        }
    }

    public static PublicData get() {
        return instance;
    }

    // ---- catalog

    private synchronized JSONObject catalog() throws IOException, JSONException {
        if (catalog == null) {
            String path = System.getProperty("lorvivel.server.catalog", "stubs/server/sdk/catalog.json");
            catalog = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        }
        return catalog;
    }

    public JSONArray catalog(String name) throws IOException, JSONException {
        return catalog().getJSONArray(name);
    }

    /** The catalog entry of that list whose key has the value, or null. */
    public JSONObject find(String list, String key, String value) throws IOException, JSONException {
        JSONArray items = catalog(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- subscriptions

    /** Adds the subscription; null when the app already has one with that identifier for the user. */
    public synchronized Subscription subscribe(SdkState.User user, String appUid, String eventName, String identifier, String usage) {
        if (subscription(user, appUid, identifier) != null) {
            return null;
        }
        Subscription subscription = new Subscription(user, appUid, eventName, identifier, usage, SdkServer.state().newId());
        subscriptions.add(subscription);
        return subscription;
    }

    public synchronized Subscription subscription(SdkState.User user, String appUid, String identifier) {
        for (Subscription s : subscriptions) {
            if (s.user == user && s.appUid.equals(appUid) && s.identifier.equals(identifier)) {
                return s;
            }
        }
        return null;
    }

    public synchronized boolean unsubscribe(SdkState.User user, String appUid, String identifier) {
        return subscriptions.remove(subscription(user, appUid, identifier));
    }

    /** The user's subscriptions, of one app or (appUid null) of all apps. */
    public synchronized List<Subscription> subscriptions(SdkState.User user, String appUid) {
        List<Subscription> list = new ArrayList<>();
        for (Subscription s : subscriptions) {
            if ((user == null || s.user == user) && (appUid == null || s.appUid.equals(appUid))) {
                list.add(s);
            }
        }
        return list;
    }

    // ---- events

    public synchronized Event addEvent(SdkState.User user, String name, long timestamp, JSONObject body) {
        Event event = new Event(user, SdkServer.state().newId(), name, timestamp, body);
        events.add(event);
        return event;
    }

    public synchronized Event event(String lorvivelId) {
        for (Event e : events) {
            if (e.lorvivelId.equals(lorvivelId)) {
                return e;
            }
        }
        return null;
    }

    /** The user's events, oldest first. */
    public synchronized List<Event> events(SdkState.User user) {
        List<Event> list = new ArrayList<>();
        for (Event e : events) {
            if (e.user == user) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Long.compare(a.timestamp, b.timestamp));
        return list;
    }

    // ---- nodes

    public synchronized Node addNode(SdkState.User user, JSONObject json) throws JSONException {
        json.put("lorvivel_id", SdkServer.state().newId());
        json.put("created_at", System.currentTimeMillis() / 1000);
        Node node = new Node(user, json);
        nodes.add(node);
        return node;
    }

    public synchronized Node node(SdkState.User user, String lorvivelId) {
        for (Node n : nodes) {
            if (n.user == user && n.json.optString("lorvivel_id").equals(lorvivelId)) {
                return n;
            }
        }
        return null;
    }

    public synchronized List<Node> nodes(SdkState.User user) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes) {
            if (n.user == user) {
                list.add(n);
            }
        }
        return list;
    }

    public synchronized boolean removeNode(Node node) {
        return nodes.remove(node);
    }
}
