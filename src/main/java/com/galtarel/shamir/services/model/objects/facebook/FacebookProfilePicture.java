/*
 * Gson model holding a picture URL from the JSON field url.
 */
package com.galtarel.shamir.services.model.objects.facebook;

import com.google.gson.annotations.SerializedName;

public class FacebookProfilePicture {

    @SerializedName("url")
    public String url;
}
