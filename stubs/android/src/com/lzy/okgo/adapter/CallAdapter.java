package com.lzy.okgo.adapter;

import com.lzy.okgo.request.base.Request;

/**
 * Stand-in for OkGo's call adapter: gives the request the form the caller works with.
 */
public interface CallAdapter<T, R> {
    R adapt(Request<T, ?> request);
}
