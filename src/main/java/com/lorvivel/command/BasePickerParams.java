/*
 * Bundles the activity, location label and callback that a picker needs. Subclasses add the item
 * they act on.
 */
package com.lorvivel.command;

import android.app.Activity;

import com.lorvivel.android.object.Label;

public class BasePickerParams {
    public Activity activity;
    public Label location;
    public PickerCallback callback;

    public BasePickerParams(Activity activity, Label location, PickerCallback callback) {
        this.activity = activity;
        this.location = location;
        this.callback = callback;
    }
}
