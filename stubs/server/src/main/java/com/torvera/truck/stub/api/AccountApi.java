/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * AccountApi: the account screens' calls: a new avatar for review, and the change of mobile.
 *   POST /api/v2/user/audit/face     image (md5 of an upload) -> the user's face (under review),
 *                                    face_state 1
 *   POST /api/v2/user/update/mobile  four steps tied by the session step 1 answers:
 *     1  mobile (the caller's)        a code to it                      data: {session}
 *     2  mobile, session, code        the code checked
 *     3  mobile (the new), session    a code to the new mobile
 *     4  session, code                the code checked; the caller's mobile becomes the new one
 *   Codes come from SmsCodes (4 digits, in the log; 101 when a mobile asks again within 60 s). A
 *   step out of order, a wrong session or a wrong code is refused with a message.
 */
package com.torvera.truck.stub.api;

import com.torvera.truck.stub.core.ApiException;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.Picture;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;
import com.torvera.truck.stub.core.User;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi implements Area {
    /** A change of mobile under way: whose it is, the last step done, the new mobile. */
    private static final class Change {
        final long userId;
        int step = 1;
        String mobile;

        Change(long userId) {
            this.userId = userId;
        }
    }

    private final Map<String, Change> changes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Services services;

    @Override
    public void register(Router router, Services services) {
        this.services = services;
        router.post("/api/v2/user/audit/face", this::auditFace);
        router.post("/api/v2/user/update/mobile", this::updateMobile);
    }

    private Reply auditFace(Request req) {
        String md5 = req.require("image");
        if (services.uploads.get(md5) == null) throw refused("没有这张图片: " + md5);
        User u = req.user();
        String url = services.uploads.url(req, md5);
        u.face = new Picture(url, url, 1);
        u.face_state = 1;
        return Reply.ok();
    }

    private Reply updateMobile(Request req) {
        User u = req.user();
        int step = req.requireInt("step");
        if (step == 1) {
            String mobile = req.require("mobile");
            if (!mobile.equals(u.mobile)) throw refused("不是本账号的手机号");
            byte[] b = new byte[16];
            random.nextBytes(b);
            String session = HexFormat.of().formatHex(b);
            services.sms.send(session, mobile);
            changes.put(session, new Change(u.id));
            return Reply.ok(Map.of("session", session));
        }
        String session = req.require("session");
        Change c = changes.get(session);
        if (c == null || c.userId != u.id) throw refused("会话无效，请重新获取验证码");
        switch (step) {
            case 2:
                if (c.step != 1) throw refused("当前手机号已验证");
                checkCode(session, req);
                c.step = 2;
                return Reply.ok(Map.of("session", session));
            case 3:
                if (c.step < 2) throw refused("请先验证当前手机号");
                String mobile = req.require("mobile");
                if (services.users.byMobile(mobile) != null) throw refused("该手机号已注册");
                services.sms.send(session, mobile);
                c.mobile = mobile;
                c.step = 3;
                return Reply.ok();
            case 4:
                if (c.step != 3) throw refused("请先获取新手机号的验证码");
                checkCode(session, req);
                u.mobile = c.mobile;
                changes.remove(session);
                return Reply.ok();
            default:
                throw refused("参数 step 应为 1..4: " + step);
        }
    }

    private void checkCode(String session, Request req) {
        if (!services.sms.check(session, req.require("code"))) throw refused("验证码错误");
    }

    private static ApiException refused(String msg) {
        return new ApiException(Reply.BAD_PARAM, msg);
    }
}
