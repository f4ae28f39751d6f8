package com.galtarel.shamir.services.network.responses;

/**
 * A response class for sendAnswers rest request
 */
public class SendAnswersResponse
{
    //An empty class because No data is received in respones
}
