package com.lorvivel.sdk.util;

import android.content.Context;

import com.lorvivel.sdk.service.LorvivelApiClient;

/**
 * Holds only the context; build() hands this builder to the client, which reads the context back
 * through getContext().
 */
public class Builder {

    private Context mContext;

    /**
     * Create an instance of the api builder
     *
     * @param context the context used by the client
     */
    public Builder(Context context) {
        mContext = context;
    }

    /**
     * connectionCallbacks is no longer used
     */
    @Deprecated
    public LorvivelApiClient.ConnectionCallbacks mConnectionCallbacks;

    /**
     * Build an instance of Lorvivel API Client
     *
     * @return an instance of Lorvivel API Client
     */
    public LorvivelApiClient build() {
        // Each call creates a new client, so repeated calls never share one instance.
        return new LorvivelApiClient(this);
    }

    /**
     * Return context used for this builder
     *
     * @return context
     */
    public Context getContext() {
        return mContext;
    }

}
