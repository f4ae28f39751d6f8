package com.galtarel.shamir.services.network.responses;

/**
 * A Response class that model hold the structure of local Rest -API server isLive response
 */
public class IsLiveResponse
{
    //An empty class because there is no data to be received
}
