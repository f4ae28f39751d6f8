/*
 * Launches the pickers screen from any context. getInstance creates the single launcher and sets
 * the target activity class on first use. openPickers then builds an intent carrying the cookie
 * ordinal, the edit flag, the selection mode, the action and any AppExtras, and starts it in a new
 * task.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.dashboard.activity.PickersActivity;
import com.lorvivel.command.AppExtras;

public class PickersLauncher {

    /**
     * Static and protected; it is assigned only inside the first getInstance call, which is also
     * the only way to obtain an instance from outside.
     */
    protected static Class pickersActivity;
    private static PickersLauncher instance;

    public static PickersLauncher getInstance() {
        if (instance == null) {
            instance = new PickersLauncher();
            pickersActivity = PickersActivity.class;
        }
        return instance;
    }

    public void openPickers(Context context, int mode, int action, Consts.PickersCookie cookie, boolean showEdit, AppExtras extra) {
        Intent intent = buildPickersIntent(context, mode, action, cookie, showEdit, extra);
        context.startActivity(intent);
    }

    private Intent buildPickersIntent(Context context, int mode, int action, Consts.PickersCookie cookie, boolean showEdit, AppExtras extra) {
        Intent intent = new Intent(context, pickersActivity);
        if (cookie != null) {
            // The cookie travels as its enum ordinal, so the receiver must map it back with the
            // same enum order, and reordering PickersCookie constants changes its meaning. A null
            // cookie leaves the extra out entirely.
            intent.putExtra("com.lorvivel.android.PICKERS_COOKIE", cookie.ordinal());
        }
        intent.putExtra("com.lorvivel.android.PICKERS_SHOW_EDIT", showEdit);
        intent.putExtra("com.lorvivel.android.PICKERS_SELECTION", mode);
        intent.putExtra("com.lorvivel.android.EXTRA_MODE", action);
        if (extra != null) {
            extra.addToIntent(intent);
        }
        // NEW_TASK is needed because the context passed in may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
