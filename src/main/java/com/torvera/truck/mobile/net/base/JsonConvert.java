/*
 * Turns an OkGo response into an object of the class given at construction: the body's character
 * stream is wrapped in a Gson JsonReader and handed with that class to Convert.fromJson.
 */
package com.torvera.truck.mobile.net.base;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a response body as JSON into the class a request names.
 */
public class JsonConvert<T> implements Converter<T> {

    private final Type type;

    public JsonConvert(Class clazz) {
        this.type = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        // A response without a body gives null instead of an object.
        if (body == null) {
            return null;
        }
        JsonReader jsonReader = new JsonReader(body.charStream());
        return Convert.fromJson(jsonReader, type);
    }
}
