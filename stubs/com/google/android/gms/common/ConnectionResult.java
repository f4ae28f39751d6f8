// Stand-in for Play services' ConnectionResult (com.google.android.gms.common): the outcome of
// connecting to Play services. The stand-in always connects, so SUCCESS is the usual answer.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
