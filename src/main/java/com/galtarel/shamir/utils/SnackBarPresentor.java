package com.galtarel.shamir.utils;

import android.support.design.widget.Snackbar;

import com.galtarel.shamir.ui.activities.BaseActivity;

/**
 * Shows short messages at the bottom of an activity's content.
 */
public class SnackBarPresentor {

    public static void showMessage(BaseActivity activity, String message) {
        if (activity != null && message != null && !activity.isFinishing()) {
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        }
    }
}
