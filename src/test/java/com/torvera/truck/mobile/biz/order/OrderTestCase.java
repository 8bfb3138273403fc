/*
 * Base for the order and pay tests: each test starts logged in with token t1 and a mock-server
 * dispatcher that answers by path from queues set with reply. Helpers build order 7 as the server
 * writes it, with logs for a state, and parse it the way the app does. Other helpers drive the
 * latest AlertDialog, views and started intents. take pumps the main looper while polling the
 * server, because some requests are sent only from callbacks run there. remark reads the memo row
 * stored locally for order 7.
 */
package com.torvera.truck.mobile.biz.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvera.truck.mobile.ApiTestCase;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.bean.Remark;
import com.torvera.truck.mobile.greendao.RemarkDao;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.OrderInfoRep;
import com.torvera.truck.mobile.util.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the order and payment screens: a user of a type, orders as the server writes them, dialogs. */
public abstract class OrderTestCase extends ApiTestCase {
    protected static final String INFO = "/api/v1/user/order/info/7";
    protected static final String CHANGE = "/api/v1/user/change/order/state";

    /**
     * Maps a path to its queued bodies. It is locked on itself because the mock server dispatches
     * on its own thread while the test thread calls reply.
     */
    private final Map<String, List<String>> replies = new HashMap<>();

    @Before
    public void logIn() {
        // The token is set both in preferences and on BaseNet before any screen is built.
        SPUtil.save("token", "t1");
        BaseNet.setTOKEN("t1");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (replies) {
                    List<String> list = replies.get(request.getPath());
                    // A path with no queued reply answers 404.
                    if (list == null) return new MockResponse().setResponseCode(404);
                    // The last body is never removed, so it keeps answering: reply(p, A, B) gives
                    // A, then B, B and so on.
                    return new MockResponse().setBody(list.size() > 1 ? list.remove(0) : list.get(0));
                }
            }
        });
    }

    /** From now on the path answers these in turn, the last one from then on. */
    protected void reply(String path, String... json) {
        synchronized (replies) {
            // A new list replaces any earlier queue for the path, leftovers included. Copying into
            // an ArrayList lets dispatch remove from it, which the fixed-size Arrays.asList list
            // would not allow.
            replies.put(path, new ArrayList<>(Arrays.asList(json)));
        }
    }

    protected static void type(int type) {
        SPUtil.save("type", type);
    }

    /** A log as the server writes it. */
    protected static String log(int state, int type, String content, boolean pass) {
        // log(3, 1, "x", true) gives {"state":3,"time":"t3","content":"x","type":1,"pass":true};
        // the time is always "t" plus the state.
        return "{\"state\":" + state + ",\"time\":\"t" + state + "\",\"content\":\"" + content + "\",\"type\":" + type + ",\"pass\":" + pass + "}";
    }

    /** Order 7 in a state, with its logs and more fields ("" or "\"loc_lat\":30.5,..."). */
    protected static String order(int state, String more, String... logs) {
        // Extra fields go just before logs, with a comma only when more is non-empty. With no logs
        // the array is written as [], which a caller can strip to get an order without a log list.
        return "{\"code\":0,\"data\":{\"item\":{\"id\":7,\"state\":" + state + ",\"name\":\"王师傅\",\"mobile\":\"13800000000\","
                + "\"picture\":{\"surl\":\"\",\"ourl\":\"\"},\"image_car\":{\"surl\":\"\",\"ourl\":\"http://img/car.jpg\"},"
                + "\"faddr\":{\"addr\":\"南川港\",\"lat\":30.1,\"lng\":120.2},\"taddr\":{\"addr\":\"东临站\",\"lat\":31.5,\"lng\":121.5},"
                + "\"price\":12345,\"weight\":4350,\"amount\":20000,\"remarks\":\"随时可走\",\"driving_number\":\"江A12345\","
                + (more.isEmpty() ? "" : more + ",") + "\"logs\":[" + String.join(",", logs) + "]}}}";
    }

    /** The order of an answer, as the app reads it. */
    protected static Order item(String answer) {
        return new Gson().fromJson(answer, OrderInfoRep.class).getData().getItem();
    }

    protected static final String OK = "{\"code\":0,\"msg\":\"ok\"}";

    /** The logs an order has in a state, as the stand-in writes them. */
    protected static String[] logsTo(int state) {
        // The fixed sequence of logged states; 1, 2 and 4 never get a log here.
        int[] states = {3, 5, 6, 7, 8};
        List<String> logs = new ArrayList<>();
        // The log type is 1 for states 3 and 8 and 2 otherwise, so logsTo(7) gives logs for 3, 5,
        // 6 and 7, and logsTo(1) gives none.
        for (int s : states) if (s <= state) logs.add(log(s, s == 3 || s == 8 ? 1 : 2, "x", true));
        return logs.toArray(new String[0]);
    }

    protected static AlertDialog alert() {
        // Casts the latest dialog, so it fails if the last dialog shown was not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(int which) {
        alert().getButton(which).performClick();
        await(() -> true);
    }

    protected static void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The text box of the memo dialog. */
    protected static EditText memoBox() {
        ViewGroup custom = alert().findViewById(android.support.v7.appcompat.R.id.custom);
        // Relies on the custom panel holding one ViewGroup whose first child is the EditText.
        return (EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
    }

    protected static void choose(int item) {
        AlertDialog dialog = alert();
        // Passes the child at the same index as the position, so item must be among the list's
        // laid-out children.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(item), item, item);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        // isShown is false when the view or any ancestor is not visible, so it also catches a
        // hidden parent layout.
        return a.findViewById(id).isShown();
    }

    /** The next request to path, while the main looper runs (a reload is sent from a callback). */
    protected RecordedRequest take(String path) throws InterruptedException {
        // Gives up after five seconds. Requests to other paths taken meanwhile are dropped from
        // the server's queue and can't be taken later.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Running the main looper's queued tasks lets response callbacks, such as one that
            // sends a reload, run between polls.
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest r = server.takeRequest(10, TimeUnit.MILLISECONDS);
            if (r != null && r.getPath().equals(path)) return r;
        }
        throw new AssertionError("no request to " + path);
    }

    protected static String form(RecordedRequest r) {
        // readUtf8 consumes the request's body buffer, so a second call on the same request reads
        // what is left.
        return r.getBody().readUtf8();
    }

    protected static Intent started(Activity a) {
        // Each call pops the next started intent, so two calls see two different starts, or null
        // once none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    protected static Remark remark(int type) {
        List<Remark> list = TruckApplication.getmDaoSession().getRemarkDao().queryBuilder()
                .where(RemarkDao.Properties.Order_id.eq(7L), RemarkDao.Properties.Type.eq(type)).list();
        // Null when no remark of that type exists for order 7; only the first match is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    protected static void tap(View v) {
        v.performClick();
        await(() -> true);
    }
}
