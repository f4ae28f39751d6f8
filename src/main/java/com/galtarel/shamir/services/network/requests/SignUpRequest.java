/*
 * Builds the sign-up body from three parts: device details from GuestSignInRequest, a nested
 * registrationDetails object, and a signupType string. The constructor copies the credentials,
 * profile data and brand into a RegistrationDetails instance. The getters read those values back
 * out of that nested object.
 */
package com.galtarel.shamir.services.network.requests;

import com.google.gson.annotations.SerializedName;
import com.galtarel.shamir.services.model.DeviceDetails;

public class SignUpRequest extends GuestSignInRequest {
    @SerializedName("registrationDetails")
    private RegistrationDetails mRegistrationDetails;
    @SerializedName("signupType")
    private String signUpType;

    /**
     * Argument order is password, email, name, then the birth date and brand id; the three Strings
     * can be swapped without a compile error.
     */
    public SignUpRequest(DeviceDetails deviceDetails, String password, String email, String name, long epochDataOfBirth, int brandId, String signUpType) {
        super(deviceDetails);
        mRegistrationDetails = new RegistrationDetails(password, email, name, epochDataOfBirth, brandId);
        setSignUpType(signUpType);
    }

    /**
     * These getters return null when registrationDetails is absent instead of throwing; the
     * constructor shown always creates it.
     */
    public String getPassword() {
        return mRegistrationDetails == null ? null : mRegistrationDetails.mPassword;
    }

    public String getEmail() {
        return mRegistrationDetails == null ? null : mRegistrationDetails.mEmail;
    }

    public String getName() {
        return mRegistrationDetails == null ? null : mRegistrationDetails.mName;
    }

    public void setSignUpType(String signUpType) {
        this.signUpType = signUpType;
    }

    /**
     * Serialized as a nested JSON object under registrationDetails, with the keys password, email,
     * name, userDateOfBirth and brandId.
     */
    private class RegistrationDetails {
        @SerializedName("password")
        private String mPassword;
        @SerializedName("email")
        private String mEmail;
        @SerializedName("name")
        private String mName;
        /**
         * Holds whatever epoch value the caller passed as epochDataOfBirth, unchanged.
         */
        @SerializedName("userDateOfBirth")
        private long userDateOfBirth;
        @SerializedName("brandId")
        private int brandId;

        public RegistrationDetails(String password, String email, String name, long epochDataOfBirth, int brandId) {
            mPassword = password;
            mEmail = email;
            mName = name;
            userDateOfBirth = epochDataOfBirth;
            this.brandId = brandId;
        }
    }
}
