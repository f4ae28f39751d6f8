/*
 * Reads subscriptions from the subscriptions table back into Subscription objects, including a
 * parsed condition and a map of targets built from two JSON text columns. It is a singleton with a
 * private constructor and the HIGH_NEVER_ERASE priority.
 */
package com.lorvivel.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lorvivel.android.object.Subscription;
import com.lorvivel.android.object.subscriptioncondition.SubscriptionCondition;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionTableHandler extends BaseTableHandler {

    private static SubscriptionTableHandler instance = null;

    public static SubscriptionTableHandler getInstance() {
        if (instance == null) {
            instance = new SubscriptionTableHandler();
        }

        return instance;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH_NEVER_ERASE;
    }

    /**
     * Private, so getInstance is the only way to obtain a handler.
     */
    private SubscriptionTableHandler() {

    }

    @Override
    protected String getTableName() {
        return "subscriptions";
    }

    public Subscription findByLorvivelId(Context context, String lorvivelId) {
        Subscription subscription = null;
        // sqlEscapeString wraps the value in quotes and doubles any single quotes inside it; a
        // null id becomes the text null through String.valueOf.
        String where = "lorvivel_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(lorvivelId));
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, where, null, null, null,
                "updated_at DESC", null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                // Each row overwrites the previous result. Because the order is updated_at DESC,
                // the returned subscription comes from the last row, which is the least recently
                // updated match. The result is null when nothing matches.
                while (!cursor.isAfterLast()) {
                    subscription = readSubscription(cursor);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                cursor.close();
            }
        }
        return subscription;
    }

    private Subscription readSubscription(Cursor cursor) {
        Subscription subscription = new Subscription();
        // Each field is filled from the column named beside it. No value is checked or converted
        // except mute, where any positive number sets enabled.
        subscription.name = cursor.getString(cursor.getColumnIndex("ownerId"));
        subscription.description = cursor.getString(cursor.getColumnIndex("ownerType"));
        subscription.subscriberId = cursor.getString(cursor.getColumnIndex("subscriberType"));
        subscription.ownerId = cursor.getString(cursor.getColumnIndex("subscriberId"));
        subscription.subscriptionId = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
        subscription.nodeId = cursor.getString(cursor.getColumnIndex("resourceId"));
        subscription.enabled = cursor.getInt(cursor.getColumnIndex("mute")) > 0;
        subscription.conditionType = cursor.getString(cursor.getColumnIndex("note"));
        subscription.nodeName = cursor.getString(cursor.getColumnIndex("resourceType"));
        subscription.expiresAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        subscription.createdAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
        subscription.ownerName = cursor.getString(cursor.getColumnIndex("state"));
        subscription.ownerAddress = cursor.getString(cursor.getColumnIndex("source"));
        subscription.ownerPhone = cursor.getString(cursor.getColumnIndex("adaptive_message"));
        subscription.lastTriggered = cursor.getLong(cursor.getColumnIndex("last_notificaiton_seen"));
        subscription.triggerCount = cursor.getInt(cursor.getColumnIndex("sum_appearances"));

        // A condition is built only from a non-empty JSON object; any failure, including one
        // inside createCondition, leaves condition unset.
        try {
            String svalue = cursor.getString(cursor.getColumnIndex("column_condition"));
            if (svalue != null) {
                JSONObject jCondition = new JSONObject(svalue);
                if (jCondition != null && jCondition.length() > 0) {
                    subscription.condition = SubscriptionCondition.createCondition(jCondition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String svalue = cursor.getString(cursor.getColumnIndex("column_json_bundle"));
        HashMap<String, Subscription.Target> targets = new HashMap<String, Subscription.Target>();
        // Each key of the JSON object becomes a Target under the same key, linked back to this
        // subscription. A key whose value is not an object is skipped, and text that fails to
        // parse leaves the map empty.
        if (svalue != null) {
            try {
                JSONObject jTargets = new JSONObject(svalue);
                Iterator<String> iter = jTargets.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        JSONObject jTarget = jTargets.getJSONObject(key);
                        Subscription.Target target = new Subscription.Target(jTarget, key, subscription);
                        targets.put(key, target);
                    } catch (JSONException e) {
                        continue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // targets is never null; a row with no bundle gets an empty map.
        subscription.targets = targets;
        return subscription;
    }
}
