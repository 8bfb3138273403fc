/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * ApiException: thrown by a handler (or by the Request helpers) to answer the envelope
 * {"code": code, "msg": msg} instead of going on. Use the codes in Reply.
 */
package com.torvera.truck.stub.core;

public class ApiException extends RuntimeException {
    public final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
