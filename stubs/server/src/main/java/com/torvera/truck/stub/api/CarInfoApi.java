/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * CarInfoApi: the caller's saved trucks (CarInfo), for truck navigation. A truck is saved when
 * its navigation starts; a number the caller has saved already is updated in place.
 *   GET  /api/v2/user/list/car/info     data: {items: [CarInfo]}, oldest first
 *   POST /api/v2/user/submit/car/info   number; type, axles, mass, load, width, height, length
 *   POST /api/v2/user/remove/car/info   id (one of the caller's trucks)
 */
package com.torvera.truck.stub.api;

import com.torvera.truck.stub.core.ApiException;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CarInfoApi implements Area {
    /** One saved truck; the field names are the app's CarInfo keys. */
    static class CarInfo {
        long id;
        String number, type, axles, mass, load, width, height, length;
    }

    private final Map<Long, List<CarInfo>> byUser = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    @Override
    public void register(Router router, Services services) {
        router.get("/api/v2/user/list/car/info", this::list);
        router.post("/api/v2/user/submit/car/info", this::submit);
        router.post("/api/v2/user/remove/car/info", this::remove);
    }

    private List<CarInfo> cars(Request req) {
        return byUser.computeIfAbsent(req.user().id, k -> new ArrayList<>());
    }

    private Reply list(Request req) {
        List<CarInfo> cars = cars(req);
        synchronized (cars) {
            return Reply.ok(Map.of("items", new ArrayList<>(cars)));
        }
    }

    private Reply submit(Request req) {
        String number = req.require("number");
        List<CarInfo> cars = cars(req);
        synchronized (cars) {
            CarInfo car = null;
            for (CarInfo c : cars) if (c.number.equals(number)) car = c;
            if (car == null) {
                car = new CarInfo();
                car.id = nextId.getAndIncrement();
                car.number = number;
                cars.add(car);
            }
            car.type = req.param("type");
            car.axles = req.param("axles");
            car.mass = req.param("mass");
            car.load = req.param("load");
            car.width = req.param("width");
            car.height = req.param("height");
            car.length = req.param("length");
            return Reply.ok(car);
        }
    }

    private Reply remove(Request req) {
        long id = req.requireLong("id");
        List<CarInfo> cars = cars(req);
        synchronized (cars) {
            if (!cars.removeIf(c -> c.id == id)) throw new ApiException(Reply.NOT_FOUND, "车辆不存在");
            return Reply.ok();
        }
    }
}
