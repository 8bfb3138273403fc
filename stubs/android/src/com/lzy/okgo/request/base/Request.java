package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;

/**
 * Stand-in for OkGo's request: url, headers, params and converter; execute() runs it on OkHttp.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected HttpHeaders headers = new HttpHeaders();
    protected HttpParams params = new HttpParams();
    private Converter<T> converter;

    /**
     * Unlike OkGo, whose request constructor adds the common headers and params set on OkGo, this
     * stub starts with none.
     */
    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        if (params != null) {
            this.params.urlParamsMap.putAll(params.urlParamsMap);
            this.params.fileParamsMap.putAll(params.fileParamsMap);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    protected abstract okhttp3.Request.Builder builder();

    /** Runs the request; a failed HTTP status is an error, as is a body the converter rejects. */
    public Response<T> execute() throws Throwable {
        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            headerBuilder.set(header.getKey(), header.getValue());
        }
        // Unlike OkGo, where execute() returns the raw OkHttp response whatever its status, this
        // stub throws on a failed status and returns the converted body.
        okhttp3.Request request = builder().headers(headerBuilder.build()).build();
        try (okhttp3.Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return new Response<>(converter.convertResponse(response));
        }
    }
}
