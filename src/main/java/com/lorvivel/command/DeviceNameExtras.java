/*
 * Adds a device name extra to the app id extra. addToIntent writes the parent's extra before its
 * own key.
 */
package com.lorvivel.command;

import android.content.Intent;

public class DeviceNameExtras extends AppExtras {

    private String deviceName;

    public DeviceNameExtras(String appId, String deviceName) {
        super(appId);
        this.deviceName = deviceName;
    }

    @Override
    public void addToIntent(Intent intent) {
        super.addToIntent(intent);
        intent.putExtra("com.lorvivel.android.EXTRA_DEVICE_NAME", deviceName);
    }
}
