/*
 * Drives OrderDetailActivity as a type-1 user opened with order_id 7, against the mock server.
 * Each test queues the info answer, opens the screen and waits for its load. It then taps buttons
 * and dialogs, checking the form posted to CHANGE, any reload from INFO and the views shown.
 * screen keeps the controller so one screen can be destroyed before another is opened. buttons and
 * stepText turn the action buttons and step rows into strings compared per state.
 */
package com.torvera.truck.mobile.biz.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.biz.pay.PayActivity;
import com.torvera.truck.mobile.util.event.PayResultEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shipper's order screen, opened from the list of sign-ups with "order_id". */
public class ShipperOrderTest extends OrderTestCase {
    /**
     * Controller of the screen opened last; tests that open several call destroy on it between
     * opens.
     */
    private ActivityController<OrderDetailActivity> screen;

    private OrderDetailActivity open(String answer) throws Exception {
        type(1);
        reply(INFO, answer);
        // Only order_id is passed, so the screen must load order 7 from INFO itself.
        screen = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order_id", 7L));
        OrderDetailActivity a = screen.setup().get();
        take(INFO);
        // The request can be taken before its answer is parsed, so the test waits until mOrder is
        // set.
        await(() -> a.mOrder != null);
        return a;
    }

    @Test
    public void callsTheDriverThenAcceptsAndGoesToTheDeposit() throws Exception {
        OrderDetailActivity a = open(order(1, ""));
        assertEquals("王师傅", text(a, R.id.name_tv));
        assertEquals("联系司机", text(a, R.id.ok_btn));
        tap(a.findViewById(R.id.ok_btn));
        // The first tap asks in a dialog; only after its positive button does the screen dial,
        // record remark type 1 and change the button text.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
        assertEquals(1, remark(1).getIsCall());
        assertEquals("已电话沟通，确认接单", text(a, R.id.ok_btn));

        tap(a.findViewById(R.id.ok_btn));
        // The same button now accepts the driver, and confirming opens PayActivity with order 7.
        confirm();
        Intent pay = started(a);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(7, ((Order) pay.getParcelableExtra("order")).getId());
    }

    @Test
    public void notSuitableSendsStateTwoAndCloses() throws Exception {
        OrderDetailActivity a = open(order(1, ""));
        reply(CHANGE, OK);
        tap(a.findViewById(R.id.inappropriate_btn));
        confirm();
        // The form is URL-encoded as UTF-8, with state 2 and the fixed reason text
        // percent-encoded.
        assertEquals("order_id=7&state=2&why=%E4%B8%8D%E5%90%88%E9%80%82", form(take(CHANGE)));
        await(a::isFinishing);
    }

    @Test
    public void cancelOffersItsReasonsAndARefusalKeepsTheChoice() throws Exception {
        OrderDetailActivity a = open(order(3, "", logsTo(3)));
        assertEquals("取消订单", text(a, R.id.inappropriate_btn));
        // The first change answer refuses with code 108, and every later one answers OK.
        reply(CHANGE, "{\"code\":108,\"msg\":\"当前订单状态不能进行此操作\"}", OK);
        tap(a.findViewById(R.id.inappropriate_btn));
        assertEquals(3, alert().getListView().getCount());
        assertEquals("货物出了问题", alert().getListView().getItemAtPosition(0));
        assertEquals("其它原因", alert().getListView().getItemAtPosition(2));
        // Picks the second of three reasons, whose encoded text must then appear in the posted
        // form.
        choose(1);
        confirm();
        assertTrue(form(take(CHANGE)).contains("state=4&why=" + java.net.URLEncoder.encode("已经找好了车队", "UTF-8")));
        // The refusal shows as a toast of the code and message joined by " - ".
        await(() -> "108 - 当前订单状态不能进行此操作".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        tap(a.findViewById(R.id.inappropriate_btn));
        // After the refusal the dialog reopens with position 1 still checked, so confirming sends
        // the same reason again.
        assertEquals(1, alert().getListView().getCheckedItemPosition());
        // Queued before confirming so the reload after the accepted change brings state 4 with a
        // type-1 cancel log.
        reply(INFO, order(4, "", logsTo(3)[0], log(4, 1, "已经找好了车队", true)));
        confirm();
        assertTrue(form(take(CHANGE)).endsWith(java.net.URLEncoder.encode("已经找好了车队", "UTF-8")));
        take(INFO);
        await(() -> a.mOrder.getState() == 4);
        assertEquals("取消订单成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview)).getText().toString());
        assertEquals("你取消了订单", text(a, R.id.order_cancel_owner_tv));
        assertEquals("取消原因\n已经找好了车队", text(a, R.id.order_cancel_why_tv));
        assertEquals("交易取消", text(a, R.id.call_tv));
        assertFalse(shown(a, R.id.order_option_layout));
    }

    @Test
    public void confirmingReceiptSendsEightAndShowsTheResult() throws Exception {
        OrderDetailActivity a = open(order(7, "", logsTo(7)));
        assertEquals("确认收货", text(a, R.id.ok_btn));
        reply(CHANGE, OK);
        reply(INFO, order(8, "", logsTo(8)));
        tap(a.findViewById(R.id.ok_btn));
        confirm();
        assertTrue(form(take(CHANGE)).contains("state=8"));
        take(INFO);
        // The result screen is started only after the reload, so the test waits for state 8 before
        // reading the started intent.
        await(() -> a.mOrder.getState() == 8);
        Intent result = started(a);
        assertEquals(OrderStateResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen gets state 2, the mobile and order id 7 as a long, the extras
        // OrderStateResultActivity reads in the list test.
        assertEquals(2, result.getIntExtra("state", 0));
        assertEquals("13800000000", result.getStringExtra("mobile"));
        assertEquals(7, result.getLongExtra("order_id", 0));
    }

    @Test
    public void memoIsKeptLocallyAndThePhotoOpensFullSize() throws Exception {
        OrderDetailActivity a = open(order(1, ""));
        tap(a.findViewById(R.id.remark_et_tv));
        memoBox().setText("周五装货");
        confirm();
        // The memo is stored in the local Remark table as type 1 and also shown on the screen.
        assertEquals("周五装货", remark(1).getRemark());
        assertEquals("周五装货", text(a, R.id.remark_et));

        tap(a.findViewById(R.id.car_front_img));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void driverPositionOpensTheMapOrSaysThereIsNoFix() throws Exception {
        // loc_lat and loc_lng give the driver a position, and the map intent carries the order
        // with them.
        OrderDetailActivity a = open(order(6, "\"loc_lat\":30.5,\"loc_lng\":120.5", logsTo(6)));
        TextView step = stepText(a, 1);
        assertTrue(step.getText().toString().endsWith("查看司机位置"));
        tap(step);
        Intent map = started(a);
        assertEquals(MapScanActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(30.5, ((Order) map.getParcelableExtra("order")).getLoc_lat(), 0);

        // Destroying the first screen before open reassigns screen leaves only one live detail
        // screen.
        screen.destroy();
        OrderDetailActivity b = open(order(7, "", logsTo(7)));
        // The position link sits in step row 1 for state 6 but row 2 for state 7. Without position
        // fields, tapping it starts nothing and shows an alert instead.
        tap(stepText(b, 2));
        assertNull(started(b));
        assertEquals("司机没有开启定位", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }

    static TextView stepText(android.app.Activity a, int step) {
        // Each child of step_view0 is one step row whose second child holds its text; step is
        // zero-based.
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.step_view0)).getChildAt(step);
        return (TextView) row.getChildAt(1);
    }

    @Test
    public void weChatSuccessReloadsTheOrder() throws Exception {
        OrderDetailActivity a = open(order(1, ""));
        reply(INFO, order(3, "", logsTo(3)));
        // A PayResultEvent with 0 makes the open screen request INFO again, and the new answer
        // moves it to state 3.
        EventBus.getDefault().post(new PayResultEvent(0));
        take(INFO);
        await(() -> a.mOrder.getState() == 3);
    }

    @Test
    public void eachStateShowsItsButtons() throws Exception {
        // Each entry reads ok button / second button / first step text, using "-" for a hidden
        // view and "(off)" for a disabled button. Entries line up with states below by index.
        String[] expected = {"联系司机/不合适/-", "-/不合适(off)/-", "-/取消订单/等待司机确认", "-/取消订单/[t3]司机已确认",
                "-/取消订单/[t3]司机已确认", "确认收货/-/[t3]司机已确认", "-/-/[t3]司机已确认"};
        int[] states = {1, 2, 3, 5, 6, 7, 8};
        for (int i = 0; i < states.length; i++) {
            OrderDetailActivity a = open(order(states[i], "", logsTo(states[i])));
            assertEquals(expected[i], buttons(a));
            screen.destroy();
        }
        // In state 8, step row 3 depends on the refund field: absent gives one text, true gives
        // the other.
        assertEquals("退还保证金", stepText(open(order(8, "", logsTo(8))), 3).getText().toString());
        screen.destroy();
        assertEquals("保证金已退还", stepText(open(order(8, "\"refund\":true", logsTo(8))), 3).getText().toString());
        screen.destroy();
        // A fresh order may come with no log list at all.
        assertEquals("联系司机", text(open(order(1, "").replace(",\"logs\":[]", "")), R.id.ok_btn));
        screen.destroy();

        // Three logs up to state 6 plus a type-2 log in state 21 with pass false hide the options
        // and steps and show the driver's cancel request with its reason.
        OrderDetailActivity a = open(order(6, "", logsTo(6)[0], logsTo(6)[1], logsTo(6)[2], log(21, 2, "车坏了", false)));
        assertFalse(shown(a, R.id.order_option_layout));
        assertFalse(shown(a, R.id.step_view0));
        assertTrue(text(a, R.id.order_cancel_owner_tv).startsWith("司机提交取消订单申请"));
        assertEquals("取消原因\n车坏了", text(a, R.id.order_cancel_why_tv));
    }

    private static String buttons(OrderDetailActivity a) {
        android.widget.Button no = a.findViewById(R.id.inappropriate_btn);
        return (shown(a, R.id.ok_btn) ? text(a, R.id.ok_btn) : "-") + "/"
                + (no.isShown() ? no.getText() + (no.isEnabled() ? "" : "(off)") : "-") + "/"
                + (shown(a, R.id.step_view0) ? stepText(a, 0).getText() : "-");
    }
}
