package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.command.VapScanner;

/**
 * Starts a Wi-Fi access point scan.
 */
public class ScanVisibleAccessPointIntentService extends IntentService {

    public ScanVisibleAccessPointIntentService() {
        super(ScanVisibleAccessPointIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        VapScanner.getInstance().startScan(getApplicationContext(), false, null);
    }
}
