package com.galtarel.shamir.services.network.responses.getStores;

import com.google.gson.annotations.SerializedName;

/**
 * The address part of a store item: the street address and city as text, and the coordinates used
 * to open the store on a map. The coordinates read 0.0 when absent.
 */
public class GetStoresItemResponseStoreAddress
{
    @SerializedName("address")
    private String address;
    @SerializedName("city")
    private String city;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public String getAddress()
    {
        return address;
    }

    public String getCity()
    {
        return city;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
