package com.lorvivel.command;

/**
 * Asks the server for the silent user's tokens; the server answers by push.
 */
public class RequestCommand extends SilentTokenRequest {

    public RequestCommand(ApiCall apiCall, PushRequestData requestData) {
        super(apiCall, requestData);
    }

    /**
     * The tag lets the queue cancel this request by tag.
     */
    public void execute(String tag) {
        enqueueWithTag(tag);
    }
}
