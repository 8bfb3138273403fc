package com.lzy.okgo.convert;

/**
 * Stand-in for OkGo's converter: turns the OkHttp response into the body the caller asked for.
 */
public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
