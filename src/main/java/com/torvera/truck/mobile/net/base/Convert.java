/*
 * Wraps one lazily created shared Gson for parsing and serialising, plus formatJson helpers that
 * reparse JSON and print it again through Chuck's JsonConvertor.
 */
package com.torvera.truck.mobile.net.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.readystatesoftware.chuck.internal.support.JsonConvertor;

import java.io.Reader;
import java.lang.reflect.Type;

public class Convert {
    // 单例
    private static class GsonHolder {
        /**
         * The holder class is initialised on the first create() call, and JVM class initialisation
         * makes this a single instance even under concurrent first use.
         */
        private static Gson gson = new Gson();
    }

    private static Gson create() {
        return GsonHolder.gson;
    }

    public static <T> T fromJson(String json, Class<T> classT)
            throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, classT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return create().fromJson(json, typeOfT);
    }

    public static <T> T fromJson(JsonReader reader, Type type)
            throws JsonIOException, JsonSyntaxException {
        return create().fromJson(reader, type);
    }

    public static <T> T fromJson(Reader json, Class<T> classT)
            throws JsonSyntaxException, JsonIOException {
        return create().fromJson(json, classT);
    }

    public static <T> T fromJson(Reader json, Type type) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, type);
    }

    public static String toJson(Object src) {
        return create().toJson(src);
    }

    public static String toJson(Object src, Type type) {
        return create().toJson(src, type);
    }

    // 格式化json
    public static String formatJson(String src) {
        // Any exception during parsing or printing is swallowed and the original string is
        // returned unchanged.
        try {
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(src);
            src = JsonConvertor.getInstance().toJson(je);
        } catch (Exception e) {}
        return src;
    }

    // 格式化json
    public static String formatJson(Object src) {
        try {
            JsonParser jp = new JsonParser();
            // The object is first serialised with the shared Gson, then parsed back into a tree
            // for printing.
            JsonElement je = jp.parse(toJson(src));
            return JsonConvertor.getInstance().toJson(je);
        } catch (Exception e) {
            // On failure the exception message is returned in place of JSON, so callers cannot
            // tell output from error by type.
            return  e.getMessage();
        }
    }
}
