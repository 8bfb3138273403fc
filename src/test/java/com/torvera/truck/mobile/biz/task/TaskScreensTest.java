/*
 * Drives the task screens under Robolectric against a mock server whose answers are queued per
 * path: the sign-up screen, the driver and shipper task details, the map picker and the publish
 * form. Each test checks what a screen shows, which toast it raises, which activity it starts with
 * which extras, and the form a request sends. The test object is itself an EventBus subscriber,
 * registered only around the step expected to post, so OrderStateEvent and TaskEvent land in its
 * two fields. Helpers read view text, wait for a toast, answer the map picker through a result
 * intent, find the limits dialog fragment and tap its grid cells.
 */
package com.torvera.truck.mobile.biz.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import com.torvera.truck.mobile.util.event.TaskEvent;
import com.torvera.truck.mobile.widget.TAlertDialog;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.Location;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.bean.Task;
import com.torvera.truck.mobile.biz.order.DOrderDetailActivity;
import com.torvera.truck.mobile.biz.order.OrderDetailActivity;
import com.torvera.truck.mobile.util.event.OrderStateEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TaskScreensTest extends TaskTestCase {

    /**
     * Stays null until onOrder runs, so a null after the refusals proves no sign-up success was
     * posted.
     */
    private OrderStateEvent orderEvent;

    /**
     * Only runs while this object is registered; the driver-task test posts OrderStateEvent
     * without registering, so it leaves this field alone.
     */
    @Subscribe
    public void onOrder(OrderStateEvent event) {
        orderEvent = event;
    }

    /**
     * Casts the view, so an id that names no view or a non-TextView fails here with an exception
     * rather than an assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast is compared, so waiting twice in a row for the same text would pass at
     * once on the earlier toast; the tests always wait for a different text next.
     */
    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The three join answers are used by three clicks in turn: codes 103 and 101 each leave the
     * screen open with their own toast, and code 0 finishes it and posts OrderStateEvent.
     */
    @Test
    public void signUpShowsTheStoredDriverAndSendsTheRemarkUntilTheServerTakesIt() throws Exception {
        login(2, 1);
        answer("/api/v1/user/request/info/7", envelope("{\"item\":" + String.format(TASK, "") + "}"));
        answer("/api/v1/user/join/request", "{\"code\":103,\"msg\":\"own\"}");
        answer("/api/v1/user/join/request", "{\"code\":101,\"msg\":\"audit\"}");
        answer("/api/v1/user/join/request", "{\"code\":0,\"msg\":\"ok\"}");
        EventBus.getDefault().register(this);
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class,
                new Intent().putExtra("task", task(""))).setup().get();
        // The driver fields are filled after setup returns, so wait for the name before comparing
        // any of them.
        await(() -> text(activity, R.id.name_tv).length() > 0);
        // These come from the user that login stored, not from the task: driving_model,
        // driver_type and driving_load, where "30" is shown as "30kg".
        assertEquals("王师傅", text(activity, R.id.name_tv));
        assertEquals("重型自卸", text(activity, R.id.car_model_tv));
        assertEquals("A2", text(activity, R.id.driver_type_tv));
        assertEquals("30kg", text(activity, R.id.car_weight_tv));

        ((EditText) activity.findViewById(R.id.remark_et)).setText("明早可到");
        activity.findViewById(R.id.sign_up_btn).performClick();
        // The expected toast text is not the server's msg "own", so the screen must choose its
        // text from the code.
        awaitToast("不能报名自己创建的需求");
        activity.findViewById(R.id.sign_up_btn).performClick();
        awaitToast("资料认证通过前，不能报名");
        // After the two refusals the screen is still open and nothing was posted.
        assertFalse(activity.isFinishing());
        assertNull(orderEvent);
        activity.findViewById(R.id.sign_up_btn).performClick();
        awaitToast("报名成功");
        assertTrue(activity.isFinishing());
        assertNotNull(orderEvent);
        // Unregistered before reading the request so a later post cannot overwrite orderEvent.
        EventBus.getDefault().unregister(this);
        Map<String, String> sent = form(next("/api/v1/user/join/request"));
        // The task's req_id 7 goes out as reqid, and the typed remark as remarks.
        assertEquals("7", sent.get("reqid"));
        assertEquals("明早可到", sent.get("remarks"));
    }

    /**
     * Four info and orders answer pairs are queued: the first answers the screen's load, and each
     * OrderStateEvent posted below is expected to reload and take the next pair. The button then
     * follows them: no order opens the sign-up screen, order state 1 opens the order, an improper
     * task gives an inert mismatch label, and state 4 brings back the sign-up label.
     */
    @Test
    public void driverTaskShowsTheTaskAndItsButtonFollowsTheDriversOrder() throws Exception {
        login(2, 1);
        String info = "/api/v1/user/request/info/7";
        String orders = "/api/v1/user/list/orders/7/23";
        answer(info, envelope("{\"item\":" + String.format(TASK, ",\"pick_time\":\"今天\"") + "}"));
        answer(orders, envelope("{\"items\":[]}"));
        answer(info, envelope("{\"item\":" + String.format(TASK, ",\"is_signup\":true") + "}"));
        answer(orders, envelope("{\"items\":[{\"id\":11,\"state\":1}]}"));
        answer(info, envelope("{\"item\":" + String.format(TASK, ",\"is_improper\":true") + "}"));
        answer(orders, envelope("{\"items\":[{\"id\":11,\"state\":2}]}"));
        answer(info, envelope("{\"item\":" + String.format(TASK, "") + "}"));
        answer(orders, envelope("{\"items\":[{\"id\":11,\"state\":4}]}"));
        DTaskDetailActivity activity = Robolectric.buildActivity(DTaskDetailActivity.class,
                new Intent().putExtra("task", task(""))).setup().get();
        // Drawn at once from the intent's task: limit_use and limit_length joined by " . ", price
        // 12345 shown as "123.5元/吨" and weight 4350 as "4.4吨".
        assertEquals("整车 . 4.2m", text(activity, R.id.task_car_info_et));
        assertEquals("123.5元/吨", text(activity, R.id.task_price_et));
        assertEquals("4.4吨", text(activity, R.id.task_weight_et));
        assertEquals("济南", text(activity, R.id.source_address_tv));
        // The first load is drawn: the reloaded task, with no order yet.
        await(() -> "今天 接货".equals(text(activity, R.id.task_time_et)));
        TextView button = activity.findViewById(R.id.sign_up_btn);
        button.performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, ((Task) started.getParcelableExtra("task")).getReq_id());

        EventBus.getDefault().post(new OrderStateEvent());
        await(() -> "查看订单详情".equals(button.getText().toString()));
        button.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DOrderDetailActivity.class.getName(), started.getComponent().getClassName());
        // The default 0 would show up if the order id were missing, so 11 proves it came from the
        // second orders answer.
        assertEquals(11, started.getLongExtra("order_id", 0));

        EventBus.getDefault().post(new OrderStateEvent());
        await(() -> "不匹配".equals(button.getText().toString()));
        button.performClick();
        // Null here means the mismatch label's click starts nothing, as the earlier starts were
        // already taken.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Cancelled: the task can be signed up for again, under its own label.
        EventBus.getDefault().post(new OrderStateEvent());
        await(() -> "我要报名".equals(button.getText().toString()));
    }

    /**
     * The task is improper and no order exists, yet the label is still the mismatch one, so the
     * label follows the reloaded task's flag even with no order.
     */
    @Test
    public void driverTaskWithNoOrderYetShowsTheReloadedTask() {
        login(2, 1);
        answer("/api/v1/user/request/info/7", envelope("{\"item\":" + String.format(TASK, ",\"is_improper\":true") + "}"));
        answer("/api/v1/user/list/orders/7/23", envelope("{\"items\":[]}"));
        DTaskDetailActivity activity = Robolectric.buildActivity(DTaskDetailActivity.class,
                new Intent().putExtra("task", task(""))).setup().get();
        TextView button = activity.findViewById(R.id.sign_up_btn);
        await(() -> "不匹配".equals(button.getText().toString()));
    }

    @Test
    public void shipperTaskListsTheDriversWhoSignedUpEachOpeningItsOrder() {
        login(1, 1);
        // Only the orders path is answered; the single row carries id 11, which must reach the
        // order screen.
        answer("/api/v1/user/list/orders/7/23", envelope("{\"items\":[{\"id\":11,\"state\":1,\"name\":\"王师傅\","
                + "\"remarks\":\"明早可到\",\"picture\":{\"surl\":\"\"},\"logs\":[]}]}"));
        TaskDetailActivity activity = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("task", task(""))).setup().get();
        // Both are drawn from the intent's task: taddr and desc.
        assertEquals("青岛", text(activity, R.id.dist_address_tv));
        assertEquals("钢材", text(activity, R.id.task_desc_tv));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The row is bound only after the orders answer arrives; until then
        // findViewHolderForAdapterPosition returns null.
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
        // The shipper screen passes the whole Order as a Parcelable, not just its id as the driver
        // screen does.
        assertEquals(11, ((Order) started.getParcelableExtra("order")).getId());
    }

    @Test
    public void mapReturnsTheTypedAddressAtTheTappedPosition() {
        AMapLocation fix = new AMapLocation("");
        fix.setLatitude(36.65);
        fix.setLongitude(117.12);
        ((TruckApplication) RuntimeEnvironment.getApplication()).currentLocation = fix;
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        TextView ok = activity.getRightTv();
        // With no address and no tapped position, the address check must come first.
        ok.performClick();
        awaitToast("请输入地址");
        ((EditText) activity.findViewById(R.id.addr_et)).setText("济南市历下区");
        ok.performClick();
        awaitToast("请在地图上点选位置");
        MapView map = activity.findViewById(R.id.map_view);
        // Whatever size layout gave the view, x and y equal its half width and half height, so
        // MapView.onTouchEvent adds zero offsets and reports the camera target itself; the
        // assertions below expect that target to be the fix set above.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        ok.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Location location = shadowOf(activity).getResultIntent().getParcelableExtra("location");
        assertEquals("济南市历下区", location.getAddr());
        assertEquals(36.65, location.getLat(), 1e-9);
        assertEquals(117.12, location.getLng(), 1e-9);
    }

    /**
     * Clicks a place row, answers the started MapActivity with the given location and checks its
     * request code, which is 1000 for the loading place and 1001 for the unloading place in these
     * tests. Idling the main looper runs work the click posted before the started intent is read.
     */
    private static void pickPlace(PublishTaskAct activity, int layout, int requestCode, Location location) {
        activity.findViewById(layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("location", location));
    }

    /**
     * Clicking the type field shows CarParamDialog; idling lets the fragment transaction commit so
     * the dialog is listed among the fragments. It throws AssertionError if none was added.
     */
    private static CarParamDialog openLimits(PublishTaskAct activity) {
        activity.findViewById(R.id.task_type_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CarParamDialog) {
                return (CarParamDialog) fragment;
            }
        }
        throw new AssertionError("no CarParamDialog");
    }

    /** Taps the cells at these positions of one grid of the limits dialog. */
    private static void tap(CarParamDialog dialog, int grid, int... positions) {
        // A position that has not been laid out gives a null holder and a NullPointerException.
        RecyclerView list = dialog.getView().findViewById(grid);
        for (int position : positions) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            // Idling after each tap lets one tap's selection and toast settle before the next tap
            // is judged.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Searches the view tree depth first and clicks the first TextView whose text matches exactly.
     * It returns what performClick returns, so a match with no click listener gives false and the
     * search goes on to later siblings.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set by onTask during the confirm click; the index it carries is checked.
     */
    private TaskEvent taskEvent;

    @Subscribe
    public void onTask(TaskEvent event) {
        taskEvent = event;
    }

    @Test
    public void publishSendsThePlacesLimitsDateAndThePriceAndWeightRounded() throws Exception {
        login(1, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        answer("/api/v1/user/submit/request", "{\"code\":0,\"msg\":\"ok\"}");
        PublishTaskAct activity = Robolectric.buildActivity(PublishTaskAct.class).setup().get();
        pickPlace(activity, R.id.source_address_layout, 1000, new Location("济南", 36.6, 117.0));
        pickPlace(activity, R.id.dist_address_layout, 1001, new Location("青岛", 36.1, 120.4));
        assertEquals("济南", text(activity, R.id.source_address_tv));
        assertEquals("青岛", text(activity, R.id.dist_address_tv));

        activity.findViewById(R.id.task_time_tv).performClick();
        // Confirming the date dialog without changes is expected to keep today's date, shown as
        // yyyy/MM/dd.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertEquals(today, text(activity, R.id.task_time_tv));

        CarParamDialog limits = openLimits(activity);
        // Use cell 1 and length cells 4 and 11 are expected to give "整车" and "4.2m,9.6m"; the
        // field shows the use, a space, then the lengths joined by commas.
        tap(limits, R.id.car_type_layout, 1);
        tap(limits, R.id.car_length_layout, 4, 11);
        limits.getView().findViewById(R.id.ok_btn).performClick();
        assertEquals("整车 4.2m,9.6m", text(activity, R.id.task_type_tv));

        ((EditText) activity.findViewById(R.id.task_price_et)).setText("2.1");
        ((EditText) activity.findViewById(R.id.task_weight_et)).setText("0.251");
        ((EditText) activity.findViewById(R.id.task_desc_et)).setText("钢材");
        activity.findViewById(R.id.publish_btn).performClick();
        // Publishing asks for confirmation first; the task is only sent from the dialog's OK.
        await(() -> ShadowDialog.getLatestDialog() instanceof TAlertDialog);
        // Registering just before OK catches only the TaskEvent sent when the publish is
        // confirmed.
        EventBus.getDefault().register(this);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals(1, taskEvent.getIndex());
        assertTrue(activity.isFinishing());

        Map<String, String> sent = form(next("/api/v1/user/submit/request"));
        assertEquals("210", sent.get("price"));
        assertEquals("251", sent.get("weight"));
        assertEquals("default", sent.get("type"));
        assertEquals("钢材", sent.get("desc"));
        assertEquals("整车", sent.get("limit_use"));
        assertEquals("4.2m,9.6m", sent.get("limit_length"));
        // The model grid was never tapped, so limit_type goes out as "无限制".
        assertEquals("无限制", sent.get("limit_type"));
        assertEquals(today, sent.get("pick_time"));
        // Each place is sent as the JSON of its Location: addr, lat and lng.
        assertEquals("{\"addr\":\"济南\",\"lat\":36.6,\"lng\":117.0}", sent.get("faddr"));
        assertEquals("{\"addr\":\"青岛\",\"lat\":36.1,\"lng\":120.4}", sent.get("taddr"));
    }

    /**
     * Publishing checks the loading place, the unloading place, price, weight and description in
     * that order, raising one toast for the first empty field, and no request reaches the server.
     * The second half checks the limits dialog's selection rules.
     */
    @Test
    public void publishChecksEachFieldInTurnAndTheLimitsKeepTheirRules() {
        login(1, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        PublishTaskAct activity = Robolectric.buildActivity(PublishTaskAct.class).setup().get();
        View publish = activity.findViewById(R.id.publish_btn);
        publish.performClick();
        awaitToast("请选择装车地址");
        pickPlace(activity, R.id.source_address_layout, 1000, new Location("济南", 36.6, 117.0));
        publish.performClick();
        awaitToast("请选择卸货地址");
        pickPlace(activity, R.id.dist_address_layout, 1001, new Location("青岛", 36.1, 120.4));
        publish.performClick();
        awaitToast("请输入单价");
        ((EditText) activity.findViewById(R.id.task_price_et)).setText("3");
        publish.performClick();
        awaitToast("请输入重量");
        ((EditText) activity.findViewById(R.id.task_weight_et)).setText("2");
        publish.performClick();
        awaitToast("请输入描述信息");
        assertEquals(0, server.getRequestCount());

        // One use; up to three lengths; "无限制" clears the rest and is not cleared by a tap.
        CarParamDialog limits = openLimits(activity);
        // Tapping use 1 and then use 2 leaves only use 2, "零担", as the text below shows.
        tap(limits, R.id.car_type_layout, 1, 2);
        tap(limits, R.id.car_length_layout, 1, 2, 3, 4);
        // The fourth length tap is refused with this toast.
        awaitToast("最多选择3项");
        // The second tap on 0 must leave "无限制" selected, as the tag below shows.
        tap(limits, R.id.car_length_layout, 0, 0);
        tap(limits, R.id.car_model_layout, 1);
        limits.getView().findViewById(R.id.ok_btn).performClick();
        // The field's text leaves out a length of "无限制", while its tag keeps all three parts: use,
        // length and model.
        assertEquals("零担 平板", text(activity, R.id.task_type_tv));
        assertEquals("零担 无限制 平板", activity.findViewById(R.id.task_type_tv).getTag());
        // The dialog opens again on the last choices.
        openLimits(activity).getView().findViewById(R.id.ok_btn).performClick();
        // An unchanged tag shows that the reopened dialog came back with all three earlier
        // choices.
        assertEquals("零担 无限制 平板", activity.findViewById(R.id.task_type_tv).getTag());
    }
}
