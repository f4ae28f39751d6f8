package com.galtarel.shamir.services.model.objects.facebook;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target of the Graph "me" reply. Each field is null when the user's profile or the granted
 * permissions leave it out; birthday is a date as text.
 */
public class FacebookResponse {

    @SerializedName("id")
    public String id;
    @SerializedName("email")
    public String email;
    @SerializedName("name")
    public String name;
    @SerializedName("first_name")
    public String first_name;
    @SerializedName("last_name")
    public String last_name;
    @SerializedName("birthday")
    public String birthday;
}
