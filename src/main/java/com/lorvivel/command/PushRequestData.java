package com.lorvivel.command;

/**
 * The body of the push-token request: the code of the pending push request.
 */
public class PushRequestData extends CodeOnlyBody {

    public PushRequestData(String pushRequestCode) {
        super(pushRequestCode);
    }
}
