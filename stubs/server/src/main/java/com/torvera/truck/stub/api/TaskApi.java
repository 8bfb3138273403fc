/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * TaskApi: the shippers' tasks (TaskStore) and the drivers' sign-ups on them (orders in OrderStore).
 *   POST /api/v1/user/submit/request   type, weight (kg), price (fen per ton), desc, limit_use,
 *        limit_length, limit_type, pick_time, faddr, taddr (JSON {addr, lat, lng})
 *        -> a new open task of the caller, a shipper whose audit passed (else 101)
 *   POST /api/v1/user/list/request     state (0 = any), start, limit, only_me ("true": the caller's)
 *        data: {items: [Task]} newest first
 *   GET  /api/v1/user/request/info/{req_id}        data: {item: Task}
 *   GET  /api/v1/user/list/orders/{req_id}/{n}      data: {items: [Order]} newest first: the
 *        task's orders for its owner, the caller's own on it for a driver, and with req_id 0 the
 *        caller's orders on every task. The app always sends n = 23; its meaning is unknown and
 *        it is not used.
 *   POST /api/v1/user/join/request     reqid, remarks -> an order in state 1; 103 on one's own
 *        task, 101 unless the caller is a driver whose audit passed, 108 while the caller's
 *        latest order on it is live or "不合适"
 *   GET  /api/v1/user/driver/orders/count  data: {running (states 3, 5, 6, 7), signup (state 1)}
 *   GET  /api/v1/user/get/idle             data: {driver_idle}: audited drivers with no running order
 */
package com.torvera.truck.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvera.truck.stub.core.ApiException;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.OrderStore;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;
import com.torvera.truck.stub.core.TaskStore;
import com.torvera.truck.stub.core.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskApi implements Area {
    private static final Set<Integer> RUNNING = Set.of(3, 5, 6, 7);
    private Services services;

    @Override
    public void register(Router router, Services services) {
        this.services = services;
        router.post("/api/v1/user/submit/request", this::submit);
        router.post("/api/v1/user/list/request", this::list);
        router.get("/api/v1/user/request/info/{req_id}", this::info);
        router.get("/api/v1/user/list/orders/{req_id}/{n}", this::orders);
        router.post("/api/v1/user/join/request", this::join);
        router.get("/api/v1/user/driver/orders/count", this::count);
        router.get("/api/v1/user/get/idle", this::idle);
    }

    private Reply submit(Request req) {
        User u = req.user();
        if (u.type != User.TYPE_SHIPPER || !TaskStore.audited(u)) throw new ApiException(101, "资料认证通过前，不能发布");
        TaskStore.Task t = new TaskStore.Task();
        t.type = req.require("type");
        t.weight = req.requireLong("weight");
        t.price = req.requireLong("price");
        t.desc = req.require("desc");
        t.limit_use = req.require("limit_use");
        t.limit_length = req.require("limit_length");
        t.limit_type = req.require("limit_type");
        t.pick_time = req.require("pick_time");
        t.faddr = place(req, "faddr");
        t.taddr = place(req, "taddr");
        services.tasks.add(t, u);
        return Reply.ok();
    }

    private static JsonElement place(Request req, String name) {
        JsonElement e = req.requireJsonParam(name);
        if (!e.isJsonObject() || !e.getAsJsonObject().has("addr"))
            throw new ApiException(Reply.BAD_PARAM, "参数 " + name + " 缺少 addr");
        return e;
    }

    private Reply list(Request req) {
        User u = req.user();
        List<TaskStore.Task> all = services.tasks.list(req.intParam("state", 0),
                "true".equals(req.param("only_me")) ? u.id : 0);
        int start = Math.max(0, req.intParam("start", 0));
        int end = Math.min(all.size(), start + Math.max(0, req.intParam("limit", all.size())));
        JsonArray items = new JsonArray();
        for (int i = start; i < end; i++) items.add(services.tasks.view(all.get(i), u));
        return Reply.ok(Map.of("items", items));
    }

    private TaskStore.Task task(String reqId) {
        TaskStore.Task t;
        try {
            t = services.tasks.get(Long.parseLong(reqId));
        } catch (NumberFormatException e) {
            t = null;
        }
        if (t == null) throw new ApiException(Reply.NOT_FOUND, "需求不存在");
        return t;
    }

    private Reply info(Request req) {
        return Reply.ok(Map.of("item", services.tasks.view(task(req.pathParam("req_id")), req.user())));
    }

    private Reply orders(Request req) {
        User u = req.user();
        List<OrderStore.Order> list;
        if ("0".equals(req.pathParam("req_id"))) {
            list = services.orders.byDriver(u.id);
        } else {
            TaskStore.Task t = task(req.pathParam("req_id"));
            list = new ArrayList<>();
            for (OrderStore.Order o : services.orders.byTask(t.req_id))
                if (t.owner_id == u.id || o.driver_id == u.id) list.add(o);
        }
        JsonArray items = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) items.add(services.orders.view(list.get(i), u));
        return Reply.ok(Map.of("items", items));
    }

    private Reply join(Request req) {
        User u = req.user();
        TaskStore.Task t = task(req.require("reqid"));
        if (t.owner_id == u.id) throw new ApiException(103, "不能报名自己创建的需求");
        if (u.type != User.TYPE_DRIVER || !TaskStore.audited(u)) throw new ApiException(101, "资料认证通过前，不能报名");
        OrderStore.Order last = services.tasks.latestOrder(t, u);
        if (last != null && last.state != 4) throw new ApiException(OrderStore.NOT_ALLOWED, "已报名该需求");
        services.tasks.signUp(t, u, req.param("remarks"));
        return Reply.ok();
    }

    private Reply count(Request req) {
        int running = 0, signup = 0;
        for (OrderStore.Order o : services.orders.byDriver(req.user().id)) {
            if (RUNNING.contains(o.state)) running++;
            if (o.state == 1) signup++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("running", running);
        data.addProperty("signup", signup);
        return Reply.ok(data);
    }

    private Reply idle(Request req) {
        int idle = 0;
        for (User d : services.users.all()) {
            if (d.type != User.TYPE_DRIVER || !TaskStore.audited(d)) continue;
            boolean busy = false;
            for (OrderStore.Order o : services.orders.byDriver(d.id)) busy |= RUNNING.contains(o.state);
            if (!busy) idle++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("driver_idle", idle);
        return Reply.ok(data);
    }
}
