/*
 * Runs DataSyncUtils.runSyncTasks on the IntentService worker thread once per start, ignoring the
 * intent; SyncJobService calls the same tasks directly.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.database.DataSyncUtils;

public class SyncSecondaryCollectionsIntentService extends IntentService {

    public SyncSecondaryCollectionsIntentService(String name) {
        super(name);
    }

    public SyncSecondaryCollectionsIntentService() {
        super(SyncSecondaryCollectionsIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DataSyncUtils.runSyncTasks(getApplicationContext());
    }
}
