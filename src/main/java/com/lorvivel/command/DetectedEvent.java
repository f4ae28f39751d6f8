/*
 * Mutable holder for one detected event: name, type, event code, timestamp, a numeric value, a
 * label and an attribute map. The confidence, node-id and metadata accessors have no fields of
 * their own; each forwards to the value, label or attribute accessors, so a write through either
 * name is read back through both.
 */
package com.lorvivel.command;

import java.util.Map;

public class DetectedEvent {
    /**
     * The setter keeps the caller's map itself, so later changes to that map show through here.
     */
    private Map<String, Object> attributes;
    private String eventCode;
    private String label;
    private String name;
    private long timestamp;
    private String type;
    private double value;

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long j) {
        this.timestamp = j;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String str) {
        this.name = str;
    }

    public double getValue() {
        return this.value;
    }

    public void setValue(double d) {
        this.value = d;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String str) {
        this.type = str;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public void setAttributes(Map<String, Object> map) {
        this.attributes = map;
    }

    /**
     * The confidence is the value, the node id the label and the metadata the attributes.
     */
    public String getEventCode() {
        return this.eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public double getConfidence() {
        return getValue();
    }

    public void setConfidence(double confidence) {
        setValue(confidence);
    }

    public String getNodeId() {
        return getLabel();
    }

    public void setNodeId(String nodeId) {
        setLabel(nodeId);
    }

    public Map<String, Object> getMetadata() {
        return getAttributes();
    }

    public void setMetadata(Map<String, Object> metadata) {
        setAttributes(metadata);
    }

    /**
     * A one-line text of the event for the logs.
     */
    public String getDescription() {
        // A null name, type or label prints as the text null; the event code and attributes are
        // left out of the line.
        return "name: " + name + ", type: " + type + ", confidence: " + value + ", nodeId: " + label + ", timestamp: " + timestamp;
    }
}
