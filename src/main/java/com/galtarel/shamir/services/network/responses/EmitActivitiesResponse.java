package com.galtarel.shamir.services.network.responses;

/**
 * A response class for emitActivities rest request
 */
public class EmitActivitiesResponse
{
    //An empty class because No data is received in respones
}
