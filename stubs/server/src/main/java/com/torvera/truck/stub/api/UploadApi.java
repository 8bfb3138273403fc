/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * UploadApi: the image and video uploads (multipart: type, image). The file is kept by its md5
 * and served by the stand-in; the answer is flat (ImageRep): code 0, md5, o_url, ext. For a card
 * (type 2 ID front, 4 driving-licence front, 6 vehicle-licence front, 7 its back) ext carries the
 * fields its text would fill; reading the text is beyond the stand-in, so they come back empty
 * and the user types them into the rows.
 *   POST /api/v2/user/upload/image
 *   POST /api/v1/user/upload/image
 */
package com.torvera.truck.stub.api;

import com.google.gson.JsonObject;
import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;
import com.torvera.truck.stub.core.UploadStore;

import java.util.List;
import java.util.Map;

public class UploadApi implements Area {
    /** The recognised fields of ext, by upload type. */
    private static final Map<Integer, List<String>> CARD_FIELDS = Map.of(
            2, List.of("name", "num"),
            4, List.of("name", "num", "vehicle_type", "start_date", "end_date"),
            6, List.of("owner", "model", "vehicle_type", "plate_num", "issue_date"),
            7, List.of("approved_load"));

    private Services services;

    @Override
    public void register(Router router, Services services) {
        this.services = services;
        router.post("/api/v2/user/upload/image", this::upload);
        router.post("/api/v1/user/upload/image", this::upload);
    }

    private Reply upload(Request req) {
        int type = req.requireInt("type");
        UploadStore.Stored stored = services.uploads.save(req.requireFile("image"));
        JsonObject ext = new JsonObject();
        for (String field : CARD_FIELDS.getOrDefault(type, List.of())) ext.addProperty(field, "");
        return Reply.upload(stored.md5, services.uploads.url(req, stored.md5), ext);
    }
}
