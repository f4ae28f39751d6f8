/*
 * Holds one process-wide Volley queue and an image loader backed by a bitmap cache, and can run a
 * request synchronously on the calling thread. performCachedRequest follows the queue's own cache
 * rules, falling back to performNetworkRequest, which uses the queue's network and cache directly;
 * both reach Volley internals through reflection, so they depend on its field and method names.
 */
package com.lorvivel.command;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RequestQueueManager {
    private static RequestQueueManager instance;
    protected RequestQueue requestQueue;
    protected BitmapCache cache = null;
    protected ImageLoader imageLoader = null;

    private RequestQueueManager(Context context) {
        // The application context is kept so the singleton does not hold on to the caller's own
        // context.
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        this.cache = new BitmapCache();
        this.imageLoader = new ImageLoader(this.requestQueue, this.cache);
    }

    /**
     * Created on the first call with that call's context; later contexts are ignored, and creation
     * is not synchronized.
     */
    public static final RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    public RequestQueue getQueue() {
        return getRequestQueue();
    }

    public RequestQueue getVolleyQueue() {
        return getRequestQueue();
    }

    /**
     * When z is true a cached entry is returned however old it is; when false, an expired entry
     * goes to the network, and a soft-expired one is parsed but then also refreshed from the
     * network, whose response is the one returned.
     */
    public Response<?> performCachedRequest(Request<?> request, boolean z) throws VolleyError {
        request.addMarker("cache-queue-take");
        Cache.Entry entry = this.requestQueue.getCache().get(request.getCacheKey());
        if (entry == null) {
            request.addMarker("cache-miss");
            return performNetworkRequest(request);
        } else if (!z && entry.isExpired()) {
            request.addMarker("cache-hit-expired");
            // Attaching the stale entry lets the network layer send conditional headers and reuse
            // the cached data on a not-modified reply.
            request.setCacheEntry(entry);
            return performNetworkRequest(request);
        } else {
            request.addMarker("cache-hit");
            Response<?> parseNetworkResponse = parseNetworkResponse(request, new NetworkResponse(entry.data, entry.responseHeaders));
            request.addMarker("cache-hit-parsed");
            if (z || !entry.refreshNeeded()) {
                return parseNetworkResponse;
            }
            request.addMarker("cache-hit-refresh-needed");
            request.setCacheEntry(entry);
            parseNetworkResponse.intermediate = true;
            return performNetworkRequest(request);
        }
    }

    private Response<?> performNetworkRequest(Request<?> request) throws VolleyError {
        Network network = getNetwork(this.requestQueue);
        Cache cache = this.requestQueue.getCache();
        try {
            request.addMarker("network-queue-take");
            // This blocks the calling thread until the HTTP exchange ends.
            NetworkResponse performRequest = network.performRequest(request);
            request.addMarker("network-http-complete");
            Response<?> parseNetworkResponse = parseNetworkResponse(request, performRequest);
            request.addMarker("network-parse-complete");
            if (request.shouldCache() && parseNetworkResponse.cacheEntry != null) {
                cache.put(request.getCacheKey(), parseNetworkResponse.cacheEntry);
                request.addMarker("network-cache-written");
            }
            request.markDelivered();
            return parseNetworkResponse;
        } catch (Exception e) {
            VolleyLog.e(e, "Unhandled exception %s", e.toString());
            throw new VolleyError(e);
        }
    }

    public void cancelAll() {
        // The filter accepts every request, so all queued and in-flight ones are cancelled.
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override // com.android.volley.RequestQueue.RequestFilter
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * This looks up the method declared on Request and invokes it reflectively, so the request's
     * own override runs, whether its class declares it or inherits it. Any failure yields null.
     */
    private Response parseNetworkResponse(Request<?> request, NetworkResponse networkResponse) {
        Response response;
        try {
            Method declaredMethod = Request.class.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
            // parseNetworkResponse is protected on Request, so it must be made accessible from
            // this package before invoking.
            declaredMethod.setAccessible(true);
            response = (Response) declaredMethod.invoke(request, networkResponse);
        } catch (Exception e) {
            response = null;
        }
        return response;
    }

    private Network getNetwork(RequestQueue requestQueue) {
        Network network;
        try {
            // The lookup uses the queue's runtime class, so a RequestQueue subclass without its
            // own mNetwork field yields null.
            Field declaredField = requestQueue.getClass().getDeclaredField("mNetwork");
            declaredField.setAccessible(true);
            network = (Network) declaredField.get(requestQueue);
        } catch (Exception e) {
            network = null;
        }
        return network;
    }
}
