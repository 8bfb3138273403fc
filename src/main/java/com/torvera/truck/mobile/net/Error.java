package com.torvera.truck.mobile.net;

/**
 * A failed request: code 1000 when the session ended, no code for a network failure.
 */
public class Error {

    /**
     * An Integer, not an int, so a network failure with no code reads as null rather than 0.
     */
    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
