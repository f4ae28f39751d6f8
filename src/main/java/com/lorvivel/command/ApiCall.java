/*
 * Holds the settings of one API call (context, the URL path built up so far, the result listener,
 * a tag object and an optional sync source id), which a request builder extends with its endpoint
 * and turns into a JsonRequest.
 */
package com.lorvivel.command;

import android.content.Context;

public class ApiCall {
    public Context context;
    public String path;
    public int retryCount;
    public LoginResultListener listener;
    /**
     * Builders pass this to their listeners as the tag, not as the HTTP body.
     */
    public Object body;
    /**
     * AuthenticatedRequestBuilder.getAuthToken uses it as the Preferences key of a per-source
     * token.
     */
    public String syncSource;

    public ApiCall(Context context, String path, int retryCount, LoginResultListener listener){
        this(context, path, retryCount, null, listener);
    }

    public ApiCall(Context context, String path, int retryCount, Object body, LoginResultListener listener){
        this.context = context;
        this.path = path;
        this.retryCount = retryCount;
        this.listener = listener;
        this.body = body;
    }

    public ApiCall(Context context, String syncSource, String path, int retryCount, LoginResultListener listener){
        this(context, path, retryCount, null, listener);
        this.syncSource = syncSource;
    }

    /**
     * Changes this object in place and returns it, so a builder can call it inside super(); an
     * ApiCall handed to a second builder carries both endpoints.
     */
    public ApiCall appendPath(String path){
        if(this.path != null){
            this.path += path;
        }else{
            this.path = path;
        }
        return this;
    }
}
