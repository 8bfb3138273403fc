/*
 * Shows one task, passed as the "task" extra, together with the orders made against it. The task's
 * fields fill the header once in onCreate. The order list is fetched by the task's req_id on the
 * first automatic refresh, on each pull and on each return to the screen. Each result replaces the
 * contents of orderList in place so that the shared adapter redraws. Load-more is turned off.
 */
package com.torvera.truck.mobile.biz.task;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.bean.Task;
import com.torvera.truck.mobile.biz.order.OrderAdapter;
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
 * The shipper's view of one of his tasks: the task, and the drivers who signed up for it, each
 * opening its order.
 */
public class TaskDetailActivity extends BaseActivity implements OnRefreshListener {
    /**
     * Read once from the intent. The header shows this copy and is not reloaded when the screen
     * returns.
     */
    private Task task;
    private SmartRefreshLayout refreshLayout;
    private List<Order> orderList = new ArrayList<>();
    private OrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        setBlueModle();
        setTitle("需求详情");
        // Every header line below dereferences the task, so the screen requires the extra. Weight
        // is divided by 1000 for 吨 and price by 100 for 元/吨: a weight of 30000 reads as 30 tonnes,
        // and a price of 5000 as 50 yuan per tonne.
        task = getIntent().getParcelableExtra("task");

        ((TextView) findViewById(R.id.source_address_tv)).setText(task.getFaddr().getAddr());
        ((TextView) findViewById(R.id.dist_address_tv)).setText(task.getTaddr().getAddr());
        ((TextView) findViewById(R.id.task_car_info_et)).setText(task.getLimit_use() + " . " + task.getLimit_length() + " . " + task.getLimit_type());
        ((TextView) findViewById(R.id.task_time_et)).setText(task.getPick_time() + " 接货");
        ((TextView) findViewById(R.id.task_weight_et)).setText(task.getWeight() / 1000 + "吨");
        ((TextView) findViewById(R.id.task_price_et)).setText(task.getPrice() / 100 + "元/吨");
        ((TextView) findViewById(R.id.task_desc_tv)).setText(task.getDesc());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderAdapter(this, orderList);
        recyclerView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refresh_layout);
        // Load-more is off because one request returns the whole list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        // Triggers onRefresh, which does the first load.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // An order may have changed in its own screen.
        getOrders();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getOrders();
    }

    private void getOrders() {
        // req_id selects the task. MyOrderActivity calls the same path with 0 to list the orders
        // of every task.
        BaseNet.GET("/api/v1/user/list/orders/" + task.getReq_id() + "/23", OrderRep.class, new HttpParams(), new DataCallBack<OrderRep>() {
            @Override
            public void onSuccess(OrderRep response) {
                // Stopped before the code check, so the spinner also ends when the server returns
                // an error code.
                refreshLayout.finishRefresh();
                if (response.code == 0) {
                    orderList.clear();
                    orderList.addAll(response.getData().getItems());
                    adapter.notifyDataSetChanged();
                } else {
                    // On a non-zero code the previous list stays and the code and message are
                    // shown.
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
