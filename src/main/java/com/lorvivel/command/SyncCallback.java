package com.lorvivel.command;

import java.util.List;

/**
 * Sync callback passed to
 * {@link EngagementSync#syncEngagements(android.content.Context, int, SyncCallback)}
 */
public interface SyncCallback {
    /**
     * Called when the sync completed with the synced engagements.
     */
    void onSyncCompleted(List<EngagementRecord> engagements);

    /**
     * On sync failed callback.
     * @param shouldRetry whether the sync should be retried
     */
    void onSyncFailed(boolean shouldRetry);

    /**
     * Called when one chunk of engagements was synced; more may follow.
     * @param engagements the engagements of this chunk
     */
    void onChunkSyncCompleted(List<EngagementRecord> engagements);
}
