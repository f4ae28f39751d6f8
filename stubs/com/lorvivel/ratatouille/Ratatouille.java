// Stand-in for the SDK maker's native detection engine (see the class comment).
package com.lorvivel.ratatouille;

import com.lorvivel.ratatouille.channels.ChannelData;
import com.lorvivel.ratatouille.channels.RatatouilleChannelName;

import org.json.JSONException;

/**
 * Stand-in for the SDK maker's native detection engine, which cannot be had here. It takes
 * channel data and keeps the latest update of each channel in its persistence, hands that
 * persistence back (getPersistence(), and to the host's persist() at most every 15 minutes after
 * an update), and reports a version. It detects nothing by itself: it never calls notifyEvent, and
 * it reads nothing from the config it is made with.
 */
public class Ratatouille {

    private static final String VERSION = "0.0.0-standin";
    private static final long PERSIST_INTERVAL = 15 * 60 * 1000L;

    private final RatatouilleClientCallback callback;
    private RatatouillePersistence persistence;
    private long lastPersist;
    private boolean running = true;

    public Ratatouille(RatatouilleClientCallback callback, RatatouilleConfig config, RatatouillePersistence persistence) {
        this.callback = callback;
        this.persistence = persistence != null ? persistence : new RatatouillePersistence();
    }

    /**
     * Keeps the update under the channel's name; the last argument (a request tag) is not used.
     */
    public synchronized void updateChannelData(RatatouilleChannelName channel, ChannelData data, Object tag) {
        if (channel == null || data == null) {
            return;
        }
        if (!running) {
            return;
        }
        try {
            persistence.toJson().put(channel.name(), data.toJson());
        } catch (JSONException e) {
            if (callback != null) {
                callback.logMessage("updateChannelData(" + channel.name() + ") failed: " + e);
            }
            return;
        }
        long now = System.currentTimeMillis();
        if (callback != null && now - lastPersist >= PERSIST_INTERVAL) {
            lastPersist = now;
            callback.persist(persistence);
        }
    }

    public synchronized RatatouillePersistence getPersistence() {
        return persistence;
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * Stops taking updates; the host has let go of its state by now, so nothing is called back.
     */
    public synchronized void shutdown() {
        running = false;
    }
}
