/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * PayApi: the shipper's deposit on an order through WeChat Pay. The prepay order answers the
 * wx_pay fields the app hands to WeChat, signed as WeChat's app payment is (MD5 of the sorted
 * fields and the merchant key). No payment service stands behind it: the check answers unpaid.
 *   POST /api/v1/user/wx/payment/order   orderid, amount (fen), why   data: {wx_pay: {...}}
 *        104 when the driver has cancelled; 108 when the order is not waiting for its deposit
 *   GET  /api/v1/user/wx/payment/{order_id}   104 unpaid; 106 when the driver has cancelled
 */
package com.torvera.truck.stub.api;

import com.google.gson.JsonObject;
import com.torvera.truck.stub.core.ApiException;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.OrderStore;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PayApi implements Area {
    static final String APP_ID = "wx0000000000000000";
    static final String PARTNER_ID = "1900000000";
    static final String KEY = "stand-in-merchant-key";
    private final SecureRandom random = new SecureRandom();
    private OrderStore orders;

    @Override
    public void register(Router router, Services services) {
        orders = services.orders;
        router.post("/api/v1/user/wx/payment/order", this::prepay);
        router.get("/api/v1/user/wx/payment/{order_id}", this::check);
    }

    private Reply prepay(Request req) throws Exception {
        OrderStore.Order o = orders.mine(req.requireLong("orderid"), req.user());
        int amount = req.requireInt("amount");
        if (o.state == 4) throw new ApiException(104, "司机已取消报名");
        if (o.state != 1 || o.shipper_id != req.user().id)
            throw new ApiException(OrderStore.NOT_ALLOWED, "当前订单状态不能支付保证金");
        if (amount <= 0) throw new ApiException(Reply.BAD_PARAM, "金额不正确");
        Map<String, String> f = new TreeMap<>();
        f.put("appid", APP_ID);
        f.put("partnerid", PARTNER_ID);
        // The prepayid is random hex, not one issued by WeChat Pay's unified order. The sign is
        // made as WeChat's app payment expects, but WeChat knows no such prepay order and takes no
        // payment on it.
        f.put("prepayid", "wx" + hex(14));
        f.put("noncestr", hex(16));
        f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        f.put("package", "Sign=WXPay");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        s.append("key=").append(KEY);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject wx = new JsonObject();
        f.forEach(wx::addProperty);
        wx.addProperty("timestamp", Long.parseLong(f.get("timestamp")));
        wx.addProperty("sign", HexFormat.of().formatHex(md5).toUpperCase(Locale.ROOT));
        JsonObject data = new JsonObject();
        data.add("wx_pay", wx);
        return Reply.ok(data);
    }

    private Reply check(Request req) {
        long id;
        try {
            id = Long.parseLong(req.pathParam("order_id"));
        } catch (NumberFormatException e) {
            return Reply.fail(Reply.NOT_FOUND, "订单不存在");
        }
        OrderStore.Order o = orders.mine(id, req.user());
        if (o.state == 4) return Reply.fail(106, "司机已取消报名");
        return Reply.fail(104, "未支付");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
