package com.lorvivel.command;

public class SyncConfig {

    /**
     * Intervals are in milliseconds: 1, 10, 15, 25 and 60 minutes.
     */
    public long shortIntervalMs = 60 * 1000L;
    public long mediumIntervalMs = 10 * 60 * 1000L;
    public long longIntervalMs = 15 * 60 * 1000L;
    public long extraLongIntervalMs = 25 * 60 * 1000L;
    public long hourIntervalMs = 60 * 60 * 1000L;
    /** Interval of the continuous location updates. */
    public long locationInterval = shortIntervalMs;
    /** Stored locations are synced once the oldest is older than this. */
    public long locationsSyncInterval = hourIntervalMs;

    public boolean retryOnFailure = true;
    public boolean cacheResults = true;
    public boolean batchUploads = true;
    public boolean compressPayloads = true;

    public String label;
}
