/*
 * Shows the car sources owned by the current user through the shared CarSourceAdapter. Loading
 * happens through pull-to-refresh, which starts automatically at creation, and again whenever a
 * CarEvent is received. Load-more is switched off, so a single request for up to 1000 entries is
 * everything this screen ever shows.
 */
package com.torvera.truck.mobile.biz.my;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.CarSource;
import com.torvera.truck.mobile.biz.home.CarSourceAdapter;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.CarSourceListRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.event.CarEvent;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyCarSourceListAct extends BaseActivity implements OnRefreshListener {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private CarSourceAdapter carSourceAdapter;
    /**
     * Passed to the adapter at construction and only changed in place afterwards.
     */
    private List<CarSource> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_car_source_list_layout);
        setTitle("我的车源");
        smartRefreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        mList = new ArrayList<>();
        carSourceAdapter = new CarSourceAdapter(activity, mList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(carSourceAdapter);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setEnableLoadMore(false);

        // Runs after the listener is set, because the first load is triggered only through
        // onRefresh.
        smartRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getList();
    }

    private void getList() {
        HttpParams params = new HttpParams();
        // Always requests the first page, limited to 1000 entries.
        params.put("start", 0);
        params.put("limit", 1000);
        BaseNet.POST("/api/v2/user/list/mycar/source", CarSourceListRep.class, params, new DataCallBack<CarSourceListRep>() {

            @Override
            public void onSuccess(CarSourceListRep rep) {
                // Stopped before the code check, so a failed response still ends the refresh
                // animation.
                smartRefreshLayout.finishRefresh();
                if (rep.code == 0) {
                    // With code 0 the list is emptied even when the items are null, so an empty
                    // result clears stale entries. A non-zero code keeps the old list.
                    mList.removeAll(mList);
                    if (rep.getData().getItems() != null) {
                        mList.addAll(rep.getData().getItems());
                    }
                    carSourceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                smartRefreshLayout.finishRefresh();
                super.onError(error);
            }
        });
    }

    /**
     * Refetches the whole list on any CarEvent.
     */
    @Subscribe
    public void onCarEvent(CarEvent carEvent) {
        getList();
    }

}
