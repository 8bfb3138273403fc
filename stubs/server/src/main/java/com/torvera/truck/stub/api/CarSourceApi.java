/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * CarSourceApi: the car sources users publish (core/CarSourceStore) as the find-car list, the
 * detail screen, the call button and the owner's controls read them. A deleted one is in no list
 * and has no detail; ismine is worked out for the caller.
 *   POST /api/v2/list/car/source         cartype (a code: it and its subtree), addrs (an area
 *        code: it and its subs), start, limit   data: {items: [CarSource]}, newest first
 *   GET  /api/v2/car/src/info/{cid}      data: CarSource
 *   POST /api/v2/update/counter          srcid: msg "closed" / "deleted" (not counted), else count + 1
 *   POST /api/v2/user/list/mycar/source  start, limit: the caller's own
 *   POST /api/v2/user/close/carsrc       id, closed: the owner's own only
 *   POST /api/v2/user/delete/carsrc      id: the owner's own only
 * At start it holds the car sources of data/car-sources.json, published by the drivers named there.
 */
package com.torvera.truck.stub.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvera.truck.stub.core.ApiException;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.CarSource;
import com.torvera.truck.stub.core.Json;
import com.torvera.truck.stub.core.Picture;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;
import com.torvera.truck.stub.core.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CarSourceApi implements Area {
    public static final int NOT_MINE = 403;

    private Services services;
    /** Each code of the car-type tree and of the area list with the codes under it, itself too. */
    private final Map<String, Set<String>> subtrees = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();

    @Override
    public void register(Router router, Services services) {
        this.services = services;
        index(services.data.data("car-types.json"));
        index(services.data.data("addrs.json"));
        for (JsonElement e : services.data.data("car-sources.json").getAsJsonArray()) seed(e.getAsJsonObject());

        router.post("/api/v2/list/car/source", this::list);
        router.get("/api/v2/car/src/info/{cid}", req -> {
            CarSource s = find(req.pathParam("cid"));
            if (s.deleted) throw new ApiException(Reply.NOT_FOUND, "车源已删除");
            return Reply.ok(json(s, req.userOrNull()));
        });
        router.post("/api/v2/update/counter", this::counter);
        router.post("/api/v2/user/list/mycar/source", this::list);
        router.post("/api/v2/user/close/carsrc", req -> {
            boolean closed = req.requireBoolean("closed");
            mine(req).closed = closed;
            return Reply.ok();
        });
        router.post("/api/v2/user/delete/carsrc", req -> {
            mine(req).deleted = true;
            return Reply.ok();
        });
    }

    /** The find-car list, or on the user/ path the caller's own. */
    private Reply list(Request req) {
        User caller = req.userOrNull();
        boolean own = Router.needsLogin(req.path);
        Set<String> types = filter(req.param("cartype"));
        Set<String> areas = filter(req.param("addrs"));
        List<JsonObject> items = new ArrayList<>();
        List<CarSource> all = services.carSources.all();
        Collections.reverse(all);
        for (CarSource s : all) {
            if (s.deleted || own && s.owner != caller.id) continue;
            if (types != null && !types.contains(s.cartype.code)) continue;
            if (areas != null && s.addrs.stream().noneMatch(a -> areas.contains(a.code))) continue;
            items.add(json(s, caller));
        }
        int start = Math.max(0, Math.min(req.intParam("start", 0), items.size()));
        int end = Math.max(start, Math.min(start + req.intParam("limit", items.size()), items.size()));
        return Reply.ok(Map.of("items", items.subList(start, end)));
    }

    private Reply counter(Request req) {
        CarSource s = find(req.require("srcid"));
        synchronized (s) {
            if (s.deleted) return Reply.fail(Reply.OK, "deleted");
            if (s.closed) return Reply.fail(Reply.OK, "closed");
            s.count++;
        }
        return Reply.ok();
    }

    /** The codes a filter takes, or null for none given. */
    private Set<String> filter(String code) {
        if (code == null || code.isBlank()) return null;
        Set<String> codes = subtrees.get(code.trim());
        if (codes == null) throw new ApiException(Reply.BAD_PARAM, "没有这个编码: " + code);
        return codes;
    }

    /** The car source with this id, deleted or not. */
    static CarSource find(Services services, String id) {
        for (CarSource s : services.carSources.all()) if (String.valueOf(s.id).equals(id.trim())) return s;
        throw new ApiException(Reply.NOT_FOUND, "车源不存在");
    }

    private CarSource find(String id) {
        return find(services, id);
    }

    /** The caller's own car source of param id, not deleted. */
    private CarSource mine(Request req) {
        CarSource s = find(req.require("id"));
        if (s.deleted) throw new ApiException(Reply.NOT_FOUND, "车源已删除");
        if (s.owner != req.user().id) throw new ApiException(NOT_MINE, "不是你发布的车源");
        return s;
    }

    private static JsonObject json(CarSource s, User caller) {
        JsonObject o = Json.GSON.toJsonTree(s).getAsJsonObject();
        o.addProperty("ismine", caller != null && s.owner == caller.id);
        return o;
    }

    /** Adds each {code, name, subs} item of the tree, returning the codes of the items given. */
    private Set<String> index(JsonElement items) {
        Set<String> all = new HashSet<>();
        if (items == null || !items.isJsonArray()) return all;
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String code = o.get("code").getAsString();
            names.putIfAbsent(code, o.get("name").getAsString());
            Set<String> sub = index(o.get("subs"));
            sub.add(code);
            subtrees.computeIfAbsent(code, k -> new HashSet<>()).addAll(sub);
            all.addAll(sub);
        }
        return all;
    }

    private CarSource.Named named(String code) {
        if (!names.containsKey(code)) throw new IllegalStateException("car-sources.json: unknown code " + code);
        return new CarSource.Named(code, names.get(code));
    }

    /** One car source of the data file, published by its driver (made, approved, on first sight). */
    private void seed(JsonObject o) {
        JsonObject d = o.getAsJsonObject("driver");
        String mobile = d.get("mobile").getAsString();
        if (services.users.byMobile(mobile) == null) {
            services.users.createUser(mobile, User.TYPE_DRIVER);
            User u = services.users.byMobile(mobile);
            u.name = d.get("name").getAsString();
            u.audit_state = 2;
            u.audited = 1;
            u.image_car = new Picture("", "", 8);
        }
        JsonObject fields = o.deepCopy();
        fields.remove("driver");
        fields.remove("cartype");
        fields.remove("addrs");
        CarSource s = Json.GSON.fromJson(fields, CarSource.class);
        s.owner = services.users.byMobile(mobile).id;
        s.cartype = named(o.get("cartype").getAsString());
        s.addrs = new ArrayList<>();
        for (JsonElement a : o.getAsJsonArray("addrs")) s.addrs.add(named(a.getAsString()));
        s.timetxt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        services.carSources.add(s);
    }
}
