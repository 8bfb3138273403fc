/*
 * Home screen that lists the current user's own tasks (state 0, only_me true) beneath a header
 * showing how many drivers are idle, with a button that opens PublishTaskAct only when the user's
 * audit value is 1 or 3 and otherwise shows a dialog. The list response also reshapes the header.
 * When there are tasks, the header has a fixed height and scrolls away with the list. When there
 * are none, it fills the screen, cannot scroll and the list is hidden. A pull, the automatic
 * refresh at view creation and each TaskEvent reload both the list and the idle count; a pull also
 * posts a UserEvent.
 */
package com.torvera.truck.mobile.biz.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.binaryfork.spanny.Spanny;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.LeisureDriverCountBean;
import com.torvera.truck.mobile.bean.Task;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.biz.task.PublishTaskAct;
import com.torvera.truck.mobile.biz.task.TaskAdapter;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.LeisureDriverCountRep;
import com.torvera.truck.mobile.net.response.TaskRep;
import com.torvera.truck.mobile.util.event.TaskEvent;
import com.torvera.truck.mobile.util.event.UserEvent;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EnployerHomeFragment extends BaseFragment implements OnRefreshListener {
    private ConstraintLayout constraintLayout;
    private AppBarLayout appBarLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enployer_home, container, false);
    }

    private TextView leisureDriverCountTv;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        constraintLayout = view.findViewById(R.id.head_view);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        // Receives the styled idle-driver sentence built in getLeisureDriverCount.
        leisureDriverCountTv = view.findViewById(R.id.textView9);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // only audit states 1 and 3 may publish a task
                if (application.getCurrentUser().getAudited() != 1 && application.getCurrentUser().getAudited() != 3) {
                    // Users whose audit value is neither 1 nor 3 get only this dismiss-only dialog
                    // and never reach the publish screen.
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您的资料正在审核中，请耐心等待").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PublishTaskAct.class);
                    startActivity(intent);
                }
            }
        });
        // Created before the adapter so the adapter receives the list that getList later empties
        // and refills in place.
        tasks = new ArrayList<>();
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Everything is fetched in one request of up to 1000 items, so paging is turned off.
        refreshLayout.setEnableLoadMore(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setHeaderHeight(100);
        adapter = new TaskAdapter(getActivity(), tasks);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Fires onRefresh right away, which loads the tasks and idle count and posts a UserEvent.
        refreshLayout.autoRefresh();
    }

    private SmartRefreshLayout refreshLayout;
    TaskAdapter adapter;
    private List<Task> tasks;
    RecyclerView recyclerView;

    private void getList() {
        // Skips the request when the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        HttpParams params = new HttpParams();
        params.put("state", 0);
        params.put("start", 0);
        params.put("limit", 1000);
        params.put("only_me", "true");
        BaseNet.POST("/api/v1/user/list/request", TaskRep.class, params, new DataCallBack<TaskRep>() {
            @Override
            public void onSuccess(TaskRep response) {
                // Stopped before the detach check so the indicator ends even if the layout work
                // below is skipped.
                refreshLayout.finishRefresh();
                // Detached while the request ran: the layout below needs the fragment's resources.
                if (getActivity() == null) {
                    return;
                }
                if (response.code == 0) {
                    tasks.removeAll(tasks);
                    tasks.addAll(response.getData().getItems());
                    adapter.notifyDataSetChanged();
                }
                // The layout follows the list as it now stands: after a non-zero code the list
                // still holds the previous items, so the earlier shape is kept.
                if (tasks.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // Fresh layout params let the app bar wrap its content instead of filling the
                    // screen, leaving room for the visible list.
                    CoordinatorLayout.LayoutParams appBarParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    appBarLayout.setLayoutParams(appBarParams);
                    // The header gets the fixed height from the enployer_home_head_h dimension
                    // instead of matching its parent.
                    AppBarLayout.LayoutParams headParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.enployer_home_head_h));
                    constraintLayout.setLayoutParams(headParams);
                    // Assumes the app bar's first child is the collapsing layout and that its
                    // params are AppBarLayout.LayoutParams, as the cast requires.
                    View collapsingToolbarLayout = appBarLayout.getChildAt(0);
                    AppBarLayout.LayoutParams collapsingLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
                    // Scroll plus enter-always makes the header scroll off with the list and come
                    // back as soon as the user scrolls back down.
                    collapsingLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    // The changed flags are set back on the child so the new scroll behaviour
                    // takes effect.
                    collapsingToolbarLayout.setLayoutParams(collapsingLayoutParams);
                } else {
                    // With no tasks, the app bar and header are stretched to fill the parent, so
                    // the header covers the space the hidden list would use.
                    CoordinatorLayout.LayoutParams appBarParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    appBarLayout.setLayoutParams(appBarParams);
                    AppBarLayout.LayoutParams headParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    constraintLayout.setLayoutParams(headParams);
                    recyclerView.setVisibility(View.GONE);
                    View collapsingToolbarLayout = appBarLayout.getChildAt(0);
                    AppBarLayout.LayoutParams collapsingLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
                    // Flags of 0 stop the header from scrolling while there is no list.
                    collapsingLayoutParams.setScrollFlags(0);
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                refreshLayout.finishRefresh();
                super.onError(error);
            }
        });
    }

    private void getLeisureDriverCount() {
        // Only a zero response code updates the text; errors leave the previous sentence in place.
        BaseNet.GET("/api/v1/user/get/idle", LeisureDriverCountRep.class, new HttpParams(), new DataCallBack<LeisureDriverCountRep>() {
            @Override
            public void onSuccess(LeisureDriverCountRep response) {
                if (response.code == 0) {
                    LeisureDriverCountBean bean = response.getData();
                    // The count is turned into a string and drawn at 1.7 times the surrounding
                    // text size, so an idle count of 5 shows as an enlarged "5" between the two
                    // fixed phrases.
                    Spanny spanny = new Spanny("当前有 ")
                            .append(bean.getDriver_idle() + "", new RelativeSizeSpan(1.7f))
                            .append(" 位闲置车主在等待接单");
                    leisureDriverCountTv.setText(spanny);
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                super.onError(error);
            }
        });
    }

    /**
     * Reloads the idle count and the task list without showing the refresh header; the layout
     * switch in getList runs again with the new list.
     */
    @Subscribe
    public void onTaskEvent(TaskEvent event) {
        getLeisureDriverCount();
        getList();
    }

    /**
     * Besides reloading both pieces of data, every refresh, including the first one from
     * autoRefresh, posts a new UserEvent on the default EventBus for its subscribers.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getList();
        getLeisureDriverCount();
        EventBus.getDefault().post(new UserEvent());
    }
}
