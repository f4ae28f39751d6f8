/*
 * Gson wrapper mapping the JSON data object onto a FacebookProfilePicture.
 */
package com.galtarel.shamir.services.model.objects.facebook;

import com.google.gson.annotations.SerializedName;

public class FacebookProfilePictureData {

    @SerializedName("data")
    public FacebookProfilePicture data;
}
