/*
 * Runs a server data sync each time it starts, and tells DataSyncUtils whether the 900000 ms
 * (15-minute) interval under KEY_LAST_SYNC_DATA is due; a null intent does nothing.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataSyncUtils;
import com.lorvivel.android.utils.Logger;

public class SyncRawDataService extends IntentService {
    public SyncRawDataService(String name) {
        super(name);
    }

    public SyncRawDataService() {
        super(SyncRawDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (getApplicationContext() != null && intent != null) {
            boolean shouldSync = DataSyncUtils.isSyncDue(this, "KEY_LAST_SYNC_DATA", 900000L);
            Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.SYNC, getClass().getSimpleName(), "onHandleIntent()", "shouldSync(): " + shouldSync);
            // The due flag is passed on rather than checked here, so syncWithServerIfNecessary
            // makes the final decision.
            DataSyncUtils.syncWithServerIfNecessary(this, shouldSync, false, Consts.SyncSource.DataSyncJobService);
        }
    }
}
