// Part of the SDK server replacement (see SdkServer): what the SDK's background work sends and reads.
// POST api/channels and POST api/logging/... (collected channels, Ratatouille state, engagements,
// debug logs, device states, Wi-Fi, Bluetooth, sensors) keep the body under the token's user and
// path and answer 201 {status: success}; received(path) hands them back. GET api/users/preferences
// answers the user's preferences: {}, as nothing here sets any. GET api/places/significant?limit=n
// answers {data: [{lorvivel_id, lat, lon, radius}]} from the user's location nodes. GET
// api/validate?version=v&platform=android answers {status: success}: no version is below a minimum.
package server.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Uploads extends Endpoint {

    public static final int UPLOAD = 0, PREFERENCES = 1, PLACES = 2, VALIDATE = 3;
    private static final List<String[]> received = new ArrayList<>();
    private final int mode;

    public Uploads(int mode) {
        this.mode = mode;
    }

    /** The bodies received so far on the path (e.g. "api/channels"), oldest first. */
    public static synchronized List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        for (String[] r : received) {
            if (r[0].equals(path)) {
                try {
                    bodies.add(new JSONObject(r[1]));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return bodies;
    }

    @Override
    protected Reply answer(Request request) throws Exception {
        SdkState.User user = request.user();
        if (user == null) {
            return Reply.unauthorized();
        }
        switch (mode) {
            case UPLOAD:
                request.json();
                synchronized (Uploads.class) {
                    received.add(new String[]{request.path.replaceAll("^/+|/+$", ""), request.body});
                }
                return Reply.json(201, new JSONObject().put("status", "success"));
            case PREFERENCES:
                return Reply.ok(new JSONObject());
            case PLACES:
                int limit = request.query("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(request.query("limit"));
                JSONArray places = new JSONArray();
                for (PublicData.Node node : PublicData.get().nodes(user)) {
                    JSONObject n = node.json;
                    if (places.length() < limit && "location".equalsIgnoreCase(n.optString("node_type")) && n.has("lat") && n.has("lon")) {
                        places.put(new JSONObject().put("lorvivel_id", n.optString("lorvivel_id"))
                                .put("lat", n.getDouble("lat")).put("lon", n.getDouble("lon")).put("radius", n.optInt("radius", 100)));
                    }
                }
                return Reply.ok(new JSONObject().put("data", places));
            default:
                return Reply.ok(new JSONObject().put("status", "success"));
        }
    }
}
