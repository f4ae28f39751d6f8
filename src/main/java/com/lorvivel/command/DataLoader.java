package com.lorvivel.command;

import android.app.Activity;

/**
 * What a picker's loading task needs: the activity, the callback that receives the results, the
 * current search text and the picker mode. load only records the new text; the picker then starts
 * its task with this loader.
 */
public class DataLoader {
    public Activity activity;
    public PickerCallback callback;
    public String query;
    public int mode;

    public DataLoader(Activity activity, PickerCallback callback, String query, int mode) {
        this.activity = activity;
        this.callback = callback;
        this.query = query;
        this.mode = mode;
    }

    public void load(String query) {
        this.query = query == null ? "" : query;
    }
}
