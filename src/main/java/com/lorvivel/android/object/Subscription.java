/*
 * Subscription record linking an owner, a subscriber and a node to a condition, with keyed
 * targets, timing fields and trigger counters. Equality rests on subscriptionId when both sides
 * have one. Each Target copies identifying fields from its parent subscription, so it can be
 * handled on its own.
 */
package com.lorvivel.android.object;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class Subscription {

    public String subscriptionId;
    public String subscriberId;
    public String ownerId;
    public String name, description;
    public String conditionType;
    public HashMap<String, Target> targets;
    public com.lorvivel.android.object.subscriptioncondition.SubscriptionCondition condition;
    public long createdAt;
    public String nodeId;
    public String ownerPhone;
    public String ownerName;
    public String ownerAddress;
    public String nodeName;
    public boolean enabled;
    public long expiresAt;
    public boolean active = false;
    public long lastTriggered = 0;
    public int triggerCount = 0;

    /**
     * Compares subscriptionId ignoring case when both ids are non-empty; otherwise, or for other
     * types, falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Subscription) {
            String receivedId = ((Subscription) obj).subscriptionId;
            if (!TextUtils.isEmpty(receivedId) && !TextUtils.isEmpty(subscriptionId)) {
                return receivedId.equalsIgnoreCase(subscriptionId);
            }
        }
        return super.equals(obj);
    }

    public static class Target {
        public String conditionKey;
        public String label;
        public String nodeId;
        public String nodeName;
        public String subscriptionId;
        public String subscriberId;
        public String ownerName;
        public String conditionType;

        public Target() {
        }

        /**
         * Reads nodeName, nodeId and label from the JSON, using "" for missing keys, and copies
         * subscriptionId, subscriberId, ownerName and conditionType from subscription, which must
         * be non-null. Later reassignments on the subscription do not reach the target.
         */
        public Target(
                JSONObject jsonTarget,
                String conditionKey,
                Subscription subscription) {
            this.conditionKey = conditionKey;
            this.nodeName = jsonTarget.optString("nodeName");
            this.nodeId = jsonTarget.optString("nodeId");
            this.label = jsonTarget.optString("label");
            this.subscriptionId = subscription.subscriptionId;
            this.subscriberId = subscription.subscriberId;
            this.ownerName = subscription.ownerName;
            this.conditionType = subscription.conditionType;
        }
    }
}
