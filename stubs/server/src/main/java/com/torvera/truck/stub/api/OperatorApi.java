/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * OperatorApi: the operator's entry (the back office): it acts on a car source or an account and
 * writes each act to the owner as a message (MessageStore), named as the app's messages name it.
 *   GET  /operator                   data: {users: [...], carsrcs: [...]}, what there is to act on
 *   POST /operator/OpenCarSrc        id: the car source is opened again
 *   POST /operator/CloseCarSrc       id: the car source is closed
 *   POST /operator/DeleteCarSrc      id: the car source is deleted
 *   POST /operator/OpenUser          mobile: the submitted profile passes (audit_state 2, audited 1)
 *   POST /operator/CloseUser         mobile: the submitted profile is refused (audit_state 3)
 */
package com.torvera.truck.stub.api;

import com.torvera.truck.stub.core.ApiException;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.CarSource;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;
import com.torvera.truck.stub.core.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OperatorApi implements Area {
    private static final List<String> ACTS = List.of("OpenCarSrc", "CloseCarSrc", "DeleteCarSrc", "OpenUser", "CloseUser");

    private Services services;

    @Override
    public void register(Router router, Services services) {
        this.services = services;
        router.get("/operator", req -> Reply.ok(overview()));
        router.post("/operator/{act}", this::act);
    }

    private Reply act(Request req) {
        String act = req.pathParam("act");
        if (!ACTS.contains(act)) throw new ApiException(Reply.NOT_FOUND, "没有这个操作: " + act);
        if (act.endsWith("CarSrc")) {
            CarSource s = CarSourceApi.find(services, req.require("id"));
            String what = "您发布的车源「" + s.carmodel + "」";
            switch (act) {
                case "OpenCarSrc":
                    s.closed = false;
                    return write(s.owner, "车源已开启", what + "已被平台开启，可以接受联系。", act, s.id);
                case "CloseCarSrc":
                    s.closed = true;
                    return write(s.owner, "车源已关闭", what + "已被平台关闭，暂不接受联系。", act, s.id);
                case "DeleteCarSrc":
                    s.deleted = true;
                    return write(s.owner, "车源已删除", what + "已被平台删除，如有疑问请申诉。", act, s.id);
            }
        } else {
            User u = services.users.byMobile(req.require("mobile"));
            if (u == null) throw new ApiException(Reply.NOT_FOUND, "没有这个用户");
            switch (act) {
                case "OpenUser":
                    u.audit_state = 2;
                    u.audited = 1;
                    return write(u.id, "资料审核通过", "您提交的资料已审核通过。", act, null);
                case "CloseUser":
                    u.audit_state = 3;
                    return write(u.id, "资料审核未通过", "您提交的资料未通过审核，请重新提交，如有疑问请申诉。", act, null);
            }
        }
        throw new IllegalStateException(act);
    }

    private Reply write(long owner, String title, String body, String act, Long cid) {
        return Reply.ok(services.messages.write(owner, title, body, act, cid));
    }

    private Map<String, Object> overview() {
        List<Map<String, Object>> users = new ArrayList<>();
        for (User u : services.users.all()) {
            users.add(Map.of("id", u.id, "mobile", u.mobile, "type", u.type, "audit_state", u.audit_state));
        }
        List<Map<String, Object>> sources = new ArrayList<>();
        for (CarSource s : services.carSources.all()) {
            sources.add(Map.of("id", s.id, "owner", s.owner, "carmodel", s.carmodel, "closed", s.closed, "deleted", s.deleted));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("users", users);
        out.put("carsrcs", sources);
        return out;
    }
}
