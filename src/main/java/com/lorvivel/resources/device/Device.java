/*
 * Models a device read from JSON, with a name, type, vendor, image, numeric id, capabilities and
 * labels, and converts it back to JSON or into a Node2. fromJson accepts any object whose toString
 * is a JSON object, optionally wrapped under a "device" key, and adds to the lists the field
 * initialisers create. toJson writes these fields back but leaves out id, the actions, triggers
 * and events lists, and any empty list. toNode assigns its list references to the node, so later
 * changes through either one show in both.
 */
package com.lorvivel.resources.device;

import com.lorvivel.android.object.Album;
import com.lorvivel.android.object.Trigger;
import com.lorvivel.android.object.Catalog;
import com.lorvivel.android.object.Label;
import com.lorvivel.android.object.Node2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    protected String name;
    protected String type;
    protected String vendor;
    protected String image;
    protected int id;
    /**
     * These start as empty lists so fromJson can add to them directly. The second constructor
     * replaces them with the caller's lists, which may be null.
     */
    protected ArrayList<Capability> capabilities = new ArrayList<>();
    protected ArrayList<Label> labels = new ArrayList<>();
    /**
     * No method here fills or writes these three lists; they stay empty unless callers set them.
     */
    public ArrayList<Catalog> actions = new ArrayList<>();
    public ArrayList<Trigger> triggers = new ArrayList<>();
    public ArrayList<Album> events = new ArrayList<>();

    public Device() {
    }

    public Device(final int id, final String name, final String type, final String vendor, final String image,
                  final ArrayList<Capability> capabilities,final ArrayList<Label> labels) {
        this();
        this.name = name;
        this.type = type;
        this.vendor = vendor;
        this.image = image;
        this.capabilities = capabilities;
        this.labels = labels;
        this.id = id;
    }

    public static Device fromJson(final Object obj) throws JSONException {
        Device device = new Device();
        // Parsing obj.toString() lets obj be a JSONObject or a JSON string. Text that is not a
        // JSON object throws JSONException to the caller.
        JSONObject objectJson = new JSONObject(obj.toString());
        if (objectJson.has("device")) {
            objectJson = objectJson.getJSONObject("device");
        }
        // name and image are required: getString throws JSONException if either is absent, while a
        // missing type or vendor becomes an empty string.
        device.name = objectJson.getString("name");
        device.type = objectJson.optString("type");
        device.vendor = objectJson.optString("vendor");
        device.image = objectJson.getString("image");
        if (objectJson.has("capabilities")) {
            JSONArray items = objectJson.getJSONArray("capabilities");
            for (int i = 0; i < items.length(); i++) {
                Capability capability = Capability.fromJson(items.getJSONObject(i));
                // Capability.fromJson returns null for an entry that lacks a required key. Such
                // entries are dropped instead of failing the whole device.
                if (capability != null) {
                    device.capabilities.add(capability);
                }
            }
        }
        if (objectJson.has("labels")) {
            JSONArray items = objectJson.getJSONArray("labels");
            for (int i = 0; i < items.length(); i++) {
                // Labels are added exactly as Label.fromJson returns them, with no null check.
                Label label = Label.fromJson(items.getJSONObject(i));
                device.labels.add(label);
            }
        }
        // A missing or non-numeric id gives 0.
        device.id = objectJson.optInt("id");
        return device;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("type", type);
            json.put("vendor", vendor);
            json.put("image", image);
            // A null or empty list writes no key at all, which fromJson reads back as an empty
            // list.
            if (capabilities != null && !capabilities.isEmpty()) {
                JSONArray capArray = new JSONArray();
                for (int i = 0; i < capabilities.size(); i++) {
                    capArray.put(capabilities.get(i).toJson());
                }
                json.put("capabilities", capArray);
            }
            if (labels != null && !labels.isEmpty()) {
                JSONArray labelsArray = new JSONArray();
                for (int i = 0; i < labels.size(); i++) {
                    labelsArray.put(labels.get(i).toJson());
                }
                json.put("labels", labelsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public Node2 toNode() {
        Node2 node = new Node2();
        node.name = name;
        node.vendor = vendor;
        node.image = image;
        node.type = type;
        node.nodeType = "device";
        node.deviceId = id;
        node.capabilities = capabilities;
        node.labels = labels;
        return node;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVendor() {
        return vendor;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Capability> getCapabilities() {
        return capabilities;
    }

    public ArrayList<Label> getLabels() {
        return labels;
    }

    public int getId() {
        return id;
    }
}
