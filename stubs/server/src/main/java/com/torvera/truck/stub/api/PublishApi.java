/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * PublishApi: a driver publishes a car source (PublishCarAct). It is kept in the CarSourceStore
 * for the caller: the car type and the areas looked up by code in data/, the images by the md5
 * of their upload, count 0, open, and the time it came in.
 *   POST /api/v2/user/submit/car/source  contact, mobile, carmodel, cartype (code), carnum,
 *        carload (01 types) or cardate, addrs (codes, comma-joined, 1..5), desc,
 *        images (JSON [{type, md5, name}], optional)
 */
package com.torvera.truck.stub.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvera.truck.stub.core.ApiException;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.CarSource;
import com.torvera.truck.stub.core.Picture;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PublishApi implements Area {
    private static final int MAX_AREAS = 5;

    private Services services;
    private JsonElement carTypes;
    private JsonElement addrs;

    @Override
    public void register(Router router, Services services) {
        this.services = services;
        carTypes = services.data.data("car-types.json");
        addrs = services.data.data("addrs.json");
        router.post("/api/v2/user/submit/car/source", this::submit);
    }

    private Reply submit(Request req) {
        CarSource s = new CarSource();
        s.owner = req.user().id;
        s.contact = req.require("contact");
        s.mobile = req.require("mobile");
        s.carmodel = req.require("carmodel");
        s.cartype = find(carTypes, req.require("cartype"), "车辆类型");
        s.carnum = req.requireInt("carnum");
        if (s.carnum < 1) throw new ApiException(Reply.BAD_PARAM, "车辆数量至少 1 辆");
        // A freight (01) type shows its load, any other its purchase date.
        s.carload = s.cartype.code.startsWith("01") ? req.require("carload") : req.param("carload");
        s.cardate = s.cartype.code.startsWith("01") ? req.param("cardate") : req.require("cardate");
        String[] codes = req.require("addrs").split(",");
        if (codes.length > MAX_AREAS) throw new ApiException(Reply.BAD_PARAM, "服务区域最多 " + MAX_AREAS + " 个");
        for (String code : codes) s.addrs.add(find(addrs, code.trim(), "服务区域"));
        s.desc = req.param("desc") == null ? "" : req.param("desc");
        if (req.param("images") != null) {
            for (JsonElement e : req.requireJsonParam("images").getAsJsonArray()) {
                JsonObject image = e.getAsJsonObject();
                String md5 = image.get("md5").getAsString();
                if (services.uploads.get(md5) == null) throw new ApiException(Reply.BAD_PARAM, "没有这个文件: " + md5);
                String url = services.uploads.url(req, md5);
                s.images.add(new Picture(url, url, image.get("type").getAsInt()));
            }
        }
        s.timetxt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        services.carSources.add(s);
        return Reply.ok();
    }

    /** The item with this code in a {code, name, subs} tree, a parent before its children. */
    private static CarSource.Named find(JsonElement tree, String code, String what) {
        CarSource.Named found = search(tree, code);
        if (found == null) throw new ApiException(Reply.BAD_PARAM, "没有这个" + what + ": " + code);
        return found;
    }

    private static CarSource.Named search(JsonElement items, String code) {
        if (items == null || !items.isJsonArray()) return null;
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("code").getAsString().equals(code)) return new CarSource.Named(code, o.get("name").getAsString());
            CarSource.Named sub = search(o.get("subs"), code);
            if (sub != null) return sub;
        }
        return null;
    }
}
