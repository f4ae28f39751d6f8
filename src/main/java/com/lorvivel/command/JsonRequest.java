/*
 * Volley JSON request that every builder here creates. The constructors give it a 32-character
 * request id and a 60-second policy with one retry. When Volley sends it, getHeaders adds app,
 * device, network and auth headers and getBody can gzip the JSON. parseNetworkResponse always
 * yields a JSONObject holding the HTTP status under status_code, so an empty or non-JSON reply
 * still reaches the listener. Setters such as setRequiresAuth, setCompressed or setSyncSource act
 * only if called before Volley sends the request.
 */
package com.lorvivel.command;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorvivel.android.utils.DeviceUtils;
import com.lorvivel.android.utils.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends JsonObjectRequest {

    /**
     * A random UUID without its four dashes, so 32 hex characters; the same id goes out on
     * Volley's retry of this request.
     */
    private String requestId;
    /**
     * Sent as X-Retry; only the constructor that takes a retry count changes it from 0.
     */
    private int retryCount = 0;
    private boolean gzipEnabled = false;
    private String syncSource;
    /**
     * Sent as X-Lorvivel-Chunk-Number.
     */
    private int chunkNumber = 1;

    /**
     * Supplies the context for the device headers and the fallback access token.
     */
    protected Preferences host;
    /**
     * Reused by every getHeaders call, which only adds or overwrites entries, so a header put
     * earlier, such as the data format version, stays.
     */
    private Map<String, String> headers = new HashMap(30);
    /**
     * When non-null, sent instead of the stored access token.
     */
    private String authToken;
    private boolean requiresAuth = true;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonRequest(Preferences host, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) throws OutOfMemoryError {
        super(method, url, jsonRequest, listener, errorListener);
        this.host = host;
        this.setRequestId(UUID.randomUUID().toString().replace("-", ""));
        // Runs inside the constructor, so a builder that calls setRetryPolicy afterwards replaces
        // this policy, as the authenticate and users builders do.
        applyRetryPolicy();
    }

    public JsonRequest(Preferences host, int method, String url, JSONObject jsonRequest, int retryCount, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) throws OutOfMemoryError {
        super(method, url, jsonRequest, listener, errorListener);
        this.host = host;
        this.retryCount = retryCount;
        this.setRequestId(UUID.randomUUID().toString().replace("-", ""));
        applyRetryPolicy();
    }

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonRequest(Preferences host, int method, String url, JSONObject jsonRequest, String authToken, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.host = host;
        this.authToken = authToken;
        this.setRequestId(UUID.randomUUID().toString().replace("-", ""));
        applyRetryPolicy();
    }

    /**
     * Takes the URL from config.path and the Preferences instance for config's context; with no
     * explicit token, getHeaders sends the stored access token.
     */
    public JsonRequest(ApiCall config, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener){
        this(Preferences.getInstance(config.context), config.retryCount, config.path, jsonRequest, listener, errorListener);
    }

    /**
     * Same, plus an explicit token that getHeaders prefers; a null token falls back to the stored
     * one.
     */
    public JsonRequest(ApiCall config, String authToken, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener){
        this(Preferences.getInstance(config.context), config.retryCount, config.path, jsonRequest, authToken, listener, errorListener);
    }

    /**
     * Timeout 60,000 ms, one retry, multiplier 1: Volley adds timeout × multiplier before a retry,
     * so the retry waits 120,000 ms.
     */
    private void applyRetryPolicy() {
        int initialTimeout = 60 * 1000;
        setRetryPolicy(new DefaultRetryPolicy(initialTimeout, 1, 1));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject result = null;
            try {
                result = new JSONObject(jsonString);
            } catch (JSONException e) {
                // jsonString can be empty string
                result = new JSONObject();
                // An empty or non-JSON body, such as a 204 reply or a top-level array, is replaced
                // by an object holding the response headers.
                for(Map.Entry<String, String> entry : response.headers.entrySet()){
                    result.put(entry.getKey(), entry.getValue());
                }
            }
            // Added after either branch, so a body field already named status_code is overwritten
            // with the HTTP status.
            result.put("status_code", response.statusCode);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Either failure becomes a ParseError, which Volley hands to the error listener
            // instead of the response listener.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley reads headers at send time, so the timestamp and retry count reflect that
        // attempt.
        headers.put("Connection", "close");
        headers.put("X-App", DeviceUtils.getAppName(host.getContext()));
        headers.put("X-App-Version", DeviceUtils.getAppVersionName(host.getContext()));
        headers.put("X-Lorvivel-Sdk-Version", DeviceUtils.getSdkVersionName());
        headers.put("X-Lorvivel-Ratatouille-Version", Tracker.getInstance(host.getContext()).getVersion());
        headers.put("X-Lorvivel-Google-Play-Installed", CoreManager.getInstance().isPlayServicesAvailable(host.getContext()) ? "1" : "0");

        String deviceTimeZone = TimeZone.getDefault().getID();
        headers.put("Timezone", deviceTimeZone);
        headers.put("X-Lorvivel-Timestamp", String.valueOf(System.currentTimeMillis()));

        // The device id header is left out when ANDROID_ID is empty.
        String deviceId = Settings.Secure.getString(host.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(deviceId)) {
            headers.put("X-Lorvivel-Device-Id", "Android_" + deviceId);
        }

        // An explicit token wins over the stored one; with requiresAuth false or no token at all,
        // no Authorization header is sent.
        String token = null;
        if(authToken != null){
            token = authToken;
        }else {
            token = host.getAccessToken();
        }
        if (token != null && requiresAuth)
            headers.put("Authorization", "Bearer " + token);

        if (requestId != null) {
            headers.put("X-Lorvivel-Request-Id", requestId);
        }

        // Matches getBody, which compresses only while this flag is set.
        if (gzipEnabled) {
            headers.put("Content-Encoding", "gzip");
        }

        headers.put("X-Android-Api-Level", String.valueOf(Build.VERSION.SDK_INT));

        if(!TextUtils.isEmpty(Build.MANUFACTURER)){
            headers.put("X-Device-Manufacturer", Build.MANUFACTURER);
        }

        if(!TextUtils.isEmpty(Build.MODEL)){
            headers.put("X-Device-Model", Build.MODEL);
        }

        if(!TextUtils.isEmpty(Build.BRAND)){
            headers.put("X-Device-Brand", Build.BRAND);
        }

        boolean wifi_connected = DeviceUtils.isWifiConnected(host.getContext());
        headers.put("X-Wifi-Connected", String.valueOf(DeviceUtils.isWifiConnected(host.getContext())));
        boolean online_via_wifi_or_mobile = DeviceUtils.isOnlineViaWifiOrMobile(host.getContext());

        // Signal strength is sent only while Wi-Fi is connected.
        if(wifi_connected){
            headers.put("X-Wifi-Signal-Strength", String.valueOf(DeviceUtils.getWifiRssi(host.getContext())));
        }

        headers.put("X-Mobile-Data-Connected", String.valueOf(online_via_wifi_or_mobile));

        headers.put("X-Retry", String.valueOf(retryCount));

        headers.put("X-Lorvivel-Operating-System", "android");

        // X-Volley-Retry is the policy's live counter: 0 on the first attempt and 1 on the retry.
        // X-Retry, by contrast, is fixed at construction.
        RetryPolicy retryPolicy = getRetryPolicy();
        if(retryPolicy != null){
            String rc = String.valueOf(retryPolicy.getCurrentRetryCount());
            if(!TextUtils.isEmpty(rc)){
                headers.put("X-Volley-Retry", rc);
            }
        }

        if(!TextUtils.isEmpty(syncSource)){
            headers.put("X-Lorvivel-SyncSource", syncSource);
        }

        headers.put("X-Lorvivel-Chunk-Number", String.valueOf(chunkNumber));

        return headers;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    /**
     * Alias of setGzipEnabled.
     */
    public void setCompressed(boolean compressed) {
        setGzipEnabled(compressed);
    }

    /**
     * Without auth no Authorization header is sent, even when a token is known.
     */
    public void setRequiresAuth(boolean requiresAuth) {
        this.requiresAuth = requiresAuth;
    }

    /**
     * A debug-log upload is sent once, since a retry after a timeout could upload the same logs
     * twice.
     */
    public void setDebugLogRequest(boolean debugLogRequest) {
        // Replaces any earlier policy; the timeout stays 60,000 ms either way.
        setRetryPolicy(new DefaultRetryPolicy(60 * 1000, debugLogRequest ? 0 : 1, 1));
    }

    /**
     * Sets Volley's own tag, which RequestQueue.cancelAll can match; enqueueWithTag sets the same
     * tag directly.
     */
    public void setRequestTag(String tag) {
        setTag(tag);
    }

    public void setApiVersion(String version){
        setDataFormatVersion(version);
    }

    public void setDataFormatVersion(String version){
        // Stored straight into the shared header map, so later getHeaders calls keep sending it.
        headers.put("x-lorvivel-data-format-version", version);
    }

    @Override
    public byte[] getBody() {
        // Without gzip the body is JsonObjectRequest's serialized JSON, or null when no JSON was
        // given.
        if (!gzipEnabled) {
            return super.getBody();
        }

        byte[] body = super.getBody();
        if (body == null) {
            return null;
        }

        try {
            return gzipEnabled ? gzipBytes(body) : body;
        } catch (Exception uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        }
    }

    private byte[] gzipBytes(byte[] bytes) throws IOException {
        // The input length is only the starting capacity; the buffer grows as needed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bytes.length);
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        gzipOutputStream.write(bytes);
        // Closing before reading the buffer is required: close writes the remaining compressed
        // data and the gzip trailer, without which the output is incomplete.
        gzipOutputStream.close();
        byte[] compressedBytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return compressedBytes;
    }

    /**
     * Only this setter fills the field; the ApiCall constructors do not copy config.syncSource
     * into it.
     */
    public void setSyncSource(String syncSource) {
        // Sent as X-Lorvivel-SyncSource only when non-empty.
        this.syncSource = syncSource;
    }

    public void setChunkNumber(int chunkNumber) {
        this.chunkNumber = chunkNumber;
    }
}
