/*
 * Pairs a boolean flag with a long timestamp, and the constructor sets both, timestamp first.
 */
package com.lorvivel.command;

public class TimestampFlag {
    public boolean flag = false;
    public long timestamp;

    public TimestampFlag(long timestamp, boolean flag) {
        this.flag = flag;
        this.timestamp = timestamp;
    }
}
