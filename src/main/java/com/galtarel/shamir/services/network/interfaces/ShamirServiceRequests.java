/*
 * Declares the backend calls as a Retrofit interface, so Retrofit generates the implementation at
 * runtime. Each method sends its request object as the JSON body of a POST to its path, using
 * whichever converter the Retrofit instance was built with. Every reply is typed as BaseResponse
 * wrapping a payload type, and that payload type is what the converter parses the body into. A
 * returned Call performs nothing until it is executed or enqueued, and each Call can run only
 * once, so a retry needs a clone or a fresh call.
 */
package com.galtarel.shamir.services.network.interfaces;

import com.galtarel.shamir.services.network.requests.GetStoresRequest;
import com.galtarel.shamir.services.network.requests.GetUserCodeRequest;
import com.galtarel.shamir.services.network.requests.GetUserDetails;
import com.galtarel.shamir.services.network.requests.IsLiveRequest;
import com.galtarel.shamir.services.network.requests.LoginRequest;
import com.galtarel.shamir.services.network.requests.LogoutRequest;
import com.galtarel.shamir.services.network.requests.RefreshRequest;
import com.galtarel.shamir.services.network.requests.SendAnswersRequest;
import com.galtarel.shamir.services.network.requests.SetMessageRequest;
import com.galtarel.shamir.services.network.requests.SetLorvivelUserDetails;
import com.galtarel.shamir.services.network.requests.SignUpRequest;
import com.galtarel.shamir.services.network.requests.UpdateDeviceDetails;
import com.galtarel.shamir.services.network.requests.UpdateUserDetails;
import com.galtarel.shamir.services.network.responses.BaseResponse;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.services.network.responses.IsLiveResponse;
import com.galtarel.shamir.services.network.responses.LogoutResponse;
import com.galtarel.shamir.services.network.responses.SendAnswersResponse;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.services.network.responses.UserDetails;
import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ShamirServiceRequests {
    /**
     * Every path starts with a slash, so Retrofit resolves it against the host root of the base
     * URL and drops any path segment the base URL carries.
     */
    @POST("/endUsers/userSignup")
    Call<BaseResponse<TokenResponse>> signUp(@Body SignUpRequest signUpRequest);

    @POST("/endUsers/userLogin")
    Call<BaseResponse<TokenResponse>> login(@Body LoginRequest loginRequest);

    @POST("/endUsers/refreshUserToken")
    Call<BaseResponse<TokenResponse>> refreshToken(@Body RefreshRequest refreshRequest);

    @POST("/endUsers/logout")
    Call<BaseResponse<LogoutResponse>> logout(@Body LogoutRequest logoutRequest);

    @POST("/endUsers/isLive")
    Call<BaseResponse<IsLiveResponse>> isLive(@Body IsLiveRequest request);

    @POST("/endUsers/setBlueLightData")
    Call<BaseResponse<SendAnswersResponse>> sendAnswers(@Body SendAnswersRequest request);

    /**
     * The payload type is Void, so a caller gets no data back from this endpoint or from
     * updateDeviceDetails; only the fields of BaseResponse itself are available.
     */
    @POST("/endUsers/updateUserDetails")
    Call<BaseResponse<Void>> updateEndUserDetails(@Body UpdateUserDetails request);

    @POST("/endUsers/updateDeviceDetails")
    Call<BaseResponse<Void>> updateDeviceDetails(@Body UpdateDeviceDetails request);

    @POST("/endUsers/getStores")
    Call<BaseResponse<GetStoresResponse>> getStores(@Body GetStoresRequest getUserDetails);

    @POST("/endUsers/getUserCode")
    Call<BaseResponse<GetUserCodeResponse>> getUserCode(@Body GetUserCodeRequest getUserCodeRequest);

    /**
     * The reply is parsed with the same GetUserCodeResponse type as getUserCode, so a change to
     * that class affects both calls.
     */
    @POST("/endUsers/SetLorvivelUserDetails")
    Call<BaseResponse<GetUserCodeResponse>> setLorvivelUserDetails(@Body SetLorvivelUserDetails getUserCodeRequest);

    /**
     * This call and getEndUserDetails send the same GetUserDetails body but parse different
     * payload types; this one goes to the v2 path.
     */
    @POST("/endUsers/v2/getTrackingInformation")
    Call<BaseResponse<UserInfo>> getTrackingInformation(@Body GetUserDetails getUserDetails);

    @POST("/endUsers/getUserDetails")
    Call<BaseResponse<UserDetails>> getEndUserDetails(@Body GetUserDetails getUserDetails);

    @POST("/endUsers/setMessage")
    Call<BaseResponse<SetMessageResponse>> setMessage(@Body SetMessageRequest getUserDetails);
}
