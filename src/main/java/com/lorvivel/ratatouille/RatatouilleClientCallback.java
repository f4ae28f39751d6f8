package com.lorvivel.ratatouille;

/**
 * What the detection engine asks of its host: it logs, reports state and events, asks for channels
 * and nodes, hands back its state to be persisted, and asks for an exact location.
 */
public interface RatatouilleClientCallback {

    void logMessage(String message);

    void notifyStateChanged(RatatouilleResult result);

    void requestChannels(String[] channels);

    void notifyEvent(RatatouilleEvent event);

    Node[] getNodes();

    void persist(RatatouillePersistence persistence);

    void requestGetExactLocation();
}
