/*
 * Reports a request's outcome: typed success, an error message, or a rejected token.
 */
package com.galtarel.shamir.services.network.interfaces;

public interface OnRequestManagerResponseListener<T> {
    void onRequestSucceed(T response);

    void onRequestFailed(String error);

    void onInvalidToken();
}
