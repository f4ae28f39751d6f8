/*
 * Holds a phone number, an optional name and a Node2, and converts them to and from JSON. fromJson
 * reads phone and name and loads the Node2 from the same object, while toJson nests the node under
 * phoneNode.
 */
package com.lorvivel.command;

import android.text.TextUtils;

import com.lorvivel.android.object.Node2;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNodeBody extends RequestBody{

    private String phone;
    private String name;

    public Node2 getNode() {
        return node;
    }

    /**
     * The node is public and also settable through setNode; toJson needs it set.
     */
    public Node2 node;

    public PhoneNodeBody(String phone, String name) {
        this.phone = phone;
        this.name = name;
    }

    public void setNode(Node2 node) {
        this.node = node;

    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("phone", phone);
            // The node is serialized fresh on each call, and the phone key is written even when
            // empty.
            json.put("phoneNode", node.toJson());
            if(!TextUtils.isEmpty(name))
                json.put("name", name);
        }catch(JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

    public static PhoneNodeBody fromJson(JSONObject json) {
        if(json == null) {
            return null;
        }

        // optString turns a missing phone or name into an empty string, which toJson later drops
        // for the name only.
        PhoneNodeBody phoneNode = new PhoneNodeBody(json.optString("phone"), json.optString("name"));

        Node2 node = new Node2();
        // The whole input object, not its phoneNode entry, is passed to loadFromJson.
        node.loadFromJson(json);
        phoneNode.setNode(node);

        return phoneNode;
    }
}
