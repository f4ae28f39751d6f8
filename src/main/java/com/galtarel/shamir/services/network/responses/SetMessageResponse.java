package com.galtarel.shamir.services.network.responses;

/**
 * A polo pojo class to hold a set Message response from server
 */
public class SetMessageResponse
{
}
