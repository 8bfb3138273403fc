/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * AuthApi: login by SMS code (InputMobileFragment), the switch of role and the submitted profile
 * (the profile screens). A profile waits in review (audit_state 1) until the operator decides.
 *   POST /api/v1/quick/login      step 1: mobile -> a 4-digit code sent (written to the log as the
 *                                   SMS), data {session}; the same mobile again within 60 s -> 101
 *                                 step 2: mobile, session, code, type -> the mobile logged in (a new
 *                                   mobile becomes a user of that type, not yet audited),
 *                                   data LoginInfo {token, type, audited, audit_state}
 *   POST /api/v1/user/change/type type (1|2) -> the caller's new type, data ChangeInfo
 *                                   {type, audited, audit_state}
 *   POST /api/v1/user/audit/info  json (the app's DriverAuthReq or EnployerAuthReq), type -> the
 *                                   profile and its uploaded images stored on the caller, in review
 */
package com.torvera.truck.stub.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvera.truck.stub.core.ApiException;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.Picture;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;
import com.torvera.truck.stub.core.User;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public class AuthApi implements Area {
    /** Image types a profile must carry, and what the app names them. */
    private static final Map<Integer, String> DRIVER_IMAGES = Map.of(
            4, "驾驶证主页", 5, "驾驶证副页", 6, "行驶证主页", 7, "行驶证副页", 8, "车辆正脸照");
    private static final Map<Integer, String> SHIPPER_IMAGES = Map.of(
            1, "用户头像", 2, "身份证正面", 3, "身份证背面");
    private static final int COMPANY_PAPER = 16;

    private final SecureRandom random = new SecureRandom();
    private Services services;

    @Override
    public void register(Router router, Services services) {
        this.services = services;
        router.post("/api/v1/quick/login", this::login);
        router.post("/api/v1/user/change/type", this::changeType);
        router.post("/api/v1/user/audit/info", this::auditInfo);
    }

    private Reply login(Request req) {
        String mobile = filled(req, "mobile", "请填写手机号");
        if (!mobile.matches("1\\d{10}")) throw new ApiException(Reply.BAD_PARAM, "请填写正确的手机号");
        int step = req.requireInt("step");
        if (step == 1) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            String session = HexFormat.of().formatHex(b);
            services.sms.send(session + "/" + mobile, mobile);
            JsonObject data = new JsonObject();
            data.addProperty("session", session);
            return Reply.ok(data);
        }
        if (step != 2) throw new ApiException(Reply.BAD_PARAM, "参数 step 只能是 1 或 2: " + step);
        String session = filled(req, "session", "请先获取验证码");
        String code = filled(req, "code", "请填写验证码");
        int type = type(req);
        if (!services.sms.check(session + "/" + mobile, code)) throw new ApiException(Reply.BAD_PARAM, "验证码错误");
        User u = services.users.byMobile(mobile);
        String token = u == null ? services.users.createUser(mobile, type) : services.users.issueToken(u);
        return Reply.ok(state(services.users.byToken(token), token));
    }

    private Reply changeType(Request req) {
        int type = type(req);
        User u = req.user();
        u.type = type;
        return Reply.ok(state(u, null));
    }

    private Reply auditInfo(Request req) {
        User u = req.user();
        if (type(req) != u.type) throw new ApiException(Reply.BAD_PARAM, "身份已变更，请重新登录");
        JsonElement json = req.requireJsonParam("json");
        if (!json.isJsonObject()) throw new ApiException(Reply.BAD_PARAM, "参数 json 不是对象");
        JsonObject p = json.getAsJsonObject();
        String name = text(p, "name");
        if (name == null || name.isBlank()) throw new ApiException(Reply.BAD_PARAM, "请填写姓名");

        Map<Integer, Picture> images = new HashMap<>();
        List<Picture> papers = new ArrayList<>();
        if (p.has("images") && p.get("images").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("images")) {
                JsonObject img = e.getAsJsonObject();
                String md5 = text(img, "md5");
                if (services.uploads.get(md5) == null) throw new ApiException(Reply.BAD_PARAM, "图片未上传: " + text(img, "name"));
                int t = img.has("type") ? img.get("type").getAsInt() : 0;
                String url = services.uploads.url(req, md5);
                if (t == COMPANY_PAPER) papers.add(new Picture(url, url, t));
                else images.put(t, new Picture(url, url, t));
            }
        }
        boolean driver = u.type == User.TYPE_DRIVER;
        for (Map.Entry<Integer, String> need : (driver ? DRIVER_IMAGES : SHIPPER_IMAGES).entrySet()) {
            if (!images.containsKey(need.getKey())) throw new ApiException(Reply.BAD_PARAM, "请上传" + need.getValue());
        }

        u.name = name;
        if (images.containsKey(1)) u.picture = images.get(1);
        if (driver) {
            u.driver_number = text(p, "driver_number");
            u.driver_type = text(p, "driver_type");
            u.driver_limit = text(p, "driver_limit");
            u.driving_ower = text(p, "driving_ower");
            u.driving_type = text(p, "driving_type");
            u.driving_model = text(p, "driving_model");
            u.driving_number = text(p, "driving_number");
            u.driving_limit = text(p, "driving_limit");
            u.driving_load = text(p, "driving_load");
            u.driver_first = images.get(4);
            u.driver_second = images.get(5);
            u.driving_first = images.get(6);
            u.driving_second = images.get(7);
            u.image_car = images.get(8);
        } else {
            u.id_card_number = text(p, "id_card_number");
            u.id_card_front = images.get(2);
            u.id_card_back = images.get(3);
            u.company_papers = papers;
        }
        u.audit_state = 1;
        return Reply.ok();
    }

    /** The type parameter: 1 shipper or 2 driver. */
    private static int type(Request req) {
        int type = req.requireInt("type");
        if (type != User.TYPE_SHIPPER && type != User.TYPE_DRIVER) throw new ApiException(Reply.BAD_PARAM, "参数 type 只能是 1 或 2: " + type);
        return type;
    }

    /** The parameter, trimmed; answers msg when it is absent or blank. */
    private static String filled(Request req, String name, String msg) {
        String v = req.param(name);
        if (v == null || v.isBlank()) throw new ApiException(Reply.BAD_PARAM, msg);
        return v.trim();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The login answer (with token) or the role-change answer (token null). */
    private static JsonObject state(User u, String token) {
        JsonObject o = new JsonObject();
        if (token != null) o.addProperty("token", token);
        o.addProperty("type", u.type);
        o.addProperty("audited", u.audited);
        o.addProperty("audit_state", u.audit_state);
        return o;
    }
}
