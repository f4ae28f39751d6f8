/*
 * Adds the Node2 the picker acts on to the base picker parameters. The constructor also writes the
 * activity, label and callback fields itself after the parent does.
 */
package com.lorvivel.command;

import android.app.Activity;

import com.lorvivel.android.object.Label;
import com.lorvivel.android.object.Node2;

public class NodeSelectParams extends BasePickerParams {
    public Node2 node;

    public NodeSelectParams(Activity activity, Label location, PickerCallback callback, Node2 node) {
        super(activity, location, callback);
        this.activity = activity;
        this.node = node;
        this.location = location;
        this.callback = callback;
    }
}
