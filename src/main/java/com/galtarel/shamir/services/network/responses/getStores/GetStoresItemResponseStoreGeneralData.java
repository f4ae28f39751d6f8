package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

/**
 * The general part of a store item: its id and display name.
 */
public class GetStoresItemResponseStoreGeneralData
{
    @SerializedName("storeId")
    private int storeId;
    @SerializedName("name")
    private String name;

    public int getStoreId()
    {
        return storeId;
    }

    public void setStoreId(int storeId)
    {
        this.storeId = storeId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
