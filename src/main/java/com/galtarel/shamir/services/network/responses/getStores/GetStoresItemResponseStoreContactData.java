package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

/**
 * The contact part of a store item: the phone number to dial.
 */
public class GetStoresItemResponseStoreContactData
{
    @SerializedName("phone")
    private String phone;

    public String getPhone()
    {
        return phone;
    }
}
