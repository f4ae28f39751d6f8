// Stand-in for Play services' Awareness (com.google.android.gms.awareness): the Awareness API
// handle and its fence API stand-in.
package com.google.android.gms.awareness;

import com.google.android.gms.common.api.Api;

public final class Awareness {

    public static final Api<Void> API = new Api<>("Awareness.API");

    public static final FenceApi FenceApi = new FenceApi();

    private Awareness() {
    }
}
