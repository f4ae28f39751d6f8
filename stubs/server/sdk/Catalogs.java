// Part of the SDK server replacement (see SdkServer): what catalog.json offers a signed-in user.
// GET api/devices.json {devices: [...]} and GET v1/devices {items: [...]}: the known devices, each
// with its capabilities written out; GET v1/capabilities {items: [...]}; GET api/labels
// {items: [...]}.
package server.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class Catalogs extends Endpoint {

    public static final int DEVICES_JSON = 0, DEVICES = 1, CAPABILITIES = 2, LABELS = 3;
    private final int mode;

    public Catalogs(int mode) {
        this.mode = mode;
    }

    @Override
    protected Reply answer(Request request) throws Exception {
        if (request.user() == null) {
            return Reply.unauthorized();
        }
        PublicData data = PublicData.get();
        if (mode == CAPABILITIES || mode == LABELS) {
            return Reply.ok(new JSONObject().put("items", data.catalog(mode == LABELS ? "labels" : "capabilities")));
        }
        JSONArray devices = new JSONArray();
        JSONArray entries = data.catalog("devices");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject device = new JSONObject(entries.getJSONObject(i).toString());
            JSONArray names = device.getJSONArray("capabilities");
            JSONArray capabilities = new JSONArray();
            for (int j = 0; j < names.length(); j++) {
                capabilities.put(data.find("capabilities", "name", names.getString(j)));
            }
            devices.put(device.put("capabilities", capabilities));
        }
        return Reply.ok(new JSONObject().put(mode == DEVICES_JSON ? "devices" : "items", devices));
    }
}
