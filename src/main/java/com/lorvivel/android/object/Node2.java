/*
 * Node record (a location, person or device, by nodeType) that loads from and writes to a
 * snake_case JSON object. loadFromString rebuilds location and relatedNodes on every call, while
 * labels and contactDetails are replaced only when their JSON is present. toJsonWithImage first
 * rewrites a location node's name from its home or work labels, then writes the fields, leaving
 * out empty ids, NaN coordinates and empty label lists. Identity is lorvivelId compared ignoring
 * case, which hashCode follows, and Label.highestPriority supplies the primary label.
 */
package com.lorvivel.android.object;

import android.text.TextUtils;
import android.util.Log;

import com.lorvivel.resources.device.Capability;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Node2 {
    public String lorvivelId;
    public String type;
    public String nodeAlias;
    public String name;
    public String ip;
    public String mac;
    public String vendor;
    public String serialNumber;
    /**
     * Applies only to new nodes; loadFromString sets it to null when the key is missing.
     */
    public String visibility = "private";
    public boolean pending = false;
    public String oauthUrl;
    public String manufacturerName;
    public String netbiosName;
    public boolean syncPending;
    /**
     * Each load replaces it with a fresh fix, and it must stay non-null because toJsonWithImage
     * reads coordinates from it.
     */
    public LocationFix location = new LocationFix();
    public int deviceId;
    public int communicationType;
    public String primaryPhone;
    /**
     * Stays null until a load finds a "_labels" array.
     */
    public ArrayList<Label> labels;
    public String nodeType;
    public String image;
    public int page;
    public String googlePlaceId;
    public ArrayList<String> relatedNodes = new ArrayList<String>();
    public String deviceContactId;
    public ContactDetails contactDetails;
    public int retries = 0;
    public int errors = 0;
    public int warnings = 0;
    public int failures = 0;
    public boolean synced = true;
    public String ownerId;
    public boolean isMe;
    public long createdAt;
    public String formattedAddress;
    public int sortOrder;
    public int rank = -1;
    public ArrayList<Capability> capabilities;
    public boolean needAuth;
    public String relatedUserId;
    public String address;

    private final String logTag = Node2.class.getSimpleName();

    public String getName() {
        return this.name;
    }

    /**
     * Returns display names in label order, or an empty list when there are no labels; never null.
     */
    public ArrayList<String> getLabelNames() {
        ArrayList<String> ret = new ArrayList<String>();
        if (labels != null && !labels.isEmpty()) {
            for (int index = 0; index < labels.size(); index++)
            {
                ret.add(labels.get(index).getDisplayName());
            }
        }

        return ret;
    }

    public String getNodeType() { return nodeType; }

    public String getMac() {return mac;}

    public String getIp() { return ip;}

    /**
     * Serializes and reparses, so both entry points share one parser.
     */
    public void loadFromJson(JSONObject jsonAsset)
    {
        loadFromString(jsonAsset.toString());
    }

    /**
     * Fields are assigned in order, so a JSONException, such as invalid text or a bad array
     * element, is logged and leaves the fields read so far set and the rest unchanged. String
     * fields read through optNullableString become null when missing or JSON null.
     */
    public void loadFromString(String jsonAsset) {
        try {
            JSONObject jsonNode = new JSONObject(jsonAsset);
            primaryPhone = optNullableString(jsonNode, "primary_phone");
            nodeAlias = optNullableString(jsonNode, "node_alias");
            name = optNullableString(jsonNode, "name");
            ip = optNullableString(jsonNode, "ip");
            mac = optNullableString(jsonNode, "mac");
            vendor = optNullableString(jsonNode, "vendor");
            serialNumber = optNullableString(jsonNode, "serial_number");
            visibility = optNullableString(jsonNode, "visibility");
            pending = jsonNode.optBoolean("pending", false);
            nodeType = optNullableString(jsonNode, "node_type");
            manufacturerName = jsonNode.optString("manufacturer_name", null);
            netbiosName = jsonNode.optString("netbios_name", null);
            oauthUrl = optNullableString(jsonNode, "oauth_url");
            lorvivelId = optNullableString(jsonNode, "lorvivel_id");
            communicationType = jsonNode.optInt("communication_type");
            deviceId = jsonNode.optInt("device_id");
            page = jsonNode.optInt("page");
            image = optNullableString(jsonNode, "image");
            // A freshly loaded node counts as in sync with its JSON source.
            synced = true;
            deviceContactId = optNullableString(jsonNode, "device_contact_id");
            needAuth = jsonNode.optBoolean("need_auth", false);
            // type defaults to "" when missing, unlike the null used for most other strings.
            type = jsonNode.optString("type");
            // The JSON holds seconds and the field holds milliseconds: 1200 becomes 1200000, and a
            // missing value gives 0.
            createdAt = jsonNode.optLong("created_at", 0) * 1000;
            isMe = jsonNode.optBoolean("is_me", false);
            googlePlaceId = optNullableString(jsonNode, "google_place_id");
            // An absent lat or lon becomes 0; a value that is present but not numeric gives NaN,
            // which toJsonWithImage then omits.
            double lon;
            if (jsonNode.has("lon"))
            {
                lon = jsonNode.optDouble("lon");
            } else
            {
                lon = 0;
            }
            double lat;
            if (jsonNode.has("lat"))
            {
                lat = jsonNode.optDouble("lat");
            } else
            {
                lat = 0;
            }
            // The new fix carries only coordinates; accuracy stays 0 and no time is set.
            LocationFix fix = new LocationFix();
            fix.latitude = lat;
            fix.longitude = lon;
            this.location = fix;
            // Rebuilt on every load, so related ids from an earlier load are dropped even when the
            // key is absent.
            this.relatedNodes = new ArrayList<String>();
            JSONArray jsonRelatedNodes = jsonNode.optJSONArray("related_nodes");
            if (jsonRelatedNodes != null) {
                for (int i = 0; i < jsonRelatedNodes.length(); i++) {
                    relatedNodes.add(jsonRelatedNodes.getString(i));
                }
            }

            // Labels are replaced only when "_labels" holds an array; otherwise the previous list
            // is kept. Each element goes through Label.fromJson, so a label with no type becomes
            // "location".
            if (jsonNode.has("_labels"))
            {
                JSONArray jsonLabels = jsonNode.optJSONArray("_labels");
                if (jsonLabels != null) {
                    labels = new ArrayList<Label>();
                    for (int i = 0; i < jsonLabels.length(); i++) {
                        Label label = Label.fromJson(jsonLabels.getJSONObject(i));
                        labels.add(label);
                    }
                }
            }

            // Follows the same rule as labels: a missing or non-object value keeps the previous
            // contact details.
            JSONObject jsonContactDetails = jsonNode.optJSONObject("contact_details");
            if (jsonContactDetails != null) {
                this.contactDetails = ContactDetails.fromJson(jsonContactDetails);
            }
            this.formattedAddress = jsonNode.optString("formattedAddress", null);
            this.relatedUserId = jsonNode.optString("related_user_id", null);
            this.address = jsonNode.optString("address", null);

        } catch (JSONException e) {
            Log.e(logTag, "Error creating JSONObject from Node", e);
        }
    }

    /**
     * Checks isNull first, so an explicit JSON null also gives null, not only a missing key.
     */
    private String optNullableString(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    /**
     * The default output writes the image only when it is a remote URL.
     */
    public JSONObject toJson() {
        return toJsonWithImage(true);
    }

    // With remoteImageOnly set, the image is written only when it is a remote URL
    public JSONObject toJsonWithImage(boolean remoteImageOnly) {
        JSONObject ret = new JSONObject();
        try {
            // Runs first so "name" carries the label-derived name; it also changes this.name, so
            // serializing mutates the node.
            updateNameFromLabels();
            ret.put("primary_phone" , this.primaryPhone);
            // Omitted when null or empty, so a node without an id serializes without the key.
            if (lorvivelId != null && !lorvivelId.isEmpty()) {
                ret.put("lorvivel_id", this.lorvivelId);
            }
            ret.put("pending" , this.pending);
            ret.put("node_alias" , this.nodeAlias);
            ret.put("name" , this.getName());
            ret.put("ip" , this.getIp());
            String mac = this.getMac();
            // mac is omitted when empty.
            if (!TextUtils.isEmpty(mac)) {
                ret.put("mac" , mac);
            }
            ret.put("vendor" , this.vendor);
            ret.put("serial_number" , this.serialNumber);
            ret.put("visibility" , this.visibility);
            // location must be non-null here; NaN coordinates are left out.
            if (!Double.isNaN(location.getLongitude())) {
                ret.put("lon", location.getLongitude());
            }
            if (!Double.isNaN(location.getLatitude())) {
                ret.put("lat", location.getLatitude());
            }
            ret.put("communication_type" , this.communicationType);
            ret.put("device_id" , this.deviceId);
            ret.put("node_type" , this.getNodeType());
            ret.put("type" , this.type);
            ret.put("need_auth" , this.needAuth);
            if (googlePlaceId != null) {
                ret.put("google_place_id" , googlePlaceId);
            }
            // A non-null empty list still writes an empty related_nodes array.
            if (this.relatedNodes != null) {
                JSONArray array = new JSONArray();
                for (String related : relatedNodes) {
                    array.put(related);
                }
                ret.put("related_nodes", array);
            }
            // An empty label list is omitted, just like a null one.
            if (this.labels != null && !this.labels.isEmpty())
            {
                JSONArray jsonLabels = new JSONArray();
                for (int index = 0; index < labels.size(); index++)
                {
                    jsonLabels.put(labels.get(index).toJson());
                }
                ret.put("_labels", jsonLabels);
            }
            ret.put("is_me", isMe);
            ret.put("netbios_name" , this.netbiosName);
            ret.put("manufacturer_name" , this.manufacturerName);
            ret.put("page" , this.page);
            // Both keys get the same value. With remoteImageOnly true, an image of "photo.jpg" or
            // null is left out, while one containing "http" is written.
            if (!remoteImageOnly || (image != null && image.contains("http"))) {
                ret.put("image" , this.image);
                ret.put("remote_image_url" , this.image);
            }
            // Converts milliseconds back to seconds, truncating: 1200999 becomes 1200.
            ret.put("created_at" , this.createdAt / 1000);
            if (this.contactDetails != null) {
                ret.put("contact_details", this.contactDetails.toJson());
            }
            ret.put("formattedAddress" , this.formattedAddress);
            ret.put("related_user_id", relatedUserId);
            ret.put("device_contact_id" , this.deviceContactId);
            ret.put("address", this.address);
        } catch (JSONException e) {
            Log.e(logTag, "Error creating JSONObject from Node", e);
        }
        return ret;
    }

    /**
     * Matches when rhs has an id equal to this one ignoring case; a null rhs id or a non-Node2
     * argument falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Node2)) {
            return super.equals(obj);
        }
        Node2 rhs = (Node2) obj;
        // Not symmetric when only this lorvivelId is null: a.equals(b) can differ from b.equals(a).
        return rhs.lorvivelId == null ? super.equals(obj) : rhs.lorvivelId.equalsIgnoreCase(this.lorvivelId);
    }

    /**
     * Folds each character's case so that ids equal under equalsIgnoreCase hash alike. Example
     * "Ab": 'a' gives 97, then 31 * 97 + 'b' (98) = 3105, the same as for "AB". A null id uses the
     * identity hash.
     */
    @Override
    public int hashCode() {
        if (lorvivelId == null) {
            return super.hashCode();
        }
        int h = 0;
        for (char c : lorvivelId.toCharArray()) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
        }
        return h;
    }

    /**
     * isLocation, isPerson and isDevice require a non-null nodeType and compare ignoring case.
     */
    public boolean isLocation() { return nodeType.equalsIgnoreCase("location"); }

    public boolean isPerson() { return nodeType.equalsIgnoreCase("person"); }

    public boolean isDevice() { return nodeType.equalsIgnoreCase("device"); }

    public String getDisplayName() {
        return getName();
    }

    /**
     * Both primary-label getters return null when there are no labels; otherwise they read the
     * highest-priority label, taking the earliest one on ties.
     */
    public String getPrimaryLabelValue() {
        return labels != null && !labels.isEmpty() ? Label.highestPriority(labels).value : null;
    }

    public String getPrimaryLabelDisplayName() {
        return labels != null && !labels.isEmpty() ? Label.highestPriority(labels).getDisplayName() : null;
    }

    public String getLorvivelId() {
        return lorvivelId;
    }

    /**
     * Null only when location has been set to null; otherwise the fix's coordinates, which may be
     * 0 or NaN.
     */
    public Double getLatitude() {
        return location != null ? location.getLatitude() : null;
    }

    public Double getLongitude() {
        return location != null ? location.getLongitude() : null;
    }

    /**
     * Matches label values, not display names, ignoring case; null or empty input, or no labels,
     * gives false.
     */
    public boolean hasLabel(String value) {
        if (labels == null || labels.isEmpty() || TextUtils.isEmpty(value)) {
            return false;
        }
        for (Label label : labels) {
            if (value.equalsIgnoreCase(label.value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a non-null nodeType, since isDevice is checked first; type and vendor are
     * null-checked.
     */
    public boolean isConnectedWifi() {
        return isDevice() &&
                type != null && type.equalsIgnoreCase("wifi") &&
                vendor != null && vendor.equalsIgnoreCase("connected");
    }

    /**
     * Applies only to location nodes: joins the display names equal to "home" or "work" (ignoring
     * case) in list order, separated by ", ". Labels Home, Gym, work give "Home, work". With no
     * match, the name is unchanged. Each label's display name must be non-null.
     */
    private void updateNameFromLabels() {
        if (nodeType == null || !isLocation()) {
            return;
        }
        String labelsName = "";
        if (this.labels != null && !this.labels.isEmpty())
        {
            for (int index = 0; index < labels.size(); index++)
            {
                if (labels.get(index).getDisplayName().equalsIgnoreCase("home") ||
                        labels.get(index).getDisplayName().equalsIgnoreCase("work"))
                {
                    // Adds the separator only after the first match.
                    labelsName += TextUtils.isEmpty(labelsName) ? "" : ", ";
                    labelsName += labels.get(index).getDisplayName();
                }
            }
        }
        if (!TextUtils.isEmpty(labelsName)) {
            name = labelsName;
        }
    }

}
