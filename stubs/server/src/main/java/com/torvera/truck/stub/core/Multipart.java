/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * Multipart: parses a multipart/form-data body (what OkHttp sends when a File is among the
 * params): text parts become fields, parts with a filename become FileParts.
 */
package com.torvera.truck.stub.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Multipart {
    /** An uploaded file: form field name, the client's file name, its content type and bytes. */
    public static final class FilePart {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String field, String filename, String contentType, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final Map<String, List<String>> fields = new LinkedHashMap<>();
    public final Map<String, List<FilePart>> files = new LinkedHashMap<>();

    private Multipart() {}

    /** The boundary named in a Content-Type header, or null. */
    public static String boundary(String contentType) {
        if (contentType == null) return null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length()).trim();
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b.isEmpty() ? null : b;
            }
        }
        return null;
    }

    /** Parses body split by boundary; throws ApiException(BAD_PARAM) when it is not well formed. */
    public static Multipart parse(byte[] body, String boundary) {
        Multipart m = new Multipart();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw bad("no boundary in the body");
        while (true) {
            pos += delim.length;
            // "--" after a delimiter closes the body.
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return m;
            pos = skipCrlf(body, pos);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) throw bad("part without headers");
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) throw bad("part not closed by the boundary");
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            m.add(head, data);
            pos = dataEnd + 2; // at the "--boundary" that follows
        }
    }

    private void add(String head, byte[] data) {
        String name = null, filename = null, type = null;
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                name = attribute(value, "name");
                filename = attribute(value, "filename");
            } else if (key.equals("content-type")) {
                type = value;
            }
        }
        if (name == null) throw bad("part without a name");
        if (filename != null) {
            files.computeIfAbsent(name, k -> new ArrayList<>())
                    .add(new FilePart(name, filename, type == null ? "application/octet-stream" : type, data));
        } else {
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
        }
    }

    /** The value of name="..." (or name=...) in a Content-Disposition value. */
    private static String attribute(String disposition, String attr) {
        for (String p : disposition.split(";")) {
            p = p.trim();
            int eq = p.indexOf('=');
            if (eq < 0 || !p.substring(0, eq).trim().equalsIgnoreCase(attr)) continue;
            String v = p.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            return v;
        }
        return null;
    }

    private static int skipCrlf(byte[] b, int pos) {
        if (pos + 1 < b.length && b[pos] == '\r' && b[pos + 1] == '\n') return pos + 2;
        return pos;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static ApiException bad(String why) {
        return new ApiException(Reply.BAD_PARAM, "multipart 格式错误: " + why);
    }
}
