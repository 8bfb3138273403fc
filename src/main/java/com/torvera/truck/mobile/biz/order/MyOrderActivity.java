/*
 * Lists the user's orders in a pull-to-refresh RecyclerView. Each pull and each return to the
 * screen fetches the whole list with one GET. The result replaces the contents of orderList, which
 * the adapter shares, and the adapter is then told to redraw. Load-more is turned off, so only
 * what that single request returns is shown.
 */
package com.torvera.truck.mobile.biz.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.OrderRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's orders, those running and those he signed up for, newest first.
 */
public class MyOrderActivity extends BaseActivity implements OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared with the adapter by reference. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the current data.
     */
    private List<Order> orderList = new ArrayList<>();
    private OrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        setBlueModle();
        setTitle("我的订单");
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderAdapter(this, orderList);
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        // autoRefresh shows the pull animation and fires onRefresh, which makes the first load.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back from another screen, where an order may have changed.
        // onRestart is not called on first creation, so the first load is not duplicated.
        getList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getList();
    }

    /**
     * The order list of DTaskDetailActivity with task 0: the orders of every task.
     */
    private void getList() {
        BaseNet.GET("/api/v1/user/list/orders/0/23", OrderRep.class, new HttpParams(), new DataCallBack<OrderRep>() {
            @Override
            public void onSuccess(OrderRep response) {
                // The refresh animation is stopped both here and in onError, so it ends on
                // success, on an error code and on failure.
                refreshLayout.finishRefresh();
                if (response.code == 0) {
                    orderList.clear();
                    orderList.addAll(response.getData().getItems());
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-zero code keeps the previous list on screen and shows the code and
                    // message joined by " - ".
                    Toasty.error(activity, response.code + " - " + response.msg).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                refreshLayout.finishRefresh();
                super.onError(error);
            }
        });
    }
}
