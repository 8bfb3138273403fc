/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * OrderStore: the orders, kept in memory. A driver's sign-up on a task makes one (state 1) with
 * what the order screens need of the task kept on it; each change of state is logged
 * {state, time, content, type (1 shipper, 2 driver), pass}. view(order, caller) writes the
 * app's bean/Order: name, mobile and picture are the other side's, the licence and vehicle
 * fields and loc_lat/loc_lng (the last position it reported) the driver's.
 * States: 1 signed up, 2 "不合适", 3 deposit paid, 4 cancelled, 5 driver confirmed, 6 departed,
 * 7 delivered, 8 receipt confirmed. Log state 21: a cancel request once the truck has left.
 */
package com.torvera.truck.stub.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class OrderStore {
    public static final int CANCEL_REQUEST = 21;
    /** Answered when the state or the side does not allow a change. */
    public static final int NOT_ALLOWED = 108;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** The changes each side may ask for, and the states each may come from. */
    private static final Map<Integer, Map<Integer, Set<Integer>>> ALLOWED = Map.of(
            User.TYPE_SHIPPER, Map.of(2, Set.of(1), 4, Set.of(3, 5, 6), 8, Set.of(7)),
            User.TYPE_DRIVER, Map.of(4, Set.of(1, 3, 5, 6), 5, Set.of(3), 6, Set.of(5), 7, Set.of(6)));

    public static class Log {
        public int state;
        public String time;
        public String content;
        public int type;
        public boolean pass;
    }

    public static class Order {
        public long id;
        public long req_id;
        public int state = 1;
        public int amount;       // deposit, fen
        public boolean refund;
        public String remarks;   // the driver's sign-up remark
        public List<Log> logs = new CopyOnWriteArrayList<>();
        // kept from the task
        public String desc, pick_time, limit_use, limit_length, limit_type;
        public JsonElement faddr, taddr;  // {addr, lat, lng}
        public long price, weight;        // fen per ton, kg
        public transient long driver_id, shipper_id;
    }

    private final List<Order> orders = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private final UserStore users;

    public OrderStore(UserStore users) {
        this.users = users;
    }

    /**
     * A driver's sign-up on a task of shipper: a new order in state 1. faddr and taddr are any
     * object Gson writes as {addr, lat, lng}; price in fen per ton, weight in kg.
     */
    public Order create(long reqId, String desc, String pickTime, String limitUse, String limitLength,
                        String limitType, Object faddr, Object taddr, long price, long weight,
                        User driver, User shipper, String remarks) {
        Order o = new Order();
        o.id = nextId.getAndIncrement();
        o.req_id = reqId;
        o.desc = desc;
        o.pick_time = pickTime;
        o.limit_use = limitUse;
        o.limit_length = limitLength;
        o.limit_type = limitType;
        o.faddr = Json.GSON.toJsonTree(faddr);
        o.taddr = Json.GSON.toJsonTree(taddr);
        o.price = price;
        o.weight = weight;
        o.driver_id = driver.id;
        o.shipper_id = shipper.id;
        o.remarks = remarks == null ? "" : remarks;
        log(o, 1, o.remarks, User.TYPE_DRIVER, true);
        orders.add(o);
        return o;
    }

    public Order get(long id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    /** The order if caller is its driver or its shipper; 404 otherwise. */
    public Order mine(long id, User caller) {
        Order o = get(id);
        if (o == null || (o.driver_id != caller.id && o.shipper_id != caller.id))
            throw new ApiException(Reply.NOT_FOUND, "订单不存在");
        return o;
    }

    public List<Order> byTask(long reqId) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) if (o.req_id == reqId) out.add(o);
        return out;
    }

    public List<Order> byDriver(long driverId) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) if (o.driver_id == driverId) out.add(o);
        return out;
    }

    /**
     * The caller's change of state, as its side may make it from the order's state. A cancel
     * after the truck has left is a request (log 21, not passed) and keeps the state.
     */
    public synchronized void change(Order o, User caller, int state, String why) {
        int side = caller.id == o.driver_id ? User.TYPE_DRIVER : User.TYPE_SHIPPER;
        Set<Integer> from = ALLOWED.get(side).get(state);
        boolean requested = false;
        for (Log l : o.logs) requested |= l.state == CANCEL_REQUEST;
        if (from == null || !from.contains(o.state) || requested)
            throw new ApiException(NOT_ALLOWED, "当前订单状态不能进行此操作");
        if (state == 4 && o.state == 6) {
            log(o, CANCEL_REQUEST, why, side, false);
            return;
        }
        o.state = state;
        log(o, state, why, side, true);
    }

    /**
     * The shipper's deposit of amount (fen) received: state 3, logged as the shipper's payment.
     * Only the orders of the data file come here: no endpoint marks an order paid, and the
     * payment check answers unpaid (PayApi).
     */
    public synchronized void depositPaid(Order o, int amount) {
        o.amount = amount;
        o.state = 3;
        log(o, 3, "支付保证金", User.TYPE_SHIPPER, true);
    }

    private static void log(Order o, int state, String content, int type, boolean pass) {
        Log l = new Log();
        l.state = state;
        l.time = LocalDateTime.now().format(TIME);
        l.content = content;
        l.type = type;
        l.pass = pass;
        o.logs.add(l);
    }

    /** The order as the app's bean/Order, seen by caller. */
    public JsonObject view(Order o, User caller) {
        JsonObject j = Json.GSON.toJsonTree(o).getAsJsonObject();
        User driver = users.byId(o.driver_id);
        User other = caller.id == o.driver_id ? users.byId(o.shipper_id) : driver;
        j.addProperty("name", other.name);
        j.addProperty("mobile", other.mobile);
        j.add("picture", Json.GSON.toJsonTree(other.picture));
        j.addProperty("driving_number", driver.driving_number);
        j.addProperty("driving_model", driver.driving_model);
        j.addProperty("driving_type", driver.driving_type);
        j.addProperty("driving_ower", driver.driving_ower);
        j.addProperty("driving_load", driver.driving_load);
        j.addProperty("driver_type", driver.driver_type);
        j.add("image_car", Json.GSON.toJsonTree(driver.image_car == null ? new Picture("", "", 8) : driver.image_car));
        j.addProperty("loc_lat", driver.loc_lat);
        j.addProperty("loc_lng", driver.loc_lng);
        return j;
    }
}
