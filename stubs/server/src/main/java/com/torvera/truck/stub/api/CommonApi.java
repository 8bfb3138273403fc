/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * CommonApi: what MainActivity calls on start: the car-type tree and the area list (from
 * data/car-types.json and data/addrs.json), the caller's user, its push id and its position.
 *   GET  /api/v2/list/car/types   data: [CarType{code,name,subs}]
 *   GET  /api/v2/list/addrs       data: [Addr{code,name,subs}]
 *   GET  /api/v2/user/info        data: the caller's User
 *   POST /api/v2/user/set/pushid  pushid            -> stored on the user
 *   POST /api/v2/user/update/loc  lat, lng (degrees) -> stored as loc_lat / loc_lng
 */
package com.torvera.truck.stub.api;

import com.google.gson.JsonElement;
import com.torvera.truck.stub.core.ApiException;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;
import com.torvera.truck.stub.core.User;

public class CommonApi implements Area {
    @Override
    public void register(Router router, Services services) {
        // Read at start, so a broken data file stops the server at once.
        JsonElement carTypes = services.data.data("car-types.json");
        JsonElement addrs = services.data.data("addrs.json");

        router.get("/api/v2/list/car/types", req -> Reply.ok(carTypes));
        router.get("/api/v2/list/addrs", req -> Reply.ok(addrs));
        router.get("/api/v2/user/info", req -> Reply.ok(req.user()));
        router.post("/api/v2/user/set/pushid", this::setPushId);
        router.post("/api/v2/user/update/loc", this::updateLoc);
    }

    private Reply setPushId(Request req) {
        String pushid = req.require("pushid");
        User u = req.user();
        u.pushid = pushid;
        return Reply.ok();
    }

    private Reply updateLoc(Request req) {
        double lat = req.requireDouble("lat");
        double lng = req.requireDouble("lng");
        if (lat < -90 || lat > 90) throw new ApiException(Reply.BAD_PARAM, "参数 lat 超出范围 -90..90: " + lat);
        if (lng < -180 || lng > 180) throw new ApiException(Reply.BAD_PARAM, "参数 lng 超出范围 -180..180: " + lng);
        User u = req.user();
        u.loc_lat = lat;
        u.loc_lng = lng;
        return Reply.ok();
    }
}
