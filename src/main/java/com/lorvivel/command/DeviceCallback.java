package com.lorvivel.command;

import com.lorvivel.android.object.Node2;
import com.lorvivel.resources.device.Device;

import java.util.ArrayList;

/**
 * Picker callback of the device picker: the loaded devices, a failed load, the outcome of adding
 * a device, and devices seen while scanning.
 */
public interface DeviceCallback extends PickerCallback {
    void showCapabilities(String clientId);

    void onDevicesLoaded(ArrayList<Node2> devices);

    void onFetchFailed(ArrayList<Object> result);

    void onDevicePicked(Node2 device, boolean result);

    void onDeviceFound(Device device);
}
