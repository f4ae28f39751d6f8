package com.lorvivel.android.utils;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.android.consts.Consts;
import com.lorvivel.command.ActivityItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Helpers for lists of recognised activities.
 */
public class ActivityUtils {

    /**
     * Drops UNKNOWN and TILTING results and repeats of the same activity at the same time.
     */
    public static ArrayList<ActivityItem> filterActivities(ArrayList<ActivityItem> activities) {
        ArrayList<ActivityItem> filtered = new ArrayList<>();
        for (ActivityItem item : activities) {
            if (item.activityType == DetectedActivity.UNKNOWN || item.activityType == DetectedActivity.TILTING) {
                continue;
            }
            boolean repeated = false;
            for (ActivityItem kept : filtered) {
                if (kept.activityType == item.activityType && kept.startTime == item.startTime) {
                    repeated = true;
                    break;
                }
            }
            if (!repeated) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Adds "syncSource" to each item when a source is given.
     */
    public static JSONArray toJsonArray(ArrayList<ActivityItem> activities, Consts.SyncSource syncSource) {
        JSONArray array = new JSONArray();
        for (ActivityItem item : activities) {
            try {
                JSONObject json = item.toJson();
                if (syncSource != null) {
                    json.put("syncSource", syncSource.name());
                }
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Entries that cannot be read are skipped.
     */
    public static ArrayList<ActivityItem> fromJsonArray(Context context, JSONArray array) {
        ArrayList<ActivityItem> activities = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                activities.add(new ActivityItem(context, array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return activities;
    }
}
