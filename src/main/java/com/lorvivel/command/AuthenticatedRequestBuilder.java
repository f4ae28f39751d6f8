/*
 * Base for builders whose requests carry a bearer token chosen per sync source; its JSON body hook
 * is sealed to return null.
 */
package com.lorvivel.command;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class AuthenticatedRequestBuilder extends RequestBuilder<RequestBody> {

    public AuthenticatedRequestBuilder(ApiCall config) {
        super(config);
    }

    /**
     * Final, so a subclass that sends data builds the JSON itself, as CreateSubscriptionTask does.
     */
    @Override
    protected final JSONObject buildBody(RequestBody query) {
        return null;
    }

    /**
     * Prefers the token stored under the sync source id; an empty or missing one falls back to the
     * default access token, which may itself be null.
     */
    protected String getAuthToken(){
        String token = null;
        String syncSourceId = config.syncSource;

        if(!TextUtils.isEmpty(syncSourceId)){
            token = Preferences.getInstance(config.context).getStringValue(syncSourceId);
        }

        if(TextUtils.isEmpty(token)){
            token = Preferences.getInstance(config.context).getAccessToken();
        }

        return token;
    }

}
