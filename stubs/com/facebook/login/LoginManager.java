// Stand-in for the Facebook SDK's LoginManager (com.facebook.login). There is no Facebook user on
// the device: a login starts the login screen (ACTION_LOGIN, for a result), and the user is only
// what the signing-in user put into that screen's result Intent, under the EXTRA_* names below;
// the result reaches the registered callback through CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Request code the login screen is started with. */
    public static final int REQUEST_CODE_LOGIN = 0x0FB1;

    /** Extra of the login Intent: the asked read permissions (String list). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Extras of the screen's result Intent: the user's profile as a JSON object with an "id". */
    public static final String EXTRA_PROFILE = "profile";
    /** A message telling why the login failed. */
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onLoginResult(resultCode, data, callback);
            }
        });
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookAuthorizationException(error));
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        JSONObject profile;
        try {
            String json = data == null ? null : data.getStringExtra(EXTRA_PROFILE);
            profile = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            profile = null;
        }
        if (profile == null || profile.optString("id").isEmpty()) {
            callback.onError(new FacebookException("The login returned no user"));
            return;
        }
        AccessToken accessToken = new AccessToken(profile);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
