/*
 * Single callback for a login failure that carries only a message string.
 */
package com.galtarel.shamir.ui.interfaces;

public interface ILoginCallListener {
    void onLoginFail(String message);
}
