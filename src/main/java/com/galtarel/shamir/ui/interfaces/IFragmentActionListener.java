/*
 * Listener contract with two no-argument actions, logout and GCM registration.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IFragmentActionListener {
    void logout();

    void registerGcm();
}
