/*
 * Sends the app's API requests through one shared Retrofit client and hands each outcome to an
 * OnRequestManagerResponseListener. Most public methods first read the stored auth token, stop
 * through verifyToken when it is null, then build a request object and enqueue it with a
 * SimpleHttpCallback that forwards success, failure and invalid-token events to the listener.
 * signUp and login need no token: they store the email, save the returned tokens and user id
 * through onNewToken, and so must succeed before any token-based call can get past verifyToken.
 * Every client-wide setting (timeouts, token interceptor, base URL) is fixed once, when the single
 * instance is built.
 */
package com.galtarel.shamir.services.network;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvivel.resources.authentication.AuthenticateData;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.model.DeviceDetails;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.interfaces.ShamirServiceRequests;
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
import com.galtarel.shamir.services.network.responses.PersonalInfoUpdate;
import com.galtarel.shamir.services.network.responses.SendAnswersResponse;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.services.network.responses.UserDetails;
import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresResponse;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds a single instance; every request shares its Retrofit service proxy and so its OkHttp
 * client and interceptor.
 */
public class RequestsManager
{
	private static final String LOG_TAG = RequestsManager.class.getSimpleName();
	private static final int TIMEOUT = 30;

	/**
	 * Null until the first getInstance call, then kept for the life of the process.
	 */
	private static RequestsManager msInstance;

	private ShamirServiceRequests mShamirServiceRequests;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static RequestsManager getInstance()
	{
		if(msInstance == null)
		{
			msInstance = new RequestsManager();
		}
		return msInstance;
	}

	/**
	 * Private, so instances come only from getInstance; it reads ShamirApplication, which must
	 * already exist.
	 */
	private RequestsManager()
	{
		// Each of the three timeouts is 30 seconds, so a stalled request fails after at most about
		// that long in any one phase, and the token interceptor runs on every request made through
		// this client.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(TIMEOUT, TimeUnit.SECONDS)
				.writeTimeout(TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(TIMEOUT, TimeUnit.SECONDS)
				.addInterceptor(new RefreshTokenInterceptor());

		OkHttpClient client = builder.build();

		// The production address is the default; a QA build replaces it, and the system property
		// read below overrides either choice.
		String baseUrl = "https://api.service.example:443/";
		if (ShamirApplication.getInstance().isQaVersion()) {
			baseUrl = "http://qa.api.service.example:9000/";
		}
		// a run or a test points the client at another server (e.g. the replacement in stubs/server/app)
		baseUrl = System.getProperty("shamir.server.url", baseUrl);
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.client(client)
				// callbacks on the main thread, as Retrofit does on a device (where it detects Android)
				.callbackExecutor(new Handler(Looper.getMainLooper())::post)
				.build();
		// Builds the proxy whose methods return the Call objects used throughout this class.
		mShamirServiceRequests = retrofit.create(ShamirServiceRequests.class);

	}

	/**
	 * Runs the refresh request on the calling thread and blocks until a response arrives or an
	 * IOException is thrown, unlike the other methods, which enqueue; the raw Response is returned
	 * so the caller can check the HTTP status itself.
	 */
	Response<BaseResponse<TokenResponse>> refreshTokenSync(String refreshToken) throws IOException
	{
		RefreshRequest refreshRequest = new RefreshRequest(refreshToken);
		Call<BaseResponse<TokenResponse>> call = mShamirServiceRequests.refreshToken(refreshRequest);
		Response<BaseResponse<TokenResponse>> response = call.execute();
		return response;
	}


	/**
	 * Static, so it works without an instance; it overwrites the stored auth token, refresh token
	 * and user id together, so they always come from the same server answer.
	 */
	static void onNewToken(TokenResponse tokenResponse)
	{
		SecurePreferences.getInstance().setToken(tokenResponse.getAuthToken());
		SecurePreferences.getInstance().setRefreshToken(tokenResponse.getRefreshToken());
		SecurePreferences.getInstance().setUserId(tokenResponse.getUserId());
	}

	public void signUp(String password, String email, String name, long epochDataOfBirth, String signUpType,
					   final OnRequestManagerResponseListener<TokenResponse> listener)
	{
		// The email is stored before the request is sent, so it stays saved even if sign-up fails.
		SecurePreferences.getInstance().setEmail(email);

		DeviceDetails deviceDetails = new DeviceDetails();
		// A fresh DeviceDetails describes the current device; the brand id comes from
		// GeneralMethods, so requests are tied to the app's brand.
		SignUpRequest request = new SignUpRequest(deviceDetails,password,email,name,epochDataOfBirth, GeneralMethods.getBrandId(),
				signUpType);

		Log.d(LOG_TAG,"SignUp ID: " + deviceDetails.getDeviceId());


		Call<BaseResponse<TokenResponse>> call = mShamirServiceRequests.signUp(request);

		call.enqueue(new HttpCallback<TokenResponse>()
		{
			@Override
			void internalOnResponse(TokenResponse tokenResponse)
			{
				onNewToken(tokenResponse);

				if (listener != null)
				{
					listener.onRequestSucceed(tokenResponse);
				}
			}

			@Override
			void internalOnError(String errorMsg)
			{
				if (listener != null)
				{
					listener.onRequestFailed(errorMsg);
				}
			}

			// Nothing happens here, because sign-up sends no token that could be rejected.
			@Override
			void onInvalidToken()
			{
//				doNothing
			}
		});
	}

	public void login(String password, String email, final OnRequestManagerResponseListener<TokenResponse> listener)
	{
		// As in signUp, the email is kept whether or not login succeeds.
		SecurePreferences.getInstance().setEmail(email);

		DeviceDetails deviceDetails = new DeviceDetails();
		LoginRequest request = new LoginRequest(deviceDetails,password,email);

		Log.d(LOG_TAG,"SignUp ID: " + deviceDetails.getDeviceId());


		Call<BaseResponse<TokenResponse>> call = mShamirServiceRequests.login(request);

		call.enqueue(new HttpCallback<TokenResponse>()
		{
			@Override
			void internalOnResponse(TokenResponse tokenResponse)
			{

				Log.d(LOG_TAG,"token received");
				// Saving the tokens before notifying the listener means the listener can start
				// token-based requests right away.
				onNewToken(tokenResponse);

				if (listener != null)
				{
					listener.onRequestSucceed(tokenResponse);
				}
			}

			@Override
			void internalOnError(String errorMsg)
			{
				if (listener != null)
				{
					listener.onRequestFailed(errorMsg);
				}
			}

			// Login sends no stored token, so an invalid-token event is ignored.
			@Override
			void onInvalidToken()
			{
//				doNothing
			}
		});
	}

	public void getUserInfo(final OnRequestManagerResponseListener<UserInfo> listener)
	{
		Log.d(LOG_TAG,"getUserInfo -> ");

		String token = SecurePreferences.getInstance().getToken();

		if(!verifyToken(listener, token))
		{
			return;
		}
		Log.i(LOG_TAG, "GetTrackingInformationRequest with token");
		GetUserDetails request = new GetUserDetails(token);

		// The user info is fetched through the service's getTrackingInformation endpoint, with a
		// GetUserDetails request carrying the token.
		Call<BaseResponse<UserInfo>> call = mShamirServiceRequests.getTrackingInformation(request);
		call.enqueue(new SimpleHttpCallback<>(listener));
	}

	public void logout(final OnRequestManagerResponseListener<LogoutResponse> listener)
	{
		Log.d(LOG_TAG,"clearTokenAndLogout -> ");

		String token = SecurePreferences.getInstance().getToken();

		if(!verifyToken(listener, token))
		{
			return;
		}
		LogoutRequest request = new LogoutRequest(token);

		Call<BaseResponse<LogoutResponse>> call = mShamirServiceRequests.logout(request);
		call.enqueue(new SimpleHttpCallback<>(listener));
	}
	public void sendAnswers(int homeAnswer,int officeAnswer,final OnRequestManagerResponseListener<SendAnswersResponse> listener) {
		Log.d(LOG_TAG,"sendAnswers -> ");
		String token = SecurePreferences.getInstance().getToken();
		if (!verifyToken(listener, token)) { return; }
		SendAnswersRequest request = new SendAnswersRequest(
				token,
				homeAnswer,
				officeAnswer
		);
		Call<BaseResponse<SendAnswersResponse>> call = mShamirServiceRequests.sendAnswers(request);
		call.enqueue(new SimpleHttpCallback<>(listener));
	}

	/**
	 * Only a null token fails; an empty string passes. On failure the listener is told
	 * synchronously on the calling thread rather than through Retrofit's main-thread callbacks,
	 * and the caller must return without sending anything.
	 */
	private boolean verifyToken(OnRequestManagerResponseListener listener, String token)
	{
		if(token == null)
		{
			if(listener != null)
			{
				listener.onRequestFailed(ShamirApplication.getContext().getString(R.string.token_error));
			}

			Log.e(LOG_TAG, "verify token: " + ShamirApplication.getContext().getString(R.string.token_error));
			return false;
		}
		return true;
	}
	public void getUserDetails(final OnRequestManagerResponseListener<UserDetails> listener){
		Log.d(LOG_TAG,"getUserDetails -> ");

		String token = SecurePreferences.getInstance().getToken();

		if(!verifyToken(listener, token))
		{
			return;
		}
		GetUserDetails request = new GetUserDetails(token);

		Call<BaseResponse<UserDetails>> call = mShamirServiceRequests.getEndUserDetails(request);
		call.enqueue(new SimpleHttpCallback<>(listener));

	}
	public void updateUserDetails (PersonalInfoUpdate personalInfo,final OnRequestManagerResponseListener<Void> listener){
		Log.d(LOG_TAG,"updateUserDetails -> ");

		String token = SecurePreferences.getInstance().getToken();

		if(!verifyToken(listener, token))
		{
			return;
		}
		UpdateUserDetails request = new UpdateUserDetails(token,personalInfo);
		Call<BaseResponse<Void>> call = mShamirServiceRequests.updateEndUserDetails(request);
		call.enqueue(new SimpleHttpCallback<>(listener));

	}
	/**
	 * The listener is not final here, unlike in the other methods; it is only passed to the
	 * callback, so that does not matter.
	 */
	public void updateDeviceDetails(DeviceDetails deviceDetails, OnRequestManagerResponseListener<Void> listener)
	{
		Log.d(LOG_TAG,"updateDeviceDetails -> ");
		String token = SecurePreferences.getInstance().getToken();

		if(!verifyToken(listener, token))
		{
			return;
		}
		UpdateDeviceDetails request = new UpdateDeviceDetails(token,deviceDetails);
		Call<BaseResponse<Void>> call = mShamirServiceRequests.updateDeviceDetails(request);
		call.enqueue(new SimpleHttpCallback<>(listener));
	}

	public void getStoresByLocation(Location location, final OnRequestManagerResponseListener<GetStoresResponse> listener)
	{
		final String token = SecurePreferences.getInstance().getToken();
		if(!verifyToken(listener, token))
		{
			return;
		}

		GetStoresRequest request = new GetStoresRequest();

		// Without a location, 0.0 is sent for both latitude and longitude instead of leaving them
		// unset.
		if (location != null) {
			request.setLatitude(location.getLatitude());
			request.setLongitude(location.getLongitude());
		}
		else {
			request.setLatitude(0.0);
			request.setLongitude(0.0);
		}

		request.setAuthToken(token);
		request.setBrandId(GeneralMethods.getBrandId());


		Call<BaseResponse<GetStoresResponse>> call = mShamirServiceRequests.getStores(request);
		call.enqueue(new SimpleHttpCallback<>(listener));
	}

	public void setMessagePhone(final String phone, final String type, final OnRequestManagerResponseListener<SetMessageResponse> listener)
	{
		final String token = SecurePreferences.getInstance().getToken();
		if(!verifyToken(listener, token))
		{
			return;
		}

		SetMessageRequest request = new SetMessageRequest();
		// The position is taken from the application's last known location, not passed in by the
		// caller.
		Location location = ShamirApplication.getInstance().getCurrentLocation();

		if (location != null) {
			request.setLatitude(location.getLatitude());
			request.setLongitude(location.getLongitude());
		}
		else {
			request.setLatitude(0.0);
			request.setLongitude(0.0);
		}

		request.setAuthToken(token);
		// The stored user id, saved by onNewToken, is sent as the external user id.
		String externalUserId = SecurePreferences.getInstance().getUserId();
		request.setExternalUserID(externalUserId);
		request.setBrandId(GeneralMethods.getBrandId());

		request.setMessageType(type);
		request.setPhone(phone);
		request.setEmail(SecurePreferences.getInstance().getEmail());


		Call<BaseResponse<SetMessageResponse>> call = mShamirServiceRequests.setMessage(request);
		call.enqueue(new SimpleHttpCallback<>(listener));
	}

	/**
	 * Reuses the message endpoint to book a meeting: the message type, store id, time range and
	 * epoch date describe the appointment.
	 */
	public void sendScheduleInfoToServer(String phoneNumber, int storeId, String strCity, String strTime, long epochDate,
										 OnRequestManagerResponseListener<SetMessageResponse> listener)
	{
		final String token = SecurePreferences.getInstance().getToken();
		if(!verifyToken(listener, token))
		{
			return;
		}

		SetMessageRequest request = new SetMessageRequest();
		Location location = ShamirApplication.getInstance().getCurrentLocation();

		if (location != null) {
			request.setLatitude(location.getLatitude());
			request.setLongitude(location.getLongitude());
		}
		else {
			request.setLatitude(0.0);
			request.setLongitude(0.0);
		}

		request.setAuthToken(token);
		String externalUserId = SecurePreferences.getInstance().getUserId();
		request.setExternalUserID(externalUserId);
		request.setBrandId(GeneralMethods.getBrandId());

		// A fixed message type marks this request as a scheduled meeting.
		request.setMessageType("SIGN_UP_COUPON");
		request.setEmail(SecurePreferences.getInstance().getEmail());

		// fall back to the stored phone number when none was given
		if(phoneNumber == null && GeneralMethods.isValidString(SecurePreferences.getInstance().getUserPhoneNumber()) && GeneralMethods.isValidString(SecurePreferences.getInstance().getUserPhoneNumberPrefix())) {
			// Prefix and number are joined with nothing between them: prefix "+1" and number
			// "5550100" give "+15550100". If either stored value fails isValidString, the phone is
			// left null.
			phoneNumber = SecurePreferences.getInstance().getUserPhoneNumberPrefix() + SecurePreferences.getInstance().getUserPhoneNumber();
		}
		request.setPhone(phoneNumber);

		request.setStoreId(storeId);
		request.setMeetingTimeRange(strTime);
		request.setMeetingDate(epochDate);

		Call<BaseResponse<SetMessageResponse>> call = mShamirServiceRequests.setMessage(request);
		call.enqueue(new SimpleHttpCallback<>(listener));
	}

	/**
	 * Cancels a booking with the same message type as sendScheduleInfoToServer; no location is set
	 * on this request.
	 */
	public void sendCancelScheduleToServer(RealmScheduleModel realmScheduleModel, OnRequestManagerResponseListener<SetMessageResponse> listener)
	{
		final String token = SecurePreferences.getInstance().getToken();
		if(!verifyToken(listener, token))
		{
			return;
		}

		SetMessageRequest request = new SetMessageRequest();

		request.setAuthToken(token);
		String externalUserId = SecurePreferences.getInstance().getUserId();
		request.setExternalUserID(externalUserId);
		request.setBrandId(GeneralMethods.getBrandId());

		request.setMessageType("SIGN_UP_COUPON");
		// The time-range field carries a fixed marker instead of a real range, which sets this
		// cancellation apart from a booking.
		request.setMeetingTimeRange("MEETING_DELETED");
		request.setEmail(SecurePreferences.getInstance().getEmail());

		if(realmScheduleModel != null) {
			request.setStoreId(realmScheduleModel.getStoreId());
			request.setMeetingDate(realmScheduleModel.getEpochMeetingDate());
		}
		else {
			// With no stored schedule, store id -1 and the current time in epoch milliseconds are
			// sent instead.
			request.setStoreId(-1);
			request.setMeetingDate(new Date().getTime());
		}

		Call<BaseResponse<SetMessageResponse>> call = mShamirServiceRequests.setMessage(request);
		call.enqueue(new SimpleHttpCallback<>(listener));
	}

	public void setMessage(final String phone, final String email, final OnRequestManagerResponseListener<SetMessageResponse> listener)
	{
		final String token = SecurePreferences.getInstance().getToken();
		if(!verifyToken(listener, token))
		{
			return;
		}

		SetMessageRequest request = new SetMessageRequest();
		Location location = ShamirApplication.getInstance().getCurrentLocation();

		if (location != null) {
			request.setLatitude(location.getLatitude());
			request.setLongitude(location.getLongitude());
		}
		else {
			request.setLatitude(0.0);
			request.setLongitude(0.0);
		}

		request.setAuthToken(token);
		String externalUserId = SecurePreferences.getInstance().getUserId();
		request.setExternalUserID(externalUserId);
		request.setBrandId(GeneralMethods.getBrandId());

		// A non-null email picks a stores-update subscription for that address, with the phone
		// cleared; otherwise a contact-us message is sent with the given phone and the stored
		// email.
		if(email != null)
		{
			request.setMessageType("STORES_UPDATE");
			request.setPhone(null);
			request.setEmail(email);
		}
		else
		{
			request.setMessageType("CONTACT_US");
			request.setPhone(phone);
			request.setEmail(SecurePreferences.getInstance().getEmail());
		}


		Call<BaseResponse<SetMessageResponse>> call = mShamirServiceRequests.setMessage(request);
		call.enqueue(new SimpleHttpCallback<>(listener));
	}

	public void getUserCode(final OnRequestManagerResponseListener<GetUserCodeResponse> listener)
	{
		final String token = SecurePreferences.getInstance().getToken();
		if(!verifyToken(listener, token))
		{
			return;
		}

		GetUserCodeRequest request = new GetUserCodeRequest();
		request.setAuthToken(token);

		Call<BaseResponse<GetUserCodeResponse>> response = mShamirServiceRequests.getUserCode(request);
		response.enqueue(new SimpleHttpCallback<>(listener));
	}

	public void isLive(final OnRequestManagerResponseListener<IsLiveResponse> listener)
	{
		final String token = SecurePreferences.getInstance().getToken();
		if(!verifyToken(listener, token))
		{
			return;
		}

		IsLiveRequest request = new IsLiveRequest();
		request.setAuthToken(token);

		Call<BaseResponse<IsLiveResponse>> response = mShamirServiceRequests.isLive(request);
		response.enqueue(new SimpleHttpCallback<>(listener));
	}

	public void setLorvivelUserDetails(String phoneNumber, AuthenticateData authenticateData,final OnRequestManagerResponseListener<GetUserCodeResponse> listener)
	{
		final String token = SecurePreferences.getInstance().getToken();
		if(!verifyToken(listener, token))
		{
			return;
		}

		// If either the authentication data or the phone is null, nothing is sent and the listener
		// is never called.
		if(authenticateData != null && phoneNumber != null) {

			// The Lorvivel access token and user id are passed on together with the app's own auth
			// token.
			String lorvivelAccessToken = authenticateData.getAccessToken();
			String lorvivelUserId = authenticateData.getLorvivelUserId();

			SetLorvivelUserDetails request = new SetLorvivelUserDetails();
			request.setAuthToken(token);
			request.setLorvivelAccessToken(lorvivelAccessToken);
			request.setLorvivelUserId(lorvivelUserId);
			request.setPhoneNumber(phoneNumber);

			Call<BaseResponse<GetUserCodeResponse>> response = mShamirServiceRequests.setLorvivelUserDetails(request);
			response.enqueue(new SimpleHttpCallback<>(listener));
		}
	}

	public void setLorvivelAnonymousUserDetails(final OnRequestManagerResponseListener<GetUserCodeResponse> listener)
	{
		final String token = SecurePreferences.getInstance().getToken();
		if(!verifyToken(listener, token))
		{
			return;
		}


		// Reads the Lorvivel credentials saved earlier. They may be null if they were never stored,
		// and phone is deliberately sent as null.
		String lorvivelAccessToken = SecurePreferences.getInstance().getLorvivelUserAccessToken();
		String lorvivelUserId = SecurePreferences.getInstance().getLorvivelUserId();

		SetLorvivelUserDetails request = new SetLorvivelUserDetails();
		request.setAuthToken(token);
		request.setLorvivelAccessToken(lorvivelAccessToken);
		request.setLorvivelUserId(lorvivelUserId);
		request.setPhoneNumber(null);

		Call<BaseResponse<GetUserCodeResponse>> response = mShamirServiceRequests.setLorvivelUserDetails(request);
		response.enqueue(new SimpleHttpCallback<>(listener));
	}
}
