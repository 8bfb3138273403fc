/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * TaskStore: the shippers' tasks (requests), kept in memory, with what PublishTaskAct sends:
 * type, desc, pick_time, the truck limits, faddr/taddr ({addr, lat, lng}), price (fen per ton)
 * and weight (kg). A new task is open (state 2). view(task, caller) writes the app's bean/Task:
 * the owner's name and picture, and is_signup / is_improper from the caller's latest order on it
 * (OrderStore): "不合适" (2) makes it improper, a cancelled one (4) neither.
 */
package com.torvera.truck.stub.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class TaskStore {
    public static final int OPEN = 2;

    public static class Task {
        public long req_id;
        public int state = OPEN;
        public String type, desc, pick_time, limit_use, limit_length, limit_type;
        public JsonElement faddr, taddr;
        public long price, weight;
        public transient long owner_id;
    }

    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private final UserStore users;
    private final OrderStore orders;

    public TaskStore(UserStore users, OrderStore orders) {
        this.users = users;
        this.orders = orders;
    }

    /** Audit passed: the states (1, 3) in which the app lets a shipper publish. */
    public static boolean audited(User u) {
        return u.audited == 1 || u.audited == 3;
    }

    public Task add(Task t, User owner) {
        t.req_id = nextId.getAndIncrement();
        t.owner_id = owner.id;
        tasks.add(t);
        return t;
    }

    public Task get(long reqId) {
        for (Task t : tasks) if (t.req_id == reqId) return t;
        return null;
    }

    /** Newest first; state 0 stands for every state, ownerId 0 for every owner. */
    public List<Task> list(int state, long ownerId) {
        List<Task> out = new ArrayList<>();
        for (Task t : tasks)
            if ((state == 0 || t.state == state) && (ownerId == 0 || t.owner_id == ownerId)) out.add(0, t);
        return out;
    }

    /** A driver's sign-up on the task: a new order in state 1 (OrderStore.create). */
    public OrderStore.Order signUp(Task t, User driver, String remarks) {
        return orders.create(t.req_id, t.desc, t.pick_time, t.limit_use, t.limit_length, t.limit_type,
                t.faddr, t.taddr, t.price, t.weight, driver, users.byId(t.owner_id), remarks);
    }

    /** The caller's latest order on the task, or null. */
    public OrderStore.Order latestOrder(Task t, User caller) {
        OrderStore.Order last = null;
        for (OrderStore.Order o : orders.byTask(t.req_id)) if (o.driver_id == caller.id) last = o;
        return last;
    }

    public JsonObject view(Task t, User caller) {
        JsonObject j = Json.GSON.toJsonTree(t).getAsJsonObject();
        User owner = users.byId(t.owner_id);
        j.addProperty("name", owner.name);
        j.add("picture", Json.GSON.toJsonTree(owner.picture));
        OrderStore.Order o = latestOrder(t, caller);
        j.addProperty("is_improper", o != null && o.state == 2);
        j.addProperty("is_signup", o != null && o.state != 2 && o.state != 4);
        return j;
    }
}
