/*
 * Three events: a call with store name and phone, no GPS, and an address with longitude and
 * latitude.
 */
package com.galtarel.shamir.ui.interfaces;

public interface I_FindStoreCallback {
    void onCallStoreClick(String storeName, String phone);

    void onNoGpsCallback();

    void onAddressClick(String address, double lng, double lat);
}
