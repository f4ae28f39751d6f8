package com.lorvivel.command;

import android.app.Activity;

import com.lorvivel.android.object.Node2;

import java.util.Comparator;

/**
 * Loader for the device picker; the devices are sorted with sortOrder, or by name when it is
 * null.
 */
public class SearchParams extends DataLoader {
    public Comparator<Node2> sortOrder;

    public SearchParams(Activity activity, DeviceCallback callback, String query, int mode, Comparator<Node2> sortOrder) {
        super(activity, callback, query, mode);
        this.sortOrder = sortOrder;
    }
}
