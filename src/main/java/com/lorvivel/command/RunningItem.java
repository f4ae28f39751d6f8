package com.lorvivel.command;

import android.content.Context;

import org.json.JSONObject;

/**
 * Located timeline entry for running; the factory builds it for any type containing running.
 */
public class RunningItem extends LocatedItem {
    public RunningItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
    }
}
