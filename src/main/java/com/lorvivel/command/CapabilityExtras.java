/*
 * Adds a list of capability strings to the app id extra, so one Intent carries both.
 */
package com.lorvivel.command;

import android.content.Intent;

import java.util.ArrayList;

public class CapabilityExtras extends AppExtras {

    private ArrayList<String> capabilities;

    public CapabilityExtras(String appId, ArrayList<String> capabilities) {
        super(appId);
        this.capabilities = capabilities;
    }

    @Override
    public void addToIntent(Intent intent) {
        // Calls super first so the app id extra is written alongside the capability list.
        super.addToIntent(intent);
        intent.putStringArrayListExtra("com.lorvivel.android.EXTRA_CAPABILITIES", capabilities);
    }
}
