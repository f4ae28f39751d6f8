package com.galtarel.shamir.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Static keyboard helper for views and fragments that hold an Activity rather than a BaseActivity.
 */
public class KeyboardUtil {

    /**
     * Hides the soft keyboard of the view that has focus. Does nothing when the activity is null
     * or nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {

        if (activity == null) {

            return;
        }

        View view = activity.getCurrentFocus();

        if (view != null) {

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
