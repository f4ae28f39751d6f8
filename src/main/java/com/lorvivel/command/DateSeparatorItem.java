/*
 * Timeline entry marking a date break; the no-argument form sets the type string that the factory
 * maps back to this class.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONObject;

public class DateSeparatorItem extends TimelineItem {
    public DateSeparatorItem() {
        this.type = "date_seperator";
    }

    public DateSeparatorItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
    }
}
