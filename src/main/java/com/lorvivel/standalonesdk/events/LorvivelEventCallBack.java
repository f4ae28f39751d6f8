package com.lorvivel.standalonesdk.events;

/**
 * Invoked by LorvivelPushCommandFactory.isLorvivelPush with the parsed event, which may be null if the
 * push carried no data.
 */
public interface LorvivelEventCallBack {

    /**
     * Any event detected by Lorvivel triggers a
     * {@link LorvivelEventCallBack#lorvivelEventDetected(LorvivelEvent)}
     * containing information about this particular event
     *
     * @param event the event detected by Lorvivel.
     */
    void lorvivelEventDetected(LorvivelEvent event);
}
