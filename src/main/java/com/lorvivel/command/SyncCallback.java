package com.lorvivel.command;

import java.util.List;

/**
 * Sync callback passed to
 * {@link EngagementStore#sync(android.content.Context, int, SyncCallback)}
 */
public interface SyncCallback {
    /**
     * Called when the sync completed with the synced engagements.
     */
    void onSyncCompleted(List<Engagement> engagements);

    /**
     * On sync failed callback.
     * @param shouldRetry whether the sync should be retried
     */
    void onSyncFailed(boolean shouldRetry);

    /**
     * Called when one chunk of engagements was synced; more may follow.
     * @param engagements the engagements of this chunk
     */
    void onChunkSyncCompleted(List<Engagement> engagements);
}
