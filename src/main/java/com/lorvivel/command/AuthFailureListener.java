/*
 * Subclasses the API error listener only to log a failed authentication as a warning rather than
 * an error, appending the server's error text.
 */
package com.lorvivel.command;

import android.util.Log;

public class AuthFailureListener extends ApiErrorMessageListener {
    public AuthFailureListener(LoginResultListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    protected void logError(String error) {
        // Logged at warning level under the class's simple name as tag, with the passed error text
        // at the end of the fixed message.
        Log.w(getClass().getSimpleName(), "Authentication failed, " +
                "but it doesn't necessary means  an error. Lorvivel will try to perform authorize " +
                "on the newly created user. " + error);
    }
}
