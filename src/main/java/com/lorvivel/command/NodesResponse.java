/*
 * Parses the nodes array of a JSON body into Node2 objects, exposed through getNodes, which
 * returns null until the first parse.
 */
package com.lorvivel.command;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvivel.android.object.Node2;

public class NodesResponse extends ResponseParser {
    private ArrayList<Node2> nodes;

    public ArrayList<Node2> getNodes() {
        return this.nodes;
    }

    @Override
    public void parse(String str, int i) {
        try {
            this.nodes = new ArrayList<>();
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.has("nodes")) {
                JSONArray jSONArray = jSONObject.getJSONArray("nodes");
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    Node2 node2 = new Node2();
                    // Each element must wrap its data in a node object; one that lacks it throws,
                    // ending the loop with success false and only the earlier nodes in the list.
                    node2.loadFromJson(jSONArray.getJSONObject(i2).getJSONObject("node"));
                    this.nodes.add(node2);
                }
            }
        } catch (JSONException e) {
            this.success = false;
            e.printStackTrace();
        }
    }
}
