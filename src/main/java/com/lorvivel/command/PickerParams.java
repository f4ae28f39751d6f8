/*
 * Holds the activity, callback, node and location label for a picker as public fields. Unlike the
 * other parameter classes, it does not extend BasePickerParams.
 */
package com.lorvivel.command;

import android.app.Activity;

import com.lorvivel.android.object.Label;
import com.lorvivel.android.object.Node2;

public class PickerParams {
    public Activity activity;
    public PickerCallback callback;
    public Node2 node;
    public Label location;

    public PickerParams(Activity activity, PickerCallback callback, Node2 node,
                        Label location) {
        this.activity = activity;
        this.callback = callback;
        this.node = node;
        this.location = location;
    }
}
