/*
 * Subclasses fill fields from a body and status; success starts true.
 */
package com.lorvivel.command;

public abstract class ResponseParser {
    protected boolean success = true;

    public abstract void parse(String str, int i);

    public boolean isSuccess() {
        return this.success;
    }
}
