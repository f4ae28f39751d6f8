/*
 * Adds a GeoTag rule to the base picker parameters. The parent constructor stores the activity,
 * label and callback.
 */
package com.lorvivel.command;

import android.app.Activity;

import com.lorvivel.android.object.GeoTag;
import com.lorvivel.android.object.Label;

public class CreateNodeParams extends BasePickerParams {

    public GeoTag rule;

    public CreateNodeParams(Activity activity, Label location, PickerCallback callback, GeoTag rule) {
        super(activity, location, callback);
        this.rule = rule;
    }
}
