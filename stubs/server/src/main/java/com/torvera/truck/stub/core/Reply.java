/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * Reply: what a handler answers.
 *  - ok(data) / ok() / fail(code, msg): the app's envelope {"code":int,"msg":String,"data":...}
 *    (BaseResponse; data left out when null).
 *  - upload(...) / uploadFailed(...): the flat answer of the upload endpoints (ImageRep:
 *    {"code","md5","o_url","error","ext"}, nothing under "data").
 *  - file(...): raw bytes, for the files the UploadStore serves.
 * All JSON answers go out with HTTP 200 (the app looks at "code", not at the status), except an
 * unknown route (404) and a crash inside the stand-in (500).
 */
package com.torvera.truck.stub.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
    // Codes the stand-in answers. 1000/1002 make the app end the session (BaseNet), so use
    // SESSION_ENDED only for that; endpoint-specific codes (101, 104..109, ...) go in the areas.
    public static final int OK = 0;
    public static final int BAD_PARAM = 400;
    public static final int NOT_FOUND = 404;
    public static final int INTERNAL = 500;
    public static final int SESSION_ENDED = 1002;

    public final int status;
    public final String contentType;
    public final byte[] body;
    /** The code written in the log line ("-" for non-JSON answers). */
    public final String logCode;

    private Reply(int status, String contentType, byte[] body, String logCode) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.logCode = logCode;
    }

    /** {"code":0,"msg":"ok","data":data}; data is any object Gson can write, or a JsonElement. */
    public static Reply ok(Object data) {
        return envelope(200, OK, "ok", data);
    }

    /** {"code":0,"msg":"ok"} */
    public static Reply ok() {
        return envelope(200, OK, "ok", null);
    }

    /** {"code":code,"msg":msg} */
    public static Reply fail(int code, String msg) {
        return envelope(200, code, msg, null);
    }

    /** The envelope with another HTTP status, e.g. 404 for a file that is not there. */
    public static Reply error(int httpStatus, int code, String msg) {
        return envelope(httpStatus, code, msg, null);
    }

    static Reply envelope(int status, int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : Json.GSON.toJsonTree(data));
        return json(status, o);
    }

    /** The flat upload answer: {"code":0,"error":"","md5":...,"o_url":...,"ext":ext or {}}. */
    public static Reply upload(String md5, String oUrl, Object ext) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("error", "");
        o.addProperty("md5", md5);
        o.addProperty("o_url", oUrl);
        o.add("ext", ext == null ? new JsonObject() : ext instanceof JsonElement ? (JsonElement) ext : Json.GSON.toJsonTree(ext));
        return json(200, o);
    }

    /** The flat upload failure: {"code":code,"error":error} (the app toasts "code , error"). */
    public static Reply uploadFailed(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", error);
        return json(200, o);
    }

    /** Any JSON object as it is; its "code" member (if any) goes into the log line. */
    public static Reply json(int status, JsonObject o) {
        JsonElement c = o.get("code");
        String logCode = c == null || c instanceof JsonNull ? "-" : c.getAsString();
        return new Reply(status, "application/json; charset=UTF-8",
                Json.GSON.toJson(o).getBytes(StandardCharsets.UTF_8), logCode);
    }

    /** Raw bytes, e.g. a stored upload. */
    public static Reply file(byte[] bytes, String contentType) {
        return new Reply(200, contentType, bytes, "-");
    }
}
