/*
 * Notification timeline entry that reads owner, subscriber, node, event definition and
 * subscription ids, plus display names and images, from JSON. It then resolves the ids to local
 * records through the database tables. loadRecords picks the direction, and the entry counts as
 * incoming only when the local user node has a related user id, ownerId is non-empty and the type
 * is incoming_notification. Incoming entries look up the owner and use the local node as
 * subscriber, while outgoing entries swap these roles. toJson writes back only the raw ids, names
 * and images.
 */
package com.lorvivel.command;

import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.android.database.EventDefinitionTable;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.database.SubscriptionTableHandler;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.Subscription;
import com.lorvivel.sdk.object.EventDefinition;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationItem extends TimelineItem {
    public EventDefinition eventDefinition;
    public String eventDefinitionId;
    public boolean incoming = false;
    public Node2 node;
    public String nodeId;
    public String nodeImage;
    public String nodeName;
    public String notificationId;
    public Node2 owner;
    public String ownerId;
    public String ownerImage;
    public String ownerName;
    public Subscription subscription;
    public String subscriptionId;
    public Node2 subscriber;
    public String subscriberId;
    public String subscriberImage;
    public String subscriberName;

    /**
     * Reads ownerId, subscriberId, eventDefinitionId, nodeId and subscriptionId, so these must be
     * assigned before it runs, as the constructor does.
     */
    public void loadRecords(Context context) {
        Node2 meNode = NodeTable.getInstance(context).getMeNode(context);
        // incoming keeps its prior value, false from the initializer, unless both the local
        // relatedUserId and ownerId are non-empty; e.g. an incoming_notification with an empty
        // ownerId is handled as outgoing.
        if (!(TextUtils.isEmpty(meNode == null ? null : meNode.relatedUserId) || TextUtils.isEmpty(this.ownerId))) {
            this.incoming = this.type.equalsIgnoreCase("incoming_notification");
        }
        if (this.incoming) {
            this.owner = NodeTable.getInstance(context).getNodeByRelatedId(context, this.ownerId);
            this.subscriber = meNode;
        } else {
            this.owner = meNode;
            this.subscriber = NodeTable.getInstance(context).getNodeByRelatedId(context, this.subscriberId);
        }
        // These three lookups run whichever direction was chosen.
        this.eventDefinition = EventDefinitionTable.getInstance().getEventDefinitionByLorvivelId(context, this.eventDefinitionId);
        this.node = NodeTable.getInstance(context).getNodeByLorvivelId(context, this.nodeId);
        this.subscription = SubscriptionTableHandler.getInstance().findByLorvivelId(context, this.subscriptionId);
    }

    public NotificationItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
        // optString gives an empty string for each missing key, so absent ids, names and images
        // become empty rather than null.
        this.notificationId = jSONObject.optString("notificationId");
        this.ownerId = jSONObject.optString("ownerId");
        this.subscriberId = jSONObject.optString("subscriberId");
        this.eventDefinitionId = jSONObject.optString("eventDefinitionId");
        this.subscriptionId = jSONObject.optString("subscriptionId");
        this.ownerName = jSONObject.optString("ownerName");
        this.ownerImage = jSONObject.optString("ownerImage");
        this.subscriberName = jSONObject.optString("subscriberName");
        this.subscriberImage = jSONObject.optString("subscriberImage");
        this.nodeName = jSONObject.optString("nodeName");
        this.nodeImage = jSONObject.optString("nodeImage");
        this.nodeId = jSONObject.optString("nodeId");
        // Must come after every id field is assigned, since loadRecords reads them.
        loadRecords(context);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // The resolved Node2, EventDefinition and Subscription objects and the incoming flag
            // are not written; a reload recomputes them through loadRecords.
            json.put("notificationId", this.notificationId);
            json.put("ownerId", this.ownerId);
            json.put("subscriberId", this.subscriberId);
            json.put("eventDefinitionId", this.eventDefinitionId);
            json.put("subscriptionId", this.subscriptionId);
            json.put("ownerName", this.ownerName);
            json.put("ownerImage", this.ownerImage);
            json.put("subscriberName", this.subscriberName);
            json.put("subscriberImage", this.subscriberImage);
            json.put("nodeName", this.nodeName);
            json.put("nodeImage", this.nodeImage);
            json.put("nodeId", this.nodeId);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
    }
}
