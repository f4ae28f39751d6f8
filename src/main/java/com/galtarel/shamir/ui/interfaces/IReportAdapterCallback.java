/*
 * Single callback, onArrowClick, that receives an address string.
 */
package com.galtarel.shamir.ui.interfaces;

public interface IReportAdapterCallback {
    void onArrowClick(String address);
}
