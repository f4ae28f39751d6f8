package com.lorvivel.command;

import android.content.Context;

import com.lorvivel.android.utils.Logger;

import java.util.List;

/**
 * Process-wide singleton that uploads stored engagements in batches of 50 and deletes each uploaded
 * batch on a worker thread; the syncing flag keeps a second start from overlapping a run in
 * progress.
 */
public class EngagementSyncManager {

    private static EngagementSyncManager instance;
    /**
     * Set by start and cleared from worker threads once the last batch is deleted, the store reports
     * a final empty result, or a failure is not retried; it is not volatile or locked, so two
     * near-simultaneous calls to start can both see false.
     */
    private boolean syncing = false;
    private EngagementSync store;

    private EngagementSyncManager() {
        super();
        store = new EngagementSync();
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public synchronized static EngagementSyncManager getInstance() {
        if (instance == null) {
            instance = new EngagementSyncManager();
        }
        return instance;
    }

    /**
     * Does nothing while a sync is already running; the flag stays true until the whole chain of
     * batches ends.
     */
    public void start(final Context context) {

        if (!syncing){
            syncing = true;
            startSync(context);
        }

    }

    private void startSync(final Context context){
        // sync runs on its own thread

        new Thread(new Runnable() {
            @Override
            public void run() {
                syncBatch(context);
            }
        }).start();
    }

    /**
     * Uploads up to 50 engagements; a chunk result deletes them and then recurses for the next batch, so
     * one start drives batches until a final or failed result.
     */
    private void syncBatch(final Context context){

        store.syncEngagements(context, 50, new SyncCallback() {
            @Override
            public void onSyncCompleted(final List<EngagementRecord> engagements) {
                Logger.a(context, Logger.Level.INFO, Logger.Category.NETWORK, Logger.Type.CALLBACK,"LorvivelEngagementSyncManager","syncEngagements:onSyncComplete", "synced: " + engagements.size() + " engagements");
                //delete the uploaded engagements

                if (!engagements.isEmpty()) {
                    // Deleting happens off the callback thread, and the flag is cleared only after
                    // the delete so a new start cannot begin before this batch is removed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            store.deleteEngagements(context, engagements);
                            syncing = false;
                        }
                    }).start();
                }else{
                    syncing = false;
                }
            }

            @Override
            public void onSyncFailed(boolean retry) {
                Logger.a(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.SYNC,"LorvivelEngagementSyncManager","syncEngagements:onSyncFailed", "retry : "+retry);
                if (retry) {
                    // A retry keeps the flag set and starts a new thread at once, with no delay or
                    // retry limit.
                    startSync(context);
                }else {
                    syncing = false;
                }
            }

            @Override
            public void onChunkSyncCompleted(final List<EngagementRecord> engagements) {
                Logger.a(context, Logger.Level.INFO, Logger.Category.NETWORK, Logger.Type.CALLBACK,"LorvivelEngagementSyncManager","syncEngagements:onChunkSyncCompleted", "synced: " + engagements.size() + " engagements");

                //delete the uploaded engagements
                //sync the next batch

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Delete before fetching the next batch so the next query returns the
                        // following records; the next request starts on this same worker thread.
                        store.deleteEngagements(context, engagements);
                        syncBatch(context);
                    }
                }).start();

            }
        });
    }



}
