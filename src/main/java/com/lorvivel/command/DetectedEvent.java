package com.lorvivel.command;

import java.util.Map;

/**
 * This is a plain holder with no validation. The strings and attributes stay null until set, and
 * timestamp and value start at 0.
 */
public class DetectedEvent {
    private Map<String, Object> attributes;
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
}
