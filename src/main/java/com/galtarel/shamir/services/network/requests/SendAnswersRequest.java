/*
 * Body for sendAnswers: the auth token plus two ints sent as the home and office screen
 * percentages.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;

public class SendAnswersRequest {
    @SerializedName("authToken")
    private String mToken;
    @SerializedName("homeScreenPercentage")
    private int mHome;
    @SerializedName("officeScreenPercentage")
    private int mOffice;

    /**
     * No range check is made; the ints are sent exactly as passed.
     */
    public SendAnswersRequest(String token, int home, int office) {
        mHome = home;
        mOffice = office;
        mToken = token;
    }
}
