/*
 * Base of every builder: the subclass constructor appends its endpoint to the ApiCall, and
 * createRequest turns that into a JsonRequest. enqueue then hands the request to the shared Volley
 * queue, which sends it asynchronously.
 */
package com.lorvivel.command;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public abstract class RequestBuilder<T extends RequestBody> {

    protected ApiCall config;

    public RequestBuilder(ApiCall config){
        this.config = config;
    }

    public void enqueue(){
        // Each call builds a fresh request with a new request id.
        RequestQueueManager.getInstance(config.context).getRequestQueue().add(createRequest());
    }

    public void execute(){
        // Asynchronous like enqueue; it does not wait for the response.
        enqueue();
    }

    public void enqueueWithTag(Object tag){
        JsonRequest request = createRequest();
        request.setTag(tag);
        RequestQueueManager.getInstance(config.context).getRequestQueue().add(request);
    }

    protected abstract JsonRequest createRequest();

    /**
     * The default body is the query's own JSON.
     */
    protected JSONObject buildBody(T query){
        return query.toJson();
    }

    protected static String urlEncode(String str){
        try {
            //encodes characters that are not allowed in a URL
            str = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding fails, the input is returned unchanged.
        return str;
    }

}
