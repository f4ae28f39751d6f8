package com.lorvivel.ratatouille;

/**
 * A state report from the engine: a code and a message.
 */
public class RatatouilleResult {

    private final int code;
    private final String message;

    public RatatouilleResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RatatouilleResult{code=" + code + ", message=" + message + "}";
    }
}
