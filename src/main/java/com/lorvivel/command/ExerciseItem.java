/*
 * Exercise timeline entry holding only the base fields that TimelineItem parses and writes.
 */
package com.lorvivel.command;

import android.content.Context;

import org.json.JSONObject;

public class ExerciseItem extends TimelineItem {
    public ExerciseItem(Context context, JSONObject jSONObject, boolean z) {
        super(context, jSONObject, z);
    }
}
