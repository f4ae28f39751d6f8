/*
 * Carries an app id and writes it into an Intent as an extra; subclasses add their own extras on
 * top.
 */
package com.lorvivel.command;

import android.content.Intent;

public class AppExtras {

    public String appId;

    public void addToIntent(Intent intent) {
        intent.putExtra("com.lorvivel.android.EXTRA_APP_ID", appId);
    }

    public AppExtras(String appId) {
        this.appId = appId;
    }
}
