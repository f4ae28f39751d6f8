/*
 * Located timeline entry for driving; the factory also builds it for public_transport entries.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONObject;

public class DrivingItem extends LocatedItem {
    public DrivingItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
    }
}
