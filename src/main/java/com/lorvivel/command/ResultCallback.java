/*
 * Single callback reporting whether an operation succeeded.
 */
package com.lorvivel.command;

public interface ResultCallback {
    void onResult(boolean success);
}
