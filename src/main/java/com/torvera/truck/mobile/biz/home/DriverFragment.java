/*
 * Shows a pull-to-refresh list of tasks requested with state 2 and only_me false, above a banner
 * summarising the driver's running orders and sign-ups. Tapping the banner opens MyOrderActivity.
 * A pull, the automatic refresh at view creation and each delivered OrderStateEvent all end in the
 * same pair of calls: getList refills the shared task list and stops the refresh indicator, while
 * getOrderCount rewrites the banner and decides whether it is shown.
 */
package com.torvera.truck.mobile.biz.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Task;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.biz.order.MyOrderActivity;
import com.torvera.truck.mobile.biz.task.TaskAdapter;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.DriverOrderCountRep;
import com.torvera.truck.mobile.net.response.TaskRep;
import com.torvera.truck.mobile.util.event.OrderStateEvent;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DriverFragment extends BaseFragment implements OnRefreshListener {
    private View driverOrderCountLayout;
    private TextView driverOrderCountTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        driverOrderCountLayout = view.findViewById(R.id.driver_order_count_layout);
        driverOrderCountTv = view.findViewById(R.id.driver_order_count_tv);
        // Hidden until getOrderCount receives a non-zero count, so no empty banner appears while
        // loading.
        driverOrderCountLayout.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // One request asks for up to 1000 items from offset 0, so there are no further pages to
        // load.
        refreshLayout.setEnableLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list handed to the adapter is later emptied and refilled in place, never reassigned,
        // so the adapter keeps the object that is updated.
        taskList = new ArrayList<>();
        adapter = new TaskAdapter(getActivity(), taskList);
        recyclerView.setAdapter(adapter);
        // Starts the refresh animation and fires onRefresh, which performs the first load of both
        // the list and the counts.
        refreshLayout.autoRefresh();
        driverOrderCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyOrderActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    TaskAdapter adapter;
    private List<Task> taskList;

    /**
     * The refresh indicator is finished before the response code is checked, so it stops on every
     * reply; a non-zero code leaves the previous list on screen.
     */
    private void getList() {
        HttpParams params = new HttpParams();
        params.put("state", 2);
        params.put("start", 0);
        params.put("limit", 1000);
        params.put("only_me", "false");
        BaseNet.POST("/api/v1/user/list/request", TaskRep.class, params, new DataCallBack<TaskRep>() {
            @Override
            public void onSuccess(TaskRep response) {
                refreshLayout.finishRefresh();
                if (response.code == 0) {
                    // Removing the list's own contents empties it, so the response replaces the
                    // old items rather than appending to them.
                    taskList.removeAll(taskList);
                    taskList.addAll(response.getData().getItems());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                refreshLayout.finishRefresh();
                super.onError(error);
            }
        });
    }

    /**
     * The banner's text and visibility both come from the running and signup counts in the
     * response; a failed code leaves the banner as it was.
     */
    private void getOrderCount() {
        BaseNet.GET("/api/v1/user/driver/orders/count", DriverOrderCountRep.class, new HttpParams(), new DataCallBack<DriverOrderCountRep>() {

            @Override
            public void onSuccess(DriverOrderCountRep response) {
                if (response.code == 0) {
                    StringBuffer sb = new StringBuffer();
                    // Each line is added only for a positive count.
                    if (response.getData().getRunning() > 0) {
                        sb.append("共有 " + response.getData().getRunning() + " 个订单正在进行");
                    }
                    // The newline is added only when the running line came first. With running 3
                    // and signup 2 the text has two lines; with running 0 and signup 2 it has only
                    // the signup line, with no leading break.
                    if (response.getData().getSignup() > 0) {
                        sb.append((sb.length() > 0 ? "\n" : "") + "已报名 " + response.getData().getSignup() + " 个需求");
                    }
                    driverOrderCountTv.setText(sb);
                    // With both counts at 0 the text is empty, so the whole banner is hidden
                    // instead of shown blank.
                    if (response.getData().getSignup() == 0 && response.getData().getRunning() == 0) {
                        driverOrderCountLayout.setVisibility(View.GONE);
                    } else {
                        driverOrderCountLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                // The refresh indicator is not touched here because getList's callbacks already
                // finish it.
                super.onError(error);
            }
        });
    }

    /**
     * Both requests run independently; only the list request stops the refresh header.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getList();
        getOrderCount();
    }

    /**
     * Reloads the same data as a pull, but without showing the refresh header.
     */
    @Subscribe
    public void onOrderEvent(OrderStateEvent event) {
        getList();
        getOrderCount();
    }
}
