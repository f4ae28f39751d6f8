/*
 * Single callback method that receives a store response item, that item's general store data
 * object and an int index, all in one call.
 */
package com.galtarel.shamir.ui.interfaces;

import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;

public interface I_SpinnerScheduleCallback {
    void onItemSelected(GetStoresItemResponse storesItemResponse, GetStoresItemResponseStoreGeneralData generalData, int index);
}
