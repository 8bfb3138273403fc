package com.torvera.truck.stub.api;
import com.torvera.truck.stub.core.*;
public class ZzDebugApi implements Area {
    public void register(Router router, Services s) {
        router.post("/debug/user", req -> {
            String token = s.users.createUser(req.require("mobile"), req.requireInt("type"));
            User u = s.users.byToken(token);
            u.audited = req.intParam("audited", 0);
            u.name = req.param("name");
            u.driver_type = "A2"; u.driving_model = "重型自卸"; u.driving_type = "自卸车"; u.driving_load = "30"; u.driving_number = "鲁A12345";
            return Reply.ok(java.util.Map.of("token", token));
        });
    }
}
