/*
 * Located timeline entry for transit, with the location fixes handled by LocatedItem.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONObject;

public class TransitItem extends LocatedItem {
    public TransitItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
    }
}
