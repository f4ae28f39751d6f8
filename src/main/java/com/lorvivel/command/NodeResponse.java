/*
 * Parses one node from the node object of a JSON body and copies two of its fields into flat ones
 * for callers.
 */
package com.lorvivel.command;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorvivel.android.object.Node2;

public class NodeResponse extends ResponseParser {
    public int code;
    public int count;
    public boolean featured;
    public String name;
    public Node2 node;
    public JSONObject nodeJson;
    public int sortOrder;

    @Override
    public void parse(String str, int i) {
        // The status code is kept even when the body fails to parse.
        this.code = i;
        try {
            this.nodeJson = new JSONObject(str).optJSONObject("node");
            // With no node object, node, name and featured keep their earlier values; neither this
            // case nor a JSON error changes success.
            if (this.nodeJson != null) {
                this.node = new Node2();
                this.node.loadFromJson(this.nodeJson);
                this.name = this.node.lorvivelId;
                this.featured = this.node.needAuth;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
