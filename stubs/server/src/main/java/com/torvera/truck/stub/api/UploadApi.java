/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * UploadApi: the image and video uploads (multipart: type, image). The file is kept by its md5
 * and served by the stand-in; the answer is flat (ImageRep): code 0, md5, o_url, ext.
 *   POST /api/v2/user/upload/image
 *   POST /api/v1/user/upload/image
 */
package com.torvera.truck.stub.api;

import com.torvera.truck.stub.core.Area;
import com.torvera.truck.stub.core.Reply;
import com.torvera.truck.stub.core.Request;
import com.torvera.truck.stub.core.Router;
import com.torvera.truck.stub.core.Services;
import com.torvera.truck.stub.core.UploadStore;

public class UploadApi implements Area {
    private Services services;

    @Override
    public void register(Router router, Services services) {
        this.services = services;
        router.post("/api/v2/user/upload/image", this::upload);
        router.post("/api/v1/user/upload/image", this::upload);
    }

    private Reply upload(Request req) {
        req.requireInt("type");
        UploadStore.Stored stored = services.uploads.save(req.requireFile("image"));
        return Reply.upload(stored.md5, services.uploads.url(req, stored.md5), null);
    }
}
