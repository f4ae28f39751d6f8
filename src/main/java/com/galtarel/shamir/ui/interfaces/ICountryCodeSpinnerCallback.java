/*
 * Callback contract with two methods: one takes a phone string, the other an int country-code
 * index.
 */
package com.galtarel.shamir.ui.interfaces;

public interface ICountryCodeSpinnerCallback {
    void onPhoneStringCallback(String phone);

    void onPhoneCountryCodeCallback(int index);
}
