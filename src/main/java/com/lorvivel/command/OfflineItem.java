package com.lorvivel.command;

import android.content.Context;

import org.json.JSONObject;

/**
 * Offline timeline entry holding only the base fields that TimelineItem handles.
 */
public class OfflineItem extends TimelineItem {
    public OfflineItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
    }
}
