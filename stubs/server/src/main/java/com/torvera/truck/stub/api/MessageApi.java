/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * MessageApi: the caller's messages (written by the operator's actions, see OperatorApi).
 *   GET  /api/v2/user/list/message/{start}/{limit}  data: {items: [Msg]}, newest first
 *   GET  /api/v2/user/message/info/{mid}            data: Msg
 *   POST /api/v2/user/set/message/state             id: a message read, 0: all read
 */
package com.torvera.truck.stub.api;

import com.torvera.truck.stub.core.ApiException;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.MessageStore;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;

import java.util.Map;

public class MessageApi implements Area {
    private MessageStore messages;

    @Override
    public void register(Router router, Services services) {
        messages = services.messages;
        router.get("/api/v2/user/list/message/{start}/{limit}", req -> Reply.ok(Map.of("items",
                messages.of(req.user().id, number(req, "start"), number(req, "limit")))));
        router.get("/api/v2/user/message/info/{mid}", req -> Reply.ok(find(req, number(req, "mid"))));
        router.post("/api/v2/user/set/message/state", req -> {
            int id = req.requireInt("id");
            if (!messages.read(req.user().id, id)) find(req, id);
            return Reply.ok();
        });
    }

    private MessageStore.Msg find(Request req, int id) {
        MessageStore.Msg m = messages.get(req.user().id, id);
        if (m == null) throw new ApiException(Reply.NOT_FOUND, "消息不存在");
        return m;
    }

    private static int number(Request req, String name) {
        try {
            return Integer.parseInt(req.pathParam(name));
        } catch (NumberFormatException e) {
            throw new ApiException(Reply.BAD_PARAM, "参数 " + name + " 不是整数: " + req.pathParam(name));
        }
    }
}
