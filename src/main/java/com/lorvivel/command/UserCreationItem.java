/*
 * User creation timeline entry holding only the base fields that TimelineItem handles.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONObject;

public class UserCreationItem extends TimelineItem {
    public UserCreationItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
    }
}
