/*
 * Models one store entry parsed by Gson: creator, creation time as an int, status code, and three
 * nested objects for address, contact data and general data. Each field has a plain getter and
 * setter, so callers can also build or change entries.
 */
package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

/**
 * an item of store response
 */
public class GetStoresItemResponse
{
    @SerializedName("createdBy")
    private String createdBy;
    /**
     * Kept as a plain int and passed through the getter and setter as is; no unit or conversion is
     * applied here.
     */
    @SerializedName("createdAt")
    private int createdAt;
    /**
     * The nested objects stay null when their keys are absent from the JSON, so callers must check
     * them before reading their fields.
     */
    @SerializedName("storeAddress")
    private GetStoresItemResponseStoreAddress storeAddress;
    /**
     * A missing "status" key parses as 0.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("storeContactData")
    private GetStoresItemResponseStoreContactData storeContactData;
    @SerializedName("storeGeneralData")
    private GetStoresItemResponseStoreGeneralData storeGeneralData;

    public int getCreatedAt()
    {
        return createdAt;
    }

    public void setCreatedAt(int createdAt)
    {
        this.createdAt = createdAt;
    }

    public GetStoresItemResponseStoreGeneralData getStoreGeneralData()
    {
        return storeGeneralData;
    }

    public void setStoreGeneralData(GetStoresItemResponseStoreGeneralData storeGeneralData)
    {
        this.storeGeneralData = storeGeneralData;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    public GetStoresItemResponseStoreAddress getStoreAddress()
    {
        return storeAddress;
    }

    public void setStoreAddress(GetStoresItemResponseStoreAddress storeAddress)
    {
        this.storeAddress = storeAddress;
    }

    public GetStoresItemResponseStoreContactData getStoreContactData()
    {
        return storeContactData;
    }

    public void setStoreContactData(GetStoresItemResponseStoreContactData storeContactData)
    {
        this.storeContactData = storeContactData;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
