package com.lorvivel.sdk.service;

/**
 * Result of an event simulation request.
 */
public interface SimulateEventCallBack {

    /**
     * @param eventName the simulated event
     */
    void onSuccess(String eventName);

    /**
     * @param eventName the simulated event
     * @param message   the failure reason
     */
    void onFailure(String eventName, String message);
}
