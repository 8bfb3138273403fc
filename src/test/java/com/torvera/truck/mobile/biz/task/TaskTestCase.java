/*
 * Fixtures shared by the task screen tests: a task JSON template with one %s slot for more fields,
 * a login that stores a token, user type and user, a success envelope for answers, and a parser
 * that turns a recorded form body into a map.
 */
package com.torvera.truck.mobile.biz.task;

import android.net.Uri;

import com.google.gson.Gson;
import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.DriverUser;
import com.torvera.truck.mobile.bean.EnployerUser;
import com.torvera.truck.mobile.bean.Task;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.util.SPUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.RuntimeEnvironment;

/** The test user and task, and the form a request sent. */
public abstract class TaskTestCase extends ApiTestCase {

    /**
     * The %s sits just before the closing brace, so any text given must start with a comma; price
     * 12345 and weight 4350 are stored as integers that the screens scale.
     */
    protected static final String TASK = "{\"req_id\":7,\"name\":\"李老板\",\"picture\":{\"surl\":\"\"},"
            + "\"desc\":\"钢材\",\"pick_time\":\"长期\",\"limit_use\":\"整车\",\"limit_length\":\"4.2m\","
            + "\"limit_type\":\"无限制\",\"faddr\":{\"addr\":\"济南\"},\"taddr\":{\"addr\":\"青岛\"},"
            + "\"price\":12345,\"weight\":4350%s}";

    /** Logs in a shipper (1) or a driver (2) with the audit state given. */
    protected static void login(int type, int audited) {
        // The token goes both into storage and into BaseNet, so requests carry it and the stored
        // copy matches.
        SPUtil.save("token", "t1");
        BaseNet.setTOKEN("t1");
        SPUtil.save("type", type);
        String json = "{\"name\":\"王师傅\",\"audited\":" + audited + ",\"picture\":{\"surl\":\"\"},"
                + "\"image_car\":{\"ourl\":\"\"},\"driving_model\":\"重型自卸\",\"driver_type\":\"A2\","
                + "\"driving_type\":\"自卸车\",\"driving_number\":\"鲁A12345\",\"driving_load\":\"30\"}";
        ((TruckApplication) RuntimeEnvironment.getApplication()).setUser(
                new Gson().fromJson(json, type == 1 ? EnployerUser.class : DriverUser.class));
    }

    /** The test task with more JSON fields, e.g. ",\"is_signup\":true". */
    protected static Task task(String more) {
        return new Gson().fromJson(String.format(TASK, more), Task.class);
    }

    protected static String envelope(String data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    protected static Map<String, String> form(RecordedRequest request) {
        Map<String, String> map = new HashMap<>();
        // The leading "?" lets Uri read the url-encoded body as a query, which decodes the
        // escapes; for a repeated name only the first value is kept.
        Uri uri = Uri.parse("?" + request.getBody().readUtf8());
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }
}
