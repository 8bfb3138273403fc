/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * Router: the one HttpHandler of the server. Areas register routes by method + path pattern,
 * where {name} stands for one path segment (e.g. /api/v2/car/src/info/{cid}). For each call it
 * parses the request, finds the route (the most literal match wins), knows the caller by the
 * X-Access-Token header, answers 1002 on /api/v1/user/** and /api/v2/user/** when the token is
 * missing or unknown (BaseNet then ends the app's session), runs the handler, turns an
 * ApiException into {"code","msg"}, and logs one line per request: method, path, HTTP status, code.
 */
package com.torvera.truck.stub.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Router implements HttpHandler {
    /** Paths under these prefixes need a known X-Access-Token. */
    private static final String[] LOGIN_PREFIXES = {"/api/v1/user/", "/api/v2/user/"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private static final class Route {
        final String method;
        final String pattern;
        final String[] segments;
        final int literals;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.segments = split(pattern);
            int n = 0;
            for (String s : segments) if (!isParam(s)) n++;
            this.literals = n;
            this.handler = handler;
        }

        /** The path parameters when path fits this pattern, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (isParam(s)) params.put(s.substring(1, s.length() - 1), decode(path[i]));
                else if (!s.equals(path[i])) return null;
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final UserStore users;

    public Router(UserStore users) {
        this.users = users;
    }

    public void get(String pattern, Handler h) {
        add("GET", pattern, h);
    }

    public void post(String pattern, Handler h) {
        add("POST", pattern, h);
    }

    /** Registers method + pattern; a pattern registered twice for one method fails at start. */
    public synchronized void add(String method, String pattern, Handler h) {
        if (!pattern.startsWith("/")) throw new IllegalArgumentException("pattern must start with /: " + pattern);
        Route r = new Route(method.toUpperCase(Locale.ROOT), pattern, h);
        for (Route o : routes) {
            if (o.method.equals(r.method) && String.join("/", normalized(o.segments)).equals(String.join("/", normalized(r.segments))))
                throw new IllegalStateException("route registered twice: " + method + " " + pattern + " (was " + o.pattern + ")");
        }
        routes.add(r);
    }

    /** True when path needs a logged-in caller. */
    public static boolean needsLogin(String path) {
        for (String p : LOGIN_PREFIXES) if (path.startsWith(p)) return true;
        return false;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String rawPath = ex.getRequestURI().getRawPath();
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            reply = dispatch(ex, method, rawPath, path);
        } catch (Exception e) {
            System.err.println("stand-in error on " + method + " " + path + ":");
            e.printStackTrace();
            reply = Reply.error(500, Reply.INTERNAL, "stand-in error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            ex.close();
            System.out.println(LocalTime.now().format(TIME) + " " + method + " " + path
                    + " -> " + reply.status + " code=" + reply.logCode);
        }
    }

    private Reply dispatch(HttpExchange ex, String method, String rawPath, String path) throws Exception {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }

        // Find the route: the fitting pattern with the most literal segments.
        String[] segs = split(rawPath);
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        synchronized (this) {
            for (Route r : routes) {
                Map<String, String> p = r.match(segs);
                if (p == null) continue;
                pathKnown = true;
                if (r.method.equals(method) && (best == null || r.literals > best.literals)) {
                    best = r;
                    bestParams = p;
                }
            }
        }
        if (best == null) {
            return pathKnown
                    ? Reply.error(405, Reply.NOT_FOUND, "不支持的请求方法: " + method + " " + path)
                    : Reply.error(404, Reply.NOT_FOUND, "没有这个接口: " + method + " " + path);
        }

        Request req;
        try {
            String local = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
            req = new Request(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body, local);
        } catch (ApiException e) {
            return Reply.fail(e.code, e.getMessage());
        }
        req.setPathParams(bestParams);

        User caller = users.byToken(req.token());
        req.setCaller(caller);
        if (caller == null && needsLogin(path)) {
            return Reply.fail(Reply.SESSION_ENDED, req.token() == null ? "请先登录" : "登录已失效，请重新登录");
        }

        try {
            Reply r = best.handler.handle(req);
            if (r == null) throw new IllegalStateException("handler of " + best.pattern + " returned null");
            return r;
        } catch (ApiException e) {
            return Reply.fail(e.code, e.getMessage());
        }
    }

    private static String[] split(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private static boolean isParam(String seg) {
        return seg.length() > 2 && seg.startsWith("{") && seg.endsWith("}");
    }

    /** Segments with every {param} written as {} (two patterns differing only in names clash). */
    private static List<String> normalized(String[] segs) {
        List<String> out = new ArrayList<>();
        for (String s : segs) out.add(isParam(s) ? "{}" : s);
        return out;
    }

    /** Percent-decodes one path segment ('+' stays '+'). */
    private static String decode(String seg) {
        try {
            return URLDecoder.decode(seg.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return seg;
        }
    }
}
