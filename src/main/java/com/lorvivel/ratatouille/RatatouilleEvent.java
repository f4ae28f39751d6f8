package com.lorvivel.ratatouille;

import java.util.Map;

/**
 * An event the engine detected: its code (an event definition id), name, confidence, time in
 * seconds and metadata.
 */
public class RatatouilleEvent {

    private final String eventCode;
    private final String name;
    private final double confidence;
    private final long timestamp;
    private final Map<String, Object> metadata;

    public RatatouilleEvent(String eventCode, String name, double confidence, long timestamp, Map<String, Object> metadata) {
        this.eventCode = eventCode;
        this.name = name;
        this.confidence = confidence;
        this.timestamp = timestamp;
        this.metadata = metadata;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getName() {
        return name;
    }

    public double getConfidence() {
        return confidence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return "RatatouilleEvent{eventCode=" + eventCode + ", name=" + name + ", confidence=" + confidence
               + ", timestamp=" + timestamp + ", metadata=" + metadata + "}";
    }
}
