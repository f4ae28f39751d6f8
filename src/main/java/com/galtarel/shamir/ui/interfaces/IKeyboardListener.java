/*
 * Listener contract with two no-argument events, one for keyboard up and one for keyboard down.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IKeyboardListener {
    void onKeyboardUp();

    void onKeyboardDown();
}
