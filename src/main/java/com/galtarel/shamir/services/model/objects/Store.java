/*
 * Immutable pair of a store name and address.
 */
package com.galtarel.shamir.services.model.objects;

public class Store {

    private String mStoreName;
    private String mStoreAddress;

    public Store(final String storeName, final String storeAddress) {
        this.mStoreName = storeName;
        this.mStoreAddress = storeAddress;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public String getStoreAddress() {
        return mStoreAddress;
    }
}
