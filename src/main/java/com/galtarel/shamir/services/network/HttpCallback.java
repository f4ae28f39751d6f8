/*
 * Adapts Retrofit callbacks for BaseResponse envelopes into three subclass hooks: a result, an
 * error message, or an invalid-token signal. onResponse separates non-2xx statuses, handled by
 * handleHttpError, from successful bodies, which onHttpSuccessfull inspects for an embedded error
 * code. Network failures and HTTP errors both collapse into the generic error string. On success,
 * any attached app configuration is applied after the subclass has received its result.
 */
package com.galtarel.shamir.services.network;

import android.util.Log;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.model.objects.AppConfiguration;
import com.galtarel.shamir.services.network.responses.BaseResponse;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.constants.Constants;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract class HttpCallback<T> implements Callback<BaseResponse<T>> {

    private static String LOG_TAG = HttpCallback.class.getSimpleName();

    @Override
    public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
        if (response.isSuccessful()) {
            Log.d(LOG_TAG, "respons code " + response.code());
            Log.d(LOG_TAG, "respons mes " + response.message());
            Log.d(LOG_TAG, "respons raw " + response.raw().toString());
            // A 2xx status can still carry a server error inside the envelope, so the body goes
            // through onHttpSuccessfull rather than straight to the subclass.
            onHttpSuccessfull(response.body());

        } else handleHttpError(response);
    }

    @Override
    public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
        internalOnError(ShamirApplication.getContext().getString(R.string.general_error));
    }

    abstract void internalOnResponse(T response);

    abstract void internalOnError(String errorMassage);

    // called after the server rejected the auth token and the stored token was cleared
    abstract void onInvalidToken();

    private void onHttpSuccessfull(BaseResponse<T> response) {
        if (response.getErrorResponse() != null) {
            int code = response.getErrorResponse().getCode();
            if (code == Constants.ErrorCodes.INVALID_AUTH_TOKEN) { // invalid auth token: clear it
                SecurePreferences.getInstance().clearToken();
                onInvalidToken();
            } else internalOnError(getErrorMessage(code));
        } else {
            internalOnResponse(response.getResult());
            // Runs after internalOnResponse, so the configuration is applied once the subclass has
            // handled the result; a missing configuration is ignored.
            if (response.getAppConfiguration() != null) onAppConfiguration(response.getAppConfiguration());
        }
    }

    // - just update version and upload resolution
    private void onAppConfiguration(AppConfiguration appConfiguration) {

        // The upload interval is stored only when this call returns true.
        if (SecurePreferences.getInstance().updateAppConfigVersionIfNecessary(appConfiguration.getVersion())) {

            // Minutes to milliseconds, e.g. 5 minutes gives 5 * 60000 = 300000 ms; the 1000L
            // literal makes the product a long.
            long timeToNextUploadInMs = appConfiguration.getTimeToNextUploadInMinuets() * (60 * 1000L);
            SecurePreferences.getInstance().updateUploadResolution(timeToNextUploadInMs);
        }
    }

    private void handleHttpError(Response<BaseResponse<T>> response) {
        Log.e(LOG_TAG, "HTTP ERROR!: code " + response.code());
        Log.e(LOG_TAG, "HTTP ERROR!: message " + response.message());
        try {
            Log.e(LOG_TAG, "HTTP ERROR!: message " + response.errorBody().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The error body is only logged; subclasses get the generic message whatever the status
        // code.
        internalOnError(ShamirApplication.getContext().getString(R.string.general_error));
    }

    private static String getErrorMessage(int errorCode) {

        int resourceId;

        // Any code not listed falls back to the generic error string.
        switch (errorCode) {

            case 706:
                resourceId = R.string.invalid_user_credentials;
                break;
            case 732:
                resourceId = R.string.email_already_exists;
                break;
            case 717:
                resourceId = R.string.no_permission;
                break;
            default:
                resourceId = R.string.general_error;
        }
        return ShamirApplication.getContext().getString(resourceId);

    }
}
