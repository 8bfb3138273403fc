/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * OrderApi: one order as its detail screens read it, and its changes of state (OrderStore says
 * who may make which from which state; others answer 108).
 *   GET  /api/v1/user/order/info/{order_id}   data: {item: Order as the caller sees it}
 *   POST /api/v1/user/change/order/state      order_id, state, why -> logged on the order
 * At start it holds the orders of data/paid-orders.json: its shipper's task, its driver's
 * sign-ups on it, each with the deposit paid (state 3).
 */
package com.torvera.truck.stub.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.Json;
import com.torvera.truck.stub.core.OrderStore;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;
import com.torvera.truck.stub.core.TaskStore;
import com.torvera.truck.stub.core.User;

public class OrderApi implements Area {
    private OrderStore orders;

    @Override
    public void register(Router router, Services services) {
        orders = services.orders;
        seed(services);
        router.get("/api/v1/user/order/info/{order_id}", this::info);
        router.post("/api/v1/user/change/order/state", this::change);
    }

    /** The data file's shipper and driver made, the shipper's task published, each order signed up and paid. */
    private void seed(Services services) {
        JsonObject d = services.data.data("paid-orders.json").getAsJsonObject();
        User shipper = services.users.add(Json.GSON.fromJson(d.get("shipper"), User.class));
        User driver = services.users.add(Json.GSON.fromJson(d.get("driver"), User.class));
        TaskStore.Task task = services.tasks.add(Json.GSON.fromJson(d.get("task"), TaskStore.Task.class), shipper);
        for (JsonElement e : d.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            orders.depositPaid(services.tasks.signUp(task, driver, o.get("remarks").getAsString()), o.get("amount").getAsInt());
        }
    }

    private Reply info(Request req) {
        long id;
        try {
            id = Long.parseLong(req.pathParam("order_id"));
        } catch (NumberFormatException e) {
            return Reply.fail(Reply.NOT_FOUND, "订单不存在");
        }
        JsonObject data = new JsonObject();
        data.add("item", orders.view(orders.mine(id, req.user()), req.user()));
        return Reply.ok(data);
    }

    private Reply change(Request req) {
        OrderStore.Order o = orders.mine(req.requireLong("order_id"), req.user());
        orders.change(o, req.user(), req.requireInt("state"), req.require("why"));
        return Reply.ok();
    }
}
