package com.galtarel.shamir.services.network.requests;

import com.galtarel.shamir.services.model.objects.UserLocation;

/**
 * The "location" part of the webhook body: the same latitude/longitude pair as UserLocation.
 */
public class LorvivelWebHookUserDetailsLocation extends UserLocation {

    public LorvivelWebHookUserDetailsLocation(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
