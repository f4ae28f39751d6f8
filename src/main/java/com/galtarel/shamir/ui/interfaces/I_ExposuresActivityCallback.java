/*
 * Two callbacks, each identifying its target by an exposure id string.
 */
package com.galtarel.shamir.ui.interfaces;

public interface I_ExposuresActivityCallback {
    void onRowClick(String exposureId);

    void onActivateClick(String exposureId);
}
