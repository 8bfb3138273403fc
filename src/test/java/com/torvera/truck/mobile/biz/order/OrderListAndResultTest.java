/*
 * Checks the order list adapter and the result screen against orders parsed from server-style
 * JSON. The first test binds one view holder to eight orders in states 1 to 8 as a type-1 user. It
 * reads each row's badge and call button, then taps call and the row. The second test opens the
 * result screen for each user type and collects the states that closing it posts on the default
 * EventBus, where this class subscribes through onState.
 */
package com.torvera.truck.mobile.biz.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.OrderStateEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rows of a list of orders, and the result screen after delivery and receipt. */
public class OrderListAndResultTest extends OrderTestCase {
    /**
     * Filled by onState only while the test is registered on the default EventBus, which is only
     * inside the result-screen test.
     */
    private final List<Integer> posted = new ArrayList<>();

    @Subscribe
    public void onState(OrderStateEvent event) {
        posted.add(event.getState());
    }

    @Test
    public void rowShowsItsBadgeDialsAndOpensTheOrder() {
        SPUtil.save("type", 1);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Order> orders = new ArrayList<>();
        // Orders get states 1 through 8 in turn, so adapter position i holds state i+1; each is
        // order 7 with an empty log list.
        for (int state = 1; state <= 8; state++) orders.add(item(order(state, "")));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        OrderAdapter adapter = new OrderAdapter(host, orders);
        list.setAdapter(adapter);
        host.setContentView(list);

        // A single holder is rebound for all eight positions instead of laying out rows, so the
        // views read after each bind show what the adapter set for that position.
        OrderViewHolder row = adapter.createViewHolder(list, 0);
        List<String> badges = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            adapter.bindViewHolder(row, i);
            TextView status = row.itemView.findViewById(R.id.status_tv);
            // Each entry is the badge text, or "-" when the badge is hidden, plus "(no call)" when
            // the call button is not visible. In the expected list, state 1 has no badge and state
            // 4 is the only one without a call button.
            badges.add((status.getVisibility() == View.VISIBLE ? status.getText() : "-")
                    + (row.itemView.findViewById(R.id.call_tv).getVisibility() == View.VISIBLE ? "" : "(no call)"));
        }
        assertEquals(Arrays.asList("-", "不匹配", "待确认", "已取消(no call)", "待出发", "已出发", "已送达", "已完成"), badges);

        adapter.bindViewHolder(row, 0);
        assertEquals("王师傅", ((TextView) row.itemView.findViewById(R.id.name_tv)).getText().toString());
        tap(row.itemView.findViewById(R.id.call_tv));
        // The call tap should start a dial intent for the order's mobile and store a Remark with
        // isCall 1 for order 7 and type 1.
        assertEquals("tel:13800000000", started(host).getDataString());
        assertEquals(1, remark(1).getIsCall());
        tap(row.itemView);
        Intent detail = started(host);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row tap hands the whole Order, id 7, to OrderDetailActivity as a parcelable extra.
        assertEquals(7, ((Order) detail.getParcelableExtra("order")).getId());
    }

    /**
     * The mobile extra backs the screen's call button, and order_id is passed as a long.
     */
    private OrderStateResultActivity result(int state) {
        return Robolectric.buildActivity(OrderStateResultActivity.class, new Intent().putExtra("state", state)
                .putExtra("order_id", 7L).putExtra("mobile", "13800000000")).setup().get();
    }

    @Test
    public void resultScreenSpeaksToEachSideAndClosesWithTheNewState() {
        EventBus.getDefault().register(this);
        type(1);
        OrderStateResultActivity a = result(2);
        assertEquals("订单已完成", text(a, R.id.title_tv));
        assertEquals("订单号： 7", text(a, R.id.order_id_tv));
        tap(a.findViewById(R.id.call_tv));
        assertEquals("tel:13800000000", started(a).getDataString());
        tap(a.findViewById(R.id.ok_btn));
        assertTrue(a.isFinishing());

        type(2);
        a = result(2);
        assertEquals("订单已完成,等待货主确认", text(a, R.id.title_tv));
        assertEquals("联系货主", text(a, R.id.call_tv));

        a = result(1);
        assertEquals("订单号： 7", text(a, R.id.order_id_tv));
        tap(a.findViewById(R.id.ok_btn));
        assertTrue(a.isFinishing());
        // Two ok taps are expected to post, 8 and then 4. The first is under type 1 with state 2,
        // the second under type 2 with state 1. The type-2, state-2 screen is never closed here.
        assertEquals(Arrays.asList(8, 4), posted);
        // The default EventBus outlives the test, so unregistering stops this instance from
        // collecting states posted by later tests.
        EventBus.getDefault().unregister(this);
    }
}
