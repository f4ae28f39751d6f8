/*
 * Wraps the list of store entries parsed from the "storeList" key of a stores request reply.
 */
package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * a response after requast stores
 */
public class GetStoresResponse
{
    /**
     * Null when the key is absent.
     */
    @SerializedName("storeList")
    private ArrayList<GetStoresItemResponse> storesList;

    public ArrayList<GetStoresItemResponse> getStoresList()
    {
        return storesList;
    }
}
