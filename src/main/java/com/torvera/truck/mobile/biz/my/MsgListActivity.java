/*
 * Lists the user's messages and lets them mark all of them as read. The list is fetched in one
 * request on each pull-to-refresh (started automatically on open), after the mark-all request
 * succeeds, and whenever a MsgEvent arrives, which MsgDetailActivity posts after reporting a
 * message read. Fetched items replace the contents of msgList, the same list object MsgAdapter
 * reads from, so the adapter only needs notifyDataSetChanged.
 */
package com.torvera.truck.mobile.biz.my;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Msg;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.MsgListRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.event.MsgEvent;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MsgListActivity extends BaseActivity implements OnRefreshListener {

    /**
     * Created once in init and never reassigned; the adapter keeps this reference, so its contents
     * must be changed in place.
     */
    List<Msg> msgList;
    MsgAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        setTitle("消息通知");
        init();
    }

    private void init() {
        msgList = new ArrayList<>();
        adapter = new MsgAdapter(msgList, this);

        // The toolbar's right text view becomes the mark-all action, with any compound drawables
        // cleared so only the text shows.
        getRightTv().setText("全部已读");
        getRightTv().setCompoundDrawables(null, null, null, null);
        getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否全部标记为已读?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Id 0 is the value sent for the mark-all action, whereas
                        // MsgDetailActivity sends a single message's own id to the same endpoint.
                        readMsg(0);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Must come after setOnRefreshListener, since the initial load is started only through
        // that listener.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getMsgList();
    }

    private void getMsgList() {
        // There is no paging: the whole range is requested in a single call.
        BaseNet.GET("/api/v2/user/list/message/0/10000", MsgListRep.class, new HttpParams(), new DataCallBack<MsgListRep>() {
            @Override
            public void onSuccess(MsgListRep rep) {
                // The spinner is stopped before the result is inspected, so it ends whether or not
                // items are present.
                refreshLayout.finishRefresh();
                // A null item array leaves the previous messages on screen.
                if (rep.getData().getItems() != null) {
                    // Removing the list from itself empties it before the new items are added.
                    msgList.removeAll(msgList);
                    msgList.addAll(rep.getData().getItems());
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
     * Reloads the list so the read icons reflect a message that was just opened and reported.
     */
    @Subscribe
    public void onMsgEvent(MsgEvent event) {
        getMsgList();
    }

    private void readMsg(int id) {
        // The progress bar covers the request, and on success the list is reloaded to show the new
        // read states.
        bar.show();
        HttpParams params = new HttpParams();
        params.put("id", id);
        BaseNet.POST("/api/v2/user/set/message/state", BaseResponse.class, params, new DataCallBack<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse response) {
                bar.dismiss();
                getMsgList();
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }
}
