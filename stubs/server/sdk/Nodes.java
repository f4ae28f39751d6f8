// Part of the SDK server replacement (see SdkServer): the user's nodes (places and devices).
// POST api/nodes {node, entity_source} keeps the node with a new lorvivel_id and created_at and
// answers {node}; GET api/nodes answers {nodes: [{node}]}; POST api/nodes/<id>/labels
// {ids: [label lorvivelId]} puts those catalog labels on the node as its _labels and answers {node};
// DELETE api/nodes/<id> removes the node and answers {status: success}.
package server.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class Nodes extends Endpoint {

    public static final int CREATE = 0, LIST = 1, LABELS = 2, DELETE = 3;
    private final int mode;

    public Nodes(int mode) {
        this.mode = mode;
    }

    @Override
    protected Reply answer(Request request) throws Exception {
        SdkState.User user = request.user();
        if (user == null) {
            return Reply.unauthorized();
        }
        PublicData data = PublicData.get();
        if (mode == LIST) {
            JSONArray nodes = new JSONArray();
            for (PublicData.Node node : data.nodes(user)) {
                nodes.put(new JSONObject().put("node", node.json));
            }
            return Reply.ok(new JSONObject().put("nodes", nodes));
        }
        if (mode == CREATE) {
            JSONObject node = request.json().optJSONObject("node");
            if (node == null) {
                return Subscriptions.error(422, "node", "is required");
            }
            return Reply.json(201, new JSONObject().put("node", data.addNode(user, node).json));
        }
        PublicData.Node node = data.node(user, request.param(0));
        if (node == null) {
            return Subscriptions.error(404, "node", "not found");
        }
        if (mode == DELETE) {
            data.removeNode(node);
            return Reply.ok(new JSONObject().put("status", "success"));
        }
        JSONArray ids = request.json().optJSONArray("ids");
        JSONArray labels = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject label = data.find("labels", "lorvivelId", ids.getString(i));
            if (label == null) {
                return Subscriptions.error(422, "ids", "unknown label " + ids.getString(i));
            }
            labels.put(label);
        }
        synchronized (data) {
            node.json.put("_labels", labels);
        }
        return Reply.ok(new JSONObject().put("node", node.json));
    }
}
