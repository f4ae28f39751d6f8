package com.lorvivel.standalonesdk.util;

import android.content.Context;

import com.lorvivel.standalonesdk.service.LorvivelApiClient;

/**
 * Builder of the standalone client, which runs the SDK inside the calling app.
 */
public class Builder extends com.lorvivel.sdk.util.Builder {

    /**
     * Create an instance of the api builder
     *
     * @param context the context used by the client
     */
    public Builder(Context context) {
        super(context);
    }

    /**
     * Build an instance of the standalone Lorvivel API Client
     *
     * @return an instance of the standalone Lorvivel API Client
     */
    @Override
    public LorvivelApiClient build() {
        // Each call creates a new client, as the base builder does.
        return new LorvivelApiClient(this);
    }
}
