/*
 * Lets a BluetoothScanner caller learn that its scan has ended.
 */
package com.lorvivel.android.ble;

public interface ScanCallback
{
    void onScanFinished();
}
