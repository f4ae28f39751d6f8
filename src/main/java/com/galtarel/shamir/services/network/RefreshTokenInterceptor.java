/*
 * OkHttp interceptor that reads every response body, parses it as a BaseResponse, and, when the
 * embedded error code marks the auth token as invalid, fetches a new token synchronously through
 * RequestsManager. It then replays the request once, with the authToken field of its JSON body
 * replaced. The new token is passed to RequestsManager.onNewToken before the retry. A parse
 * failure, a refused or failed refresh, or a missing token leaves the first response in place,
 * rebuilt so its body can still be read downstream.
 */
package com.galtarel.shamir.services.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galtarel.shamir.services.network.responses.BaseResponse;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

class RefreshTokenInterceptor implements Interceptor {

    private static final String LOG_TAG = RefreshTokenInterceptor.class.getSimpleName();
    /**
     * Content type given to the rewritten body of a retried request.
     */
    private static final String HEADERS = "application/json;charset=UTF-8";

    @Override
    public Response intercept(Chain chain) throws IOException {

        Log.d(LOG_TAG, "run through RefreshTokenInterceptor");
        // the response body is consumed here, so the response is rebuilt from the read string
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        String responseString = responseBody.string();
        Response newResponse = response.newBuilder()
                .body(ResponseBody.create(responseBody.contentType(), responseString))
                .build();

        BaseResponse baseResponse;
        try {
            // Parsing into the raw class ignores the result type, since only the error code is
            // checked here; a body that is not JSON returns the rebuilt response untouched.
            baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
        } catch (JsonSyntaxException e) {
            Log.e(LOG_TAG, "error parsing stringBody " + e.getMessage());
            e.printStackTrace();
            return newResponse;
        }

        if ((baseResponse != null) && (baseResponse.getErrorResponse() != null) && (baseResponse.getErrorResponse().getCode() == Constants.ErrorCodes.INVALID_AUTH_TOKEN)) { // server reports an invalid auth token

            Log.d(LOG_TAG, "INVALID_AUTH_TOKEN");

            String refreshToken = SecurePreferences.getInstance().getRefreshToken();

            // Without a refresh token, or when the refresh call itself was refused, the original
            // 708 response is returned as is.
            if ((refreshToken == null) || request.url().encodedPath().endsWith("/refreshUserToken")) {

                Log.w(LOG_TAG, "refreshToken is null");
            } else  {
                // try calling refresh token api if it failed on exception return old request
                try {

                    retrofit2.Response<BaseResponse<TokenResponse>> baseResponseResponse = RequestsManager.getInstance().refreshTokenSync(refreshToken);
                    BaseResponse<TokenResponse> baseToken = baseResponseResponse.body();

                    if (baseToken.getErrorResponse() == null) {

                        TokenResponse tokenResponse = baseToken.getResult();
                        RequestsManager.onNewToken(tokenResponse);
                        String newToken = tokenResponse.getAuthToken();
                        // A null token skips the retry and returns the original error response,
                        // although onNewToken has already run.
                        if (newToken != null) {
                            Request.Builder requestBuilder = request.newBuilder();
                            String newBodyString = replaceTokenInBody(newToken, bodyToString(request.body()));
                            // The retry keeps the original method and sends JSON, e.g. a body
                            // {"authToken":"old","id":3} becomes {"authToken":"new","id":3}.
                            request = requestBuilder.method(request.method(), RequestBody.create(MediaType.parse(HEADERS), newBodyString)).build();
                            // The retry's response replaces the rebuilt one and is not inspected
                            // again, so each call gets at most one refresh.
                            newResponse = chain.proceed(request); // Repeat the request with the updated body
                        }
                    } else {
                        // A refused refresh keeps the original error response.
                        Log.e(LOG_TAG, "exception while refreshing token: " + baseToken.getErrorResponse().getErrorMessage());
                    }
                } catch (IOException | RuntimeException | JSONException e) {
                    // Failures here, including a request body that is not a JSON object, keep the
                    // original error response.
                    Log.e(LOG_TAG, "exception while refreshing token: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            Log.v(LOG_TAG, "Token valid");
        }

        return newResponse;
    }

    /**
     * Replaces or adds the authToken key at the top level of a JSON object; a body that is not an
     * object throws JSONException.
     */
    private String replaceTokenInBody(String freshToken, String postBodyString) throws JSONException {
        JSONObject jsonObject = new JSONObject(postBodyString);
        return jsonObject.put("authToken", freshToken).toString();
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8; a null body yields an empty
     * string, which replaceTokenInBody then rejects as JSON.
     */
    private String bodyToString(final RequestBody request) {
        String res = "did not work";
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            if (copy != null)
                copy.writeTo(buffer);
            else
                return "";
            res = buffer.readUtf8();
        } catch (final IOException e) {
        }
        return res;
    }
}
