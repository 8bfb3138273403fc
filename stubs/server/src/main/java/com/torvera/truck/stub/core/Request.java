/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * Request: one call as a handler sees it: method, path, path parameters ({cid} in the route),
 * the query string, the body (application/x-www-form-urlencoded, multipart/form-data with files,
 * or JSON), the headers, and the caller (the User whose token came in X-Access-Token, if any).
 * param(name) looks in the body fields first, then in the query string.
 */
package com.torvera.truck.stub.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Request {
    public static final String TOKEN_HEADER = "X-Access-Token";

    public final String method;
    public final String path;
    public final Headers headers;
    public final byte[] body;
    /** host:port the server was reached at (used when the Host header is missing). */
    public final String localHost;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> fields;
    private final Map<String, List<Multipart.FilePart>> files;
    private Map<String, String> pathParams = Collections.emptyMap();
    private User caller;
    private JsonElement json;
    private boolean jsonRead;

    Request(String method, String path, String rawQuery, Headers headers, byte[] body, String localHost) {
        this.method = method;
        this.localHost = localHost;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.query = parseForm(rawQuery);
        String type = contentType();
        if (type.startsWith("multipart/form-data") && body.length > 0) {
            String boundary = Multipart.boundary(headers.getFirst("Content-Type"));
            if (boundary == null) throw new ApiException(Reply.BAD_PARAM, "multipart 缺少 boundary");
            Multipart m = Multipart.parse(body, boundary);
            this.fields = m.fields;
            this.files = m.files;
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            this.fields = parseForm(new String(body, StandardCharsets.UTF_8));
            this.files = Collections.emptyMap();
        } else {
            this.fields = Collections.emptyMap();
            this.files = Collections.emptyMap();
        }
    }

    /** The Content-Type header in lower case, "" when absent. */
    public String contentType() {
        String t = headers.getFirst("Content-Type");
        return t == null ? "" : t.trim().toLowerCase(Locale.ROOT);
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The X-Access-Token header, or null when absent or blank. */
    public String token() {
        String t = headers.getFirst(TOKEN_HEADER);
        return t == null || t.isBlank() ? null : t.trim();
    }

    // ---- caller ------------------------------------------------------------------------------

    /** The caller. On /api/v1/user/... and /api/v2/user/... the Router has already answered 1002 when there is none. */
    public User user() {
        if (caller == null) throw new ApiException(Reply.SESSION_ENDED, "请先登录");
        return caller;
    }

    /** The caller, or null on a path that needs no login. */
    public User userOrNull() {
        return caller;
    }

    void setCaller(User u) {
        this.caller = u;
    }

    // ---- path parameters ---------------------------------------------------------------------

    /** The value of {name} in the route's pattern, URL-decoded. */
    public String pathParam(String name) {
        String v = pathParams.get(name);
        if (v == null) throw new IllegalArgumentException("route has no path parameter {" + name + "}");
        return v;
    }

    void setPathParams(Map<String, String> p) {
        this.pathParams = p;
    }

    // ---- form / query parameters -------------------------------------------------------------

    /** A body field (form or multipart), else a query parameter; null when absent. */
    public String param(String name) {
        List<String> v = fields.get(name);
        if (v == null || v.isEmpty()) v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** Every value given for name (body fields, then query). */
    public List<String> params(String name) {
        List<String> all = new ArrayList<>(fields.getOrDefault(name, Collections.emptyList()));
        all.addAll(query.getOrDefault(name, Collections.emptyList()));
        return all;
    }

    /** The parameter, trimmed; answers BAD_PARAM when absent or blank. */
    public String require(String name) {
        String v = param(name);
        if (v == null || v.isBlank()) throw new ApiException(Reply.BAD_PARAM, "缺少参数 " + name);
        return v.trim();
    }

    public int requireInt(String name) {
        String v = require(name);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ApiException(Reply.BAD_PARAM, "参数 " + name + " 不是整数: " + v);
        }
    }

    public long requireLong(String name) {
        String v = require(name);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new ApiException(Reply.BAD_PARAM, "参数 " + name + " 不是整数: " + v);
        }
    }

    /** A finite decimal number; answers BAD_PARAM otherwise. */
    public double requireDouble(String name) {
        String v = require(name);
        try {
            double d = Double.parseDouble(v);
            if (Double.isFinite(d)) return d;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new ApiException(Reply.BAD_PARAM, "参数 " + name + " 不是数字: " + v);
    }

    /** "true"/"false" (as OkGo sends booleans); answers BAD_PARAM otherwise. */
    public boolean requireBoolean(String name) {
        String v = require(name);
        if (v.equalsIgnoreCase("true")) return true;
        if (v.equalsIgnoreCase("false")) return false;
        throw new ApiException(Reply.BAD_PARAM, "参数 " + name + " 不是 true/false: " + v);
    }

    /** An int parameter that may be absent. */
    public int intParam(String name, int fallback) {
        String v = param(name);
        return v == null || v.isBlank() ? fallback : requireInt(name);
    }

    // ---- files ---------------------------------------------------------------------------------

    /** The first file sent under name in a multipart body, or null. */
    public Multipart.FilePart file(String name) {
        List<Multipart.FilePart> f = files.get(name);
        return f == null || f.isEmpty() ? null : f.get(0);
    }

    /** The file sent under name; answers BAD_PARAM when there is none. */
    public Multipart.FilePart requireFile(String name) {
        Multipart.FilePart f = file(name);
        if (f == null) throw new ApiException(Reply.BAD_PARAM, "缺少文件 " + name);
        return f;
    }

    // ---- JSON body -----------------------------------------------------------------------------

    /** The body parsed as JSON (BaseNet's upJson variant), or null when the body is empty. */
    public JsonElement json() {
        if (!jsonRead) {
            jsonRead = true;
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (!s.isEmpty()) {
                try {
                    json = new JsonParser().parse(s);
                } catch (JsonSyntaxException e) {
                    throw new ApiException(Reply.BAD_PARAM, "JSON 格式错误: " + e.getMessage());
                }
            }
        }
        return json;
    }

    /** A JSON string carried in a form field (e.g. the "json" param of audit/info), parsed. */
    public JsonElement requireJsonParam(String name) {
        String v = require(name);
        try {
            return new JsonParser().parse(v);
        } catch (JsonSyntaxException e) {
            throw new ApiException(Reply.BAD_PARAM, "参数 " + name + " 不是 JSON: " + e.getMessage());
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Parses "a=1&b=2" (query string or x-www-form-urlencoded body), UTF-8. */
    static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new ApiException(Reply.BAD_PARAM, "参数编码错误: " + pair);
            }
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }
}
