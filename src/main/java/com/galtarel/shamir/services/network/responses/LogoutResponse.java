package com.galtarel.shamir.services.network.responses;

/**
 * a polo pojo class to hold a logout response from server
 */
public class LogoutResponse
{
    //An empty class because there is no data to be posted with logout response
}
