/*
 * Tests the driver's order detail screen against replies queued per endpoint by OrderTestCase,
 * where INFO serves the order and CHANGE answers state changes. open logs in as type 2, queues the
 * order, builds the screen for order 7, takes the first INFO request and waits for the order id to
 * show. screen keeps the controller, so a test can destroy one screen before opening the next.
 * step checks the main button's label, taps it, confirms, checks the change form and waits for the
 * reloaded order to move the button on.
 */
package com.torvera.truck.mobile.biz.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.Location;
import com.torvera.truck.mobile.bean.Remark;
import com.torvera.truck.mobile.biz.service.SetTrunkParamsActivity;
import com.torvera.truck.mobile.widget.NaviDialog;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The driver's order screen, opened from the task with "order_id". */
public class DriverOrderTest extends OrderTestCase {
    private ActivityController<DOrderDetailActivity> screen;

    private DOrderDetailActivity open(String answer) throws Exception {
        type(2);
        reply(INFO, answer);
        screen = Robolectric.buildActivity(DOrderDetailActivity.class, new Intent().putExtra("order_id", 7L));
        DOrderDetailActivity a = screen.setup().get();
        // Taking the initial load's request here keeps later take(INFO) calls matched to the
        // reloads that follow each change.
        take(INFO);
        await(() -> !text(a, R.id.order_id_tv).isEmpty());
        return a;
    }

    /**
     * want is the state sent, button the label expected before the tap, sent the reason that goes
     * URL-encoded into why, and then the order served by the reload.
     */
    private void step(DOrderDetailActivity a, int want, String button, String sent, String then) throws Exception {
        assertEquals(button, text(a, R.id.order_option_btn));
        reply(INFO, then);
        tap(a.findViewById(R.id.order_option_btn));
        confirm();
        assertEquals("order_id=7&state=" + want + "&why=" + URLEncoder.encode(sent, "UTF-8"), form(take(CHANGE)));
        take(INFO);
        // Done once the label changes or the whole option layout hides, as it does after delivery.
        await(() -> !text(a, R.id.order_option_btn).equals(button) || !shown(a, R.id.order_option_layout));
    }

    @Test
    public void confirmsDepartsAndDelivers() throws Exception {
        reply(CHANGE, OK);
        DOrderDetailActivity a = open(order(3, "", logsTo(3)));
        // States go 3, 5, 6 and 7, each with its own label and reason; the call button is there
        // from state 5.
        step(a, 5, "确认接单", "信息无误并确认接单", order(5, "", logsTo(5)));
        assertTrue(shown(a, R.id.call_enployer_tv));
        step(a, 6, "开始出发", "确认出发", order(6, "", logsTo(6)));
        step(a, 7, "我已送达", "确认送达", order(7, "", logsTo(7)));
        assertFalse(shown(a, R.id.order_option_layout));
        // Delivery opens the result screen with state 2 and the shipper's number.
        Intent result = started(a);
        assertEquals(OrderStateResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("state", 0));
        assertEquals("13800000000", result.getStringExtra("mobile"));
    }

    @Test
    public void cancelsWithAReason() throws Exception {
        DOrderDetailActivity a = open(order(1, ""));
        reply(CHANGE, OK);
        reply(INFO, order(4, "", log(4, 2, "其它原因", true)));
        tap(a.findViewById(R.id.cancel_btn));
        // The reason list offers fixed reasons; the item at index 2 is chosen, and its text 其它原因
        // is what goes out as why.
        assertEquals("我有别的事，去不了", alert().getListView().getItemAtPosition(0));
        assertEquals("货主调整了价格", alert().getListView().getItemAtPosition(1));
        choose(2);
        confirm();
        assertTrue(form(take(CHANGE)).endsWith("state=4&why=" + URLEncoder.encode("其它原因", "UTF-8")));
        take(INFO);
        await(() -> shown(a, R.id.order_cancel_layout));
        assertEquals("取消订单成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview)).getText().toString());
        // A cancel log with 2 as its second argument is shown as the driver's own cancel; with 1,
        // as in the tests below, it is shown as the shipper's.
        assertEquals("你取消了订单", text(a, R.id.order_cancel_owner_tv));
        assertEquals("取消原因\n其它原因", text(a, R.id.order_cancel_why_tv));
    }

    @Test
    public void memoOpensWithTheSavedTextAndTheShipperCanBeCalled() throws Exception {
        Remark saved = new Remark();
        saved.setOrder_id(7);
        saved.setType(2);
        saved.setRemark("带篷布");
        // A memo stored in the local DAO for order 7 and type 2 fills the field when the screen
        // opens; editing it in the box and confirming replaces the stored text.
        TruckApplication.getmDaoSession().getRemarkDao().insert(saved);
        DOrderDetailActivity a = open(order(5, "", logsTo(5)));
        assertEquals("带篷布", text(a, R.id.remark_et));
        tap(a.findViewById(R.id.remark_et_tv));
        assertEquals("带篷布", memoBox().getText().toString());
        memoBox().setText("带篷布两块");
        confirm();
        assertEquals("带篷布两块", remark(2).getRemark());

        tap(a.findViewById(R.id.call_enployer_tv));
        assertEquals("tel:13800000000", started(a).getDataString());
    }

    @Test
    public void navigationGoesToTheLoadingOrUnloadingPlace() throws Exception {
        // Only this order has loc_lat and loc_lng, so the navigation dialog passes them to
        // SetTrunkParamsActivity with the loading place, and its end button passes the unloading
        // place.
        DOrderDetailActivity a = open(order(5, "\"loc_lat\":30.5,\"loc_lng\":120.5", logsTo(5)));
        TextView go = ShipperOrderTest.stepText(a, 2);
        assertEquals("等待出发 打开导航", go.getText().toString());
        tap(go);
        NaviDialog dialog = (NaviDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.start_location_btn));
        Intent navi = started(a);
        assertEquals(SetTrunkParamsActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals(30.5, navi.getDoubleExtra("lat", 0), 0);
        assertEquals(120.5, navi.getDoubleExtra("lng", 0), 0);
        assertEquals("南川港", ((Location) navi.getParcelableExtra("location")).getAddr());
        tap(dialog.findViewById(R.id.end_location_btn));
        assertEquals("东临站", ((Location) started(a).getParcelableExtra("location")).getAddr());
        // Destroyed before the next open reassigns screen.
        screen.destroy();

        // Without coordinates, tapping the same step text shows the no-location alert.
        DOrderDetailActivity b = open(order(6, "", logsTo(6)));
        tap(ShipperOrderTest.stepText(b, 2));
        assertEquals("您当前没有开启定位", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void eachStateShowsItsButtonsAndWhoCancelled() throws Exception {
        // Each entry reads cancel/option/amount/call for the state at the same index in states,
        // with - where the view is hidden.
        String[] expected = {"取消订单/-/-/-", "取消订单/确认接单/¥200/-", "取消订单/开始出发/¥200/call",
                "取消订单/我已送达/¥200/call", "-/-/¥200/call", "-/-/¥200/call"};
        int[] states = {1, 3, 5, 6, 7, 8};
        for (int i = 0; i < states.length; i++) {
            DOrderDetailActivity a = open(order(states[i], "", logsTo(states[i])));
            assertEquals(expected[i], (shown(a, R.id.cancel_btn) ? text(a, R.id.cancel_btn) : "-") + "/"
                    + (shown(a, R.id.order_option_btn) ? text(a, R.id.order_option_btn) : "-") + "/"
                    + (shown(a, R.id.amount_layout) ? text(a, R.id.amount_tv) : "-") + "/"
                    + (shown(a, R.id.call_enployer_tv) ? "call" : "-"));
            // Price and weight must read the same in every state.
            assertEquals("123.5元/吨 4.4吨", text(a, R.id.task_price_et) + " " + text(a, R.id.task_weight_et));
            screen.destroy();
        }
        DOrderDetailActivity a = open(order(4, "", log(4, 1, "已经找好了车队", true)));
        assertEquals("货主取消了订单", text(a, R.id.order_cancel_owner_tv));
        screen.destroy();
        // A log with state 21 and party 1 after the first three logs makes the screen show a
        // shipper cancel and hide the option layout, though the order state is still 6.
        a = open(order(6, "", logsTo(6)[0], logsTo(6)[1], logsTo(6)[2], log(21, 1, "不运了", true)));
        assertEquals("货主取消了订单", text(a, R.id.order_cancel_owner_tv));
        assertFalse(shown(a, R.id.order_option_layout));
        screen.destroy();
        // A fresh order may come with no log list at all.
        a = open(order(1, "").replace(",\"logs\":[]", ""));
        assertTrue(shown(a, R.id.cancel_btn));
        assertFalse(shown(a, R.id.order_option_btn));
    }
}
