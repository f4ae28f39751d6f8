/*
 * Wraps each activity's base context with Calligraphy so that custom fonts apply to the views
 * subclasses inflate.
 */
package com.galtarel.shamir.ui.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseFontsSupportedActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
