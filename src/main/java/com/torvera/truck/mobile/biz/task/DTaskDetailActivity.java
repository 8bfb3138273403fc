/*
 * Shows one task's details and lets the user sign up for it or open the order created from it. The
 * task first comes from the intent and is drawn at once, then the auto refresh reloads it.
 * getTaskInfo fetches the task, replaces the field and chains into getTaskRunningOrder, which
 * stores the first listed order and redraws through update. The refresh spinner is stopped by
 * getTaskRunningOrder, or by getTaskInfo when it fails. An OrderStateEvent starts the same reload,
 * and the sign-up button's text and action depend on the task's mismatch and signed-up flags.
 */
package com.torvera.truck.mobile.biz.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.bean.Task;
import com.torvera.truck.mobile.biz.order.DOrderDetailActivity;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.OrderRep;
import com.torvera.truck.mobile.net.response.TaskInfoRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.event.OrderStateEvent;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import es.dmoral.toasty.Toasty;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DTaskDetailActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    private Task task;
    private FrameLayout mSourceAddressLayout;
    private TextView mSourceAddressTv;
    private FrameLayout mDistAddressLayout;
    private TextView mDistAddressTv;
    private FrameLayout mTaskWeightLayout;
    private TextView mTaskWeightEt;
    private FrameLayout mTaskPriceLayout;
    private TextView mTaskPriceEt;
    private TextView mTaskDescTv;
    private Button mSignUpBtn;
    private SmartRefreshLayout refreshLayout;
    private TextView taskTimeTv;
    private TextView taskCarInfoTv;
    private Button cancelBtn;
    private Order runnigOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dtask_detail);

        setBlueModle();
        setTitle("需求详情");

        //在这里控制当前界面, task的状态
        //不可报名, 跳转order, 可报名
        assignViews();

        // The task must be read before update runs and before the refresh fires, since both use
        // it. Until the reload replaces it, the screen shows this intent copy.
        task = getIntent().getParcelableExtra("task");

        // Only pull-to-refresh is used. autoRefresh triggers onRefresh and through it getTaskInfo.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.autoRefresh();

        update();
    }

    private ImageView mAvatarImg;
    private TextView mNameTv;

    private void assignViews() {

        taskCarInfoTv = (TextView) findViewById(R.id.task_car_info_et);
        taskTimeTv = (TextView) findViewById(R.id.task_time_et);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        mAvatarImg = (ImageView) findViewById(R.id.avatar_img);
        mNameTv = (TextView) findViewById(R.id.name_tv);
    // 始发地址
        mSourceAddressLayout = (FrameLayout) findViewById(R.id.source_address_layout);
        mSourceAddressTv = (TextView) findViewById(R.id.source_address_tv);
        // 目的地址
        mDistAddressLayout = (FrameLayout) findViewById(R.id.dist_address_layout);
        mDistAddressTv = (TextView) findViewById(R.id.dist_address_tv);
        // 货物重量
        mTaskWeightLayout = (FrameLayout) findViewById(R.id.task_weight_layout);
        mTaskWeightEt = (TextView) findViewById(R.id.task_weight_et);
        // 单价
        mTaskPriceLayout = (FrameLayout) findViewById(R.id.task_price_layout);
        mTaskPriceEt = (TextView) findViewById(R.id.task_price_et);
        // 货物描述
        mTaskDescTv = (TextView) findViewById(R.id.task_desc_tv);
        // 报名
        mSignUpBtn = (Button) findViewById(R.id.sign_up_btn);
        // Both buttons are handled in onClick and refresh goes through onRefresh. These listeners
        // must therefore be set before autoRefresh in onCreate.
        mSignUpBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

    }

    private void update() {
        StringBuilder carInfoBuilder = new StringBuilder();
        carInfoBuilder.append(task.getLimit_use()).append(" . ")
                .append(task.getLimit_length()).append(" . ")
                .append(task.getLimit_type());

        String carInfoStr = carInfoBuilder.toString();
        // Removes "no limit" parts from the "use . length . type" text, each with its separator,
        // so no stray dot is left.
        carInfoStr =  carInfoStr.replace("无限制 . ", "").replace(" . 无限制", "")
                .replace("无限制", "")
                .trim();
        // For example, "x . 无限制 . y" becomes "x . y". When all three parts are "无限制", the first
        // replace strips both "无限制 . " pieces, the last removes the one left, and the label ends
        // up empty.
        taskCarInfoTv.setText(carInfoStr);
        taskTimeTv.setText(task.getPick_time() + " 接货");
        mNameTv.setText(task.getName());

        // Loads the picture's surl into the avatar, cropped to a circle. getPicture must return an
        // object here.
        Glide.with(this)
                .load(task.getPicture().getSurl())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mAvatarImg);
        mSourceAddressTv.setText(task.getFaddr().getAddr());
        mDistAddressTv.setText(task.getTaddr().getAddr());

        float price = task.getPrice();
        // The price is divided by 100 and rounded half up to 1 decimal, e.g. 12345 becomes 123.5
        // per ton; the float's decimal text is rounded, not its binary value (123.4499...).
        BigDecimal priceDecimal = new BigDecimal(Float.toString(price / 100));
        BigDecimal roundedPrice = priceDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        float pPrice = roundedPrice.floatValue();


        float weight = task.getWeight();
        // The weight is divided by 1000 and shown with 1 decimal, e.g. 2550 becomes 2.6 tons.
        BigDecimal weightDecimal = new BigDecimal(Float.toString(weight / 1000));
        BigDecimal roundedWeight = weightDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        float pWeight = roundedWeight.floatValue();

        // Float concatenation prints at least one decimal, so a rounded 2.0 shows as "2.0吨".
        mTaskWeightEt.setText(pWeight + "吨");
        mTaskPriceEt.setText(pPrice + "元/吨");
        mTaskDescTv.setText(task.getDesc());


        // There are three states, and cancelBtn is hidden in each. A mismatched task shows a gray
        // "不匹配" button that onClick ignores. Otherwise the blue button reads "查看订单详情" once signed
        // up, or "我要报名" before.
        if (task.isIs_improper()) {
            //当前任务不匹配
            cancelBtn.setVisibility(View.GONE);
            mSignUpBtn.setVisibility(View.VISIBLE);
            mSignUpBtn.setText("不匹配");
            mSignUpBtn.setBackgroundResource(R.drawable.btn_gray_bg);
        } else {
            mSignUpBtn.setBackgroundResource(R.drawable.btn_blue_bg);
            if (task.isIs_signup()) {
                cancelBtn.setVisibility(View.GONE);
                mSignUpBtn.setVisibility(View.VISIBLE);
                mSignUpBtn.setText("查看订单详情");
            } else {
                cancelBtn.setVisibility(View.GONE);
                mSignUpBtn.setVisibility(View.VISIBLE);
                mSignUpBtn.setText("我要报名");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A mismatched task makes both buttons inert, so this check comes before telling the
        // buttons apart.
        if (task.isIs_improper()) {
            return;
        }


        if (v == mSignUpBtn) {

            //若是我承接过的状态, 已生成订单
            if (!task.isIs_signup()) {
                //我未承接过此任务,预生成订单页
                Intent intent = new Intent();
                intent.putExtra("task", task);
                intent.setClass(this, SignUpActivity.class);
                startActivity(intent);
            } else if (task.isIs_signup()) {
                //已生成, 跳转订单详情
                if (runnigOrder == null) {return;}
                // runnigOrder is set only after getTaskRunningOrder succeeds. A tap before that,
                // or after an empty order list came back, opens nothing.
                Intent intent = new Intent();
                intent.putExtra("order_id", runnigOrder.getId());
                intent.setClass(this, DOrderDetailActivity.class);
                startActivity(intent);
            }
        }
    }

    @Subscribe
    public void onOrderEvent(OrderStateEvent event) {
        // A change in order state reloads the task and then its order, so the button state follows
        // the server.
        getTaskInfo();
    }

    private void getTaskRunningOrder() {

        HttpParams params = new HttpParams();

        // The task's req_id forms the path, and the first item of the returned list is taken as
        // the running order.
        String url = "/api/v1/user/list/orders/" + task.getReq_id() + "/23";
        BaseNet.GET(url, OrderRep.class, params, new DataCallBack<OrderRep>() {
            @Override
            public void onSuccess(OrderRep response) {
                // Stopping the spinner first ends it even when the response code is an error or
                // reading the list throws.
                refreshLayout.finishRefresh();

                if (response.code == 0) {
                    try {
                        // An empty list means no running order yet; the reloaded task is drawn
                        // either way. An unexpected type is caught.
                        List<Order> items = response.getData().getItems();
                        runnigOrder = items.isEmpty() ? null : items.get(0);
                        update();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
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

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getTaskInfo();
    }

    public void getTaskInfo() {
        HttpParams params = new HttpParams();
        String url = "/api/v1/user/request/info/" + task.getReq_id();
        BaseNet.GET(url, TaskInfoRep.class, params, new DataCallBack<TaskInfoRep>() {
            @Override
            public void onSuccess(TaskInfoRep response) {
                if (response.code == 0) {
                    // The new task is stored but not drawn yet. Drawing waits for
                    // getTaskRunningOrder, which keeps the spinner running until the order list
                    // also returns.
                    task = response.getData().getItem();
                    getTaskRunningOrder();
                } else {
                    // A failure here ends the chain, so the spinner must be stopped in this branch
                    // and in onError.
                    refreshLayout.finishRefresh();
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
