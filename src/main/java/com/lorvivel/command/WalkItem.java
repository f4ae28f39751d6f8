/*
 * Located timeline entry for walking; the factory builds it for any type containing walk.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONObject;

public class WalkItem extends LocatedItem {
    public WalkItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
    }
}
