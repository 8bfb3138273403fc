/*
 * Shows one freight order to the shipper and carries out the shipper's actions on it. The order
 * arrives as a parcelled extra or only as an id, and is reloaded from the server by getOrderInfo,
 * which replaces mOrder and order_id and then calls update to fill the fields and
 * updateOrderStateView to pick buttons and step texts by state code. Button presses open
 * confirmation dialogs that lead to orderOption (posts a new state, then reloads), pay (opens
 * PayActivity) or call (opens the dialer and flags the local memo row). A local Remark row with
 * this order's id and type 1 holds the user's memo text and whether the driver was phoned, and
 * update reads it back. Reloads also run on pull-to-refresh, a new intent, restart and a
 * successful pay event.
 */
package com.torvera.truck.mobile.biz.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyachi.stepview.VerticalStepView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.bean.OrderLog;
import com.torvera.truck.mobile.bean.Remark;
import com.torvera.truck.mobile.biz.pay.PayActivity;
import com.torvera.truck.mobile.greendao.RemarkDao;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.Error;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.OrderInfoRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.ImageLoader;
import com.torvera.truck.mobile.util.event.OrderStateEvent;
import com.torvera.truck.mobile.util.event.PayResultEvent;
import com.torvera.truck.mobile.util.event.TaskEvent;
import com.torvera.truck.mobile.widget.TAlertDialog;
import com.lxj.xpopup.XPopup;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Serves as click listener for the two action buttons and as refresh listener for the pull-down
 * layout; the memo link, car photo and call button get their own anonymous listeners in
 * assignViews.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private TextView callBtn;
    private ImageView avatarImg;
    /**
     * Order on display, replaced whole by each successful reload; the click handlers read its
     * state, so they act on the last server copy received, not on the parcel the screen started
     * with.
     */
    Order mOrder;
    /**
     * Memo display, filled from the local Remark row in update and from the dialog text after
     * saving.
     */
    private TextView mRemarkEt;
    private TextView nameTv;
    private TextView orderIdTv;
    private TextView driverRemarkTv;
    private VerticalStepView mStepView0;

    private LinearLayout mDriverInfoLayout;
    private FrameLayout mCarNumLayout;
    private TextView mCarNumTv;
    private FrameLayout mCarTypeLayout;
    private TextView mCarTypeTv;
    private FrameLayout mCarWeightLayout;
    private TextView mCarWeightTv;
    private FrameLayout mDriverTypeLayout;
    private TextView mDriverTypeTv;
    private FrameLayout mOwnerTypeLayout;
    private TextView mOwnerTypeTv;
    private FrameLayout mCartModelLayout;
    private ImageView mCarFrontImg;
    private Button mInappropriateBtn;
    private Button mOkBtn;
    /**
     * True once the driver was phoned from this screen or the stored row has isCall 1; in state 1
     * it decides whether the OK button dials or moves on to payment.
     */
    private boolean iscall = false;
    /**
     * Server id used for reloads and memo lookups; 0 when the screen was started with neither an
     * order nor an order_id extra.
     */
    private long order_id;
    /**
     * Holds the action buttons; hidden for a cancelled order so only the cancel details show.
     */
    private View orderOptionLayout;
    private View orderCancelLayout;

    SmartRefreshLayout refreshLayout;
    /**
     * Index into the three cancel reasons; it starts at 0, so the first reason is preselected the
     * first time the cancel dialog opens.
     */
    int cancel_select = 0;

    /**
     * Handles the broadcast that asks to show the driver's location; registered in onCreate and
     * unregistered in onDestroy, so it only acts while this screen exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("check_map_view".equals(intent.getAction())) {
                // A latitude or longitude of exactly 0 counts as no position, even when the other
                // coordinate is set: the map is not opened and a dialog says the driver's location
                // is off.
                if (mOrder.getLoc_lat() == 0 || mOrder.getLoc_lng() == 0) {
                    new AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("司机没有开启定位")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    return;
                }
                Intent mapIntent = new Intent();
                mapIntent.setClass(activity, MapScanActivity.class);
                // The whole order is passed as a parcel, so the map screen gets the same
                // coordinates checked above.
                mapIntent.putExtra("order", mOrder);
                activity.startActivity(mapIntent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitle("订单详情");
        // Both actions reach the receiver, which acts only on the map action it tests for.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("check_map_view");
        intentFilter.addAction("start_navi_view");
        registerReceiver(receiver, intentFilter);

        // Either a full parcelled order or only an order_id extra can start the screen; both paths
        // end with order_id set, which is all the reload needs.
        mOrder = getIntent().getParcelableExtra("order");
        // Views are bound before the reload starts so its callback has widgets to fill.
        assignViews();
        if (mOrder == null) {
            order_id = getIntent().getLongExtra("order_id", 0);
        } else {
            order_id = mOrder.getId();
        }
        // The parcelled order is not drawn here; the fields stay empty until the server copy
        // arrives and update runs.
        getOrderInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent's extras are not read; the reload fetches the order_id this screen
        // already holds.
        getOrderInfo();
    }

    private void assignViews() {
        orderIdTv = findViewById(R.id.order_id_tv);
        driverRemarkTv = findViewById(R.id.driver_remark_et);
        orderCancelLayout = findViewById(R.id.order_cancel_layout);
        orderOptionLayout = findViewById(R.id.order_option_layout);

        refreshLayout = findViewById(R.id.refresh_layout);
        // Only pull-to-refresh is used; loading more is turned off since the screen shows one
        // order.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);

        nameTv = findViewById(R.id.name_tv);
        callBtn = findViewById(R.id.call_tv);
        avatarImg = findViewById(R.id.avatar_img);
        mStepView0 = findViewById(R.id.step_view0);

        mDriverInfoLayout =  findViewById(R.id.driver_info_layout);
        mCarNumLayout =  findViewById(R.id.car_num_layout);
        mCarNumTv =  findViewById(R.id.car_num_tv);
        mCarTypeLayout =  findViewById(R.id.car_type_layout);
        mCarTypeTv =  findViewById(R.id.car_type_tv);
        mCarWeightLayout =  findViewById(R.id.car_weight_layout);
        mCarWeightTv =  findViewById(R.id.car_weight_tv);
        mDriverTypeLayout =  findViewById(R.id.driver_type_layout);
        mDriverTypeTv =  findViewById(R.id.driver_type_tv);
        mOwnerTypeLayout =  findViewById(R.id.owner_type_layout);
        mOwnerTypeTv =  findViewById(R.id.owner_type_tv);
        mCarFrontImg =  findViewById(R.id.car_front_img);
        mRemarkEt =  findViewById(R.id.remark_et);
        mInappropriateBtn =  findViewById(R.id.inappropriate_btn);
        mOkBtn =  findViewById(R.id.ok_btn);
        mInappropriateBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        findViewById(R.id.remark_et_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Memo rows are found by this order's id with type 1; greenDAO's unique() returns
                // null when none matches and throws when more than one does, so at most one such
                // row per order is expected.
                QueryBuilder<Remark> builder = TruckApplication.getmDaoSession()
                        .getRemarkDao().queryBuilder();
                builder.where(RemarkDao.Properties.Order_id.eq(order_id))
                        .where(RemarkDao.Properties.Type.eq(1)).build();
                Remark remark = builder.build().unique();
                String value = null;
                if (remark != null) {
                    value = remark.getRemark();
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                EditText editText = new EditText(activity);
                FrameLayout frameLayout = new FrameLayout(activity);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // 30-pixel side margins keep the edit box off the dialog edges.
                layoutParams.setMargins(30, 0, 30, 0);
                frameLayout.addView(editText, layoutParams);
                // The box opens with the stored memo, so saving keeps what the user leaves of it.
                editText.setText(value == null ? "" : value);
                // The cursor starts after the stored text so typing appends to it.
                editText.setSelection(editText.length());
                dialog.setTitle("请输入备忘信息")
                        .setView(frameLayout)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String value = editText.getText().toString();
                                // Updates the row read when the dialog opened, which keeps its
                                // isCall flag, or inserts a new type-1 row with only the memo
                                // text.
                                if (remark != null) {
                                    remark.setRemark(value);
                                    TruckApplication.getmDaoSession()
                                            .getRemarkDao().update(remark);
                                } else {
                                    Remark newRemark = new Remark();
                                    newRemark.setOrder_id(mOrder.getId());
                                    newRemark.setType(1);
                                    newRemark.setRemark(value);
                                    TruckApplication.getmDaoSession()
                                            .getRemarkDao().insert(newRemark);
                                }
                                // The visible memo is set from the typed text directly, without
                                // reading the database again.
                                mRemarkEt.setText(value);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

        mCarFrontImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the full-size image url in a popup viewer that opens from the thumbnail,
                // with the project's ImageLoader fetching it.
                String url = mOrder.getImage_car().getOurl();
                new XPopup.Builder(activity)
                        .asImageViewer(mCarFrontImg, url, new ImageLoader())
                        .show();
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });
    }

    /**
     * Copies the current mOrder into the views and reads the local memo row, then rebuilds the
     * state-dependent part last; it runs after each successful reload.
     */
    private void update() {
        orderIdTv.setText("订单号: " + order_id);
        mCarNumTv.setText(mOrder.getDriving_number());
        mCarTypeTv.setText(mOrder.getDriving_model());
        mDriverTypeTv.setText(mOrder.getDriver_type());
        mOwnerTypeTv.setText(mOrder.getDriving_ower());
        // The load value gets kg appended, so 5000 shows as 5000kg.
        mCarWeightTv.setText(mOrder.getDriving_load() + "kg");
        driverRemarkTv.setText(mOrder.getRemarks());
        QueryBuilder<Remark> builder = TruckApplication.getmDaoSession()
                .getRemarkDao().queryBuilder();
        builder.where(RemarkDao.Properties.Order_id.eq(order_id))
                .where(RemarkDao.Properties.Type.eq(1)).build();
        Remark remark = builder.build().unique();
        // With no stored row iscall keeps its current value; with a row it follows the row's
        // isCall, where 1 means the driver was phoned, so the flag survives closing and reopening
        // the screen.
        if (remark != null) {
            iscall = remark.getIsCall() == 1;
            mRemarkEt.setText(remark.getRemark());
        }
        nameTv.setText(mOrder.getName());

        // The car photo uses the original-size url with 30-pixel rounded corners; the avatar uses
        // the small url, cut to a circle at the image's own size.
        Glide.with(activity).load(mOrder.getImage_car().getOurl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                .into(mCarFrontImg);
        Glide.with(activity).load(mOrder.getPicture().getSurl())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .override(Target.SIZE_ORIGINAL)
                .into(avatarImg);
        // Runs after iscall was read above, because state 1 picks the OK label from it.
        updateOrderStateView(mOrder.getState());
    }

    /**
     * Maps the order state code to button visibility and labels, four step texts and a completed
     * index for the step view. The third and fourth texts and index 4 are defaults that each
     * branch may overwrite, and step times come from log entries keyed by the state they record.
     */
    private void updateOrderStateView(int state) {
        String first = "";
        String second = "";
        String third = "等待货物送达";
        String fourth = "退还保证金";
        int complatePosition = 4;
        // Log entries keyed by state code; if two entries share a state, the later one in list
        // order replaces the earlier.
        Map<Integer, OrderLog> logMap = new HashMap<>();
        // An order sent with no log list, such as a fresh one, has no step times.
        if (mOrder.getLogs() != null) {
            for (OrderLog log : mOrder.getLogs()) {
                logMap.put(log.getState(), log);
            }
        }
        // State 1: both buttons show and the step view hides; the OK label says to contact the
        // driver until iscall is true, then says the call is done and the order can be accepted.
        if (state == 1) {
            mOkBtn.setVisibility(View.VISIBLE);
            mInappropriateBtn.setVisibility(View.VISIBLE);
            mInappropriateBtn.setText("不合适");
            if (!iscall) {
                mOkBtn.setText("联系司机");
            } else {
                mOkBtn.setText("已电话沟通，确认接单");
            }
            mStepView0.setVisibility(View.GONE);
            first = "";
            second = "";
            third = "";
            fourth = "";
            complatePosition = 0;
        } else if (state == 2) {
            mOkBtn.setVisibility(View.GONE);
            mInappropriateBtn.setVisibility(View.VISIBLE);
            mStepView0.setVisibility(View.GONE);
            mInappropriateBtn.setEnabled(false);
            mInappropriateBtn.setText("不合适");
            first = "";
            second = "";
            third = "";
            fourth = "";
            complatePosition = 0;
        } else if (state == 3) {
            mStepView0.setVisibility(View.VISIBLE);
            mOkBtn.setVisibility(View.GONE);
            mInappropriateBtn.setVisibility(View.VISIBLE);
            mInappropriateBtn.setText("取消订单");
            first = "等待司机确认";
            second = "等待司机出发";
            complatePosition = -1;
        } else if (state == 4) {
            mStepView0.setVisibility(View.GONE);
            orderOptionLayout.setVisibility(View.GONE);
            orderCancelLayout.setVisibility(View.VISIBLE);
            OrderLog log = logMap.get(4);
            TextView orderCancelWhy = orderCancelLayout.findViewById(R.id.order_cancel_why_tv);
            orderCancelWhy.setText("取消原因\n" + log.getContent());
            callBtn.setBackgroundResource(R.drawable.red_line_reactangle_bg);
            callBtn.setText("交易取消");
            callBtn.setEnabled(false);
            callBtn.setTextColor(Color.parseColor("#E33535"));
            callBtn.setCompoundDrawables(null, null, null, null);
            TextView owner = findViewById(R.id.order_cancel_owner_tv);
            if (log.getType() == 1) {
                owner.setText("你取消了订单");
            } else if (log.getType() == 2) {
                owner.setText("司机取消了订单");
            }
            second = "";
            third = "";
            fourth = "";
            complatePosition = 0;
        } else if (state == 5) {
            mStepView0.setVisibility(View.VISIBLE);
            mOkBtn.setVisibility(View.GONE);
            mInappropriateBtn.setVisibility(View.VISIBLE);
            mInappropriateBtn.setText("取消订单");
            first = "[" + logMap.get(3).getTime() + "]司机已确认";
            second = "等待司机出发";
            complatePosition = 0;
        } else if (state == 6) {
            mStepView0.setVisibility(View.VISIBLE);
            mOkBtn.setVisibility(View.GONE);
            mInappropriateBtn.setVisibility(View.VISIBLE);
            mInappropriateBtn.setText("取消订单");
            first = "[" + logMap.get(3).getTime() + "]司机已确认";
            second = "[" + logMap.get(6).getTime() + "]司机已出发 查看司机位置";
            complatePosition = 1;
        } else if (state == 7) {
            mStepView0.setVisibility(View.VISIBLE);
            mOkBtn.setVisibility(View.VISIBLE);
            mInappropriateBtn.setVisibility(View.GONE);
            mOkBtn.setText("确认收货");
            first = "[" + logMap.get(3).getTime() + "]司机已确认";
            second = "[" + logMap.get(6).getTime() + "]司机已出发";
            third = "[" + logMap.get(7).getTime() + "]货物已送达 查看司机位置";
            complatePosition = 2;
        } else if (state == 8) {
            mStepView0.setVisibility(View.VISIBLE);
            mOkBtn.setVisibility(View.GONE);
            mInappropriateBtn.setVisibility(View.GONE);
            mOkBtn.setText("确认收货");
            first = "[" + logMap.get(3).getTime() + "]司机已确认";
            second = "[" + logMap.get(6).getTime() + "]司机已出发";
            third = "[" + logMap.get(7).getTime() + "]货物已送达";
            if(!mOrder.isRefund()){
                fourth = "退还保证金";
                complatePosition = 3;
            }else {
                fourth = "保证金已退还";
                complatePosition = 4;
            }
        } else {
            second = "";
            third = "";
            fourth = "";
            complatePosition = 0;
        }

        // A log entry with state 21 overrides whatever the branch above chose: the options and
        // step view hide and the cancel layout shows its reason. isPass picks between a finished
        // cancellation and a pending request; type 1 is this user and type 2 the driver, so a
        // state-6 order with a pending type-2 entry shows the driver's request text.
        Map<Integer, OrderLog> cancelMaps = new HashMap<>();
        if (mOrder.getLogs() != null && mOrder.getLogs().size() > 0) {
            for (OrderLog log : mOrder.getLogs()) {
                cancelMaps.put(log.getState(), log);
            }
            if (cancelMaps.containsKey(21)) {
                OrderLog log = cancelMaps.get(21);
                orderOptionLayout.setVisibility(View.GONE);
                mStepView0.setVisibility(View.GONE);
                orderCancelLayout.setVisibility(View.VISIBLE);
                TextView owner = orderCancelLayout.findViewById(R.id.order_cancel_owner_tv);
                TextView orderCancelWhy = orderCancelLayout.findViewById(R.id.order_cancel_why_tv);
                orderCancelWhy.setText("取消原因\n" + log.getContent());
                if (log.isPass()) {
                    if (log.getType() == 2) {
                        owner.setText("司机取消了订单");
                    } else if (log.getType() == 1) {
                        owner.setText("你取消了订单");
                    }
                } else {
                    if (log.getType() == 2) {
                        owner.setText("司机提交取消订单申请，请联系客服或等待客服核实 订单取消后，您可能保证金将付给司机");
                    } else if (log.getType() == 1) {
                        owner.setText("您提交了取消订单申请，请联系客服或等待客服核实 订单取消后，您可能保证金将付给司机");
                    }

                }
            }
        }
        // The list always has four texts in step order; a state that blanks a text still passes
        // it, so the number of steps stays fixed.
        List<String> data = new ArrayList<>();
        data.add(first);
        data.add(second);
        data.add(third);
        data.add(fourth);
        // The step view is reconfigured on every call, so each reload redraws it from the texts
        // and index chosen above.
        mStepView0
                .setStepsViewIndicatorComplectingPosition(complatePosition)//设置完成的步数
                .reverseDraw(false)
                .setStepViewTexts(data)//总步骤
                .setLinePaddingProportion(0.65f)
                .setStepsViewIndicatorCompletedLineColor(Color.parseColor("#81C1FF"))//设置StepsViewIndicator完成线的颜色
                .setStepsViewIndicatorUnCompletedLineColor(Color.parseColor("#81C1FF"))//设置StepsViewIndicator未完成线的颜色
                .setStepViewComplectedTextColor(Color.parseColor("#666666"))//设置StepsView text完成线的颜色
                .setStepViewUnComplectedTextColor(Color.parseColor("#666666"))//设置StepsView text未完成线的颜色
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(activity, R.mipmap.order_default_complate_icon))//设置StepsViewIndicator完成的图标
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(activity, R.mipmap.order_default_icon))//设置StepsViewIndicator未完成的图标
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(activity, R.mipmap.order_default_attention_icon));//设置StepsViewIndicator AttentionIcon
    }

    @Override
    public void onClick(View v) {
        // Dispatches first by which view was clicked, then by the current state of mOrder; each
        // server change or payment is confirmed in a dialog first.
        if (v == mInappropriateBtn) {
            // In state 1 the button marks the order unsuitable by posting state 2 with a fixed
            // reason; success closes the screen.
            if (mOrder.getState() == 1) {
                new AlertDialog.Builder(OrderDetailActivity.this)
                        .setTitle("提示")
                        .setMessage("确认标记为不合适？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                orderOption(2, "不合适");
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } else {
                // cancel_select is a field that is not reset, so a later dialog opens with the
                // previous choice checked.
                final String[] items = {"货物出了问题", "已经找好了车队","其它原因"};
                // In other states the same button cancels: the chosen reason's text, not its
                // index, is posted with state 4.
                new AlertDialog.Builder(OrderDetailActivity.this)
                        .setTitle("提示")
                        .setSingleChoiceItems(items, cancel_select,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                            cancel_select = which;
                                    }
                                })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                orderOption(4, items[cancel_select]);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else if (v == mOkBtn) {
            // State 1 is two-step: while iscall is false the press explains the deposit and dials;
            // once iscall is true a press confirms and opens payment.
            if (mOrder.getState() == 1) {
                if (!iscall) {
                    new AlertDialog.Builder(OrderDetailActivity.this)
                            .setTitle("提示")
                            .setMessage("在与司机沟通时需沟通保证金等相关事宜")
                            .setPositiveButton("拨号", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    call();
                                    // call() has already set iscall, so the next press on this
                                    // button goes to the payment dialog.
                                    mOkBtn.setText("已电话沟通，确认接单");
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    new AlertDialog.Builder(OrderDetailActivity.this)
                            .setTitle("提示")
                            .setMessage("确认接单将支付保证金，由平台代为管理 订单结束后保证金将原途经返回")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Payment runs in PayActivity; the new state shows through the
                                    // pay-result reload or the reload in onRestart.
                                    pay();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            } else if (mOrder.getState() == 7) {
                // State 7 confirms receipt by posting state 8; on success orderOption opens the
                // result screen.
                new AlertDialog.Builder(OrderDetailActivity.this)
                        .setTitle("确认收货")
                        .setMessage("保证金将在48小时内退还")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                orderOption(8, "确认收货");
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        } else if (v == callBtn) {
            call();
            mOkBtn.setText("已电话沟通，确认接单");
        } else if (v == mInappropriateBtn) {
            if (mOrder.getState() == 1) {
                new AlertDialog.Builder(OrderDetailActivity.this)
                        .setTitle("提示")
                        .setMessage("确认标记为不合适？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                orderOption(2, "不合适");
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }
    }

    private void call() {
        // Opens the dialer with the driver's number instead of placing the call, then flags the
        // type-1 memo row as called, creating it with no memo text if missing.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mOrder.getMobile()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        QueryBuilder<Remark> builder = TruckApplication.getmDaoSession()
                .getRemarkDao().queryBuilder();
        builder.where(RemarkDao.Properties.Order_id.eq(order_id))
                .where(RemarkDao.Properties.Type.eq(1)).build();
        Remark remark = builder.build().unique();
        if (remark != null) {
            remark.setIsCall(1);
            TruckApplication.getmDaoSession()
                    .getRemarkDao().update(remark);
        } else {
            remark = new Remark();
            remark.setOrder_id(mOrder.getId());
            remark.setType(1);
            remark.setIsCall(1);
            TruckApplication.getmDaoSession()
                    .getRemarkDao().insert(remark);
        }
        // Set in memory too, so the state-1 flow moves on without waiting for the next reload.
        iscall = true;
    }

    private void pay() {
        // Hands the current order to the payment screen as a parcel.
        Intent intent = new Intent();
        intent.setClass(OrderDetailActivity.this, PayActivity.class);
        intent.putExtra("order", mOrder);
        startActivity(intent);
    }

    /**
     * Posts the new state code and a reason text for this order and shows the progress bar. On
     * code 0 it posts a TaskEvent; state 2 then closes the screen and other states reload, whose
     * callback dismisses the bar; an error code or request failure dismisses it here.
     */
    private void orderOption(final int state, String why) {
        bar.show();
        HttpParams params = new HttpParams();
        params.put("order_id", mOrder.getId());
        params.put("state", state);
        params.put("why", why);
        BaseNet.POST("/api/v1/user/change/order/state", BaseResponse.class, params, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse rep) {
                if (rep.code == 0) {
                    EventBus.getDefault().post(new TaskEvent());
                    if (state == 2) {
                        finish();
                    } else {
                        getOrderInfo();
                        if (state == 4) {
                            // The reload above is asynchronous, so mOrder still holds the state
                            // before cancelling: the success dialog shows only when that state was
                            // below 6.
                            if(mOrder.getState()< 6) {
                                TAlertDialog dialog = new TAlertDialog(activity);
                                dialog.setText("取消订单成功");
                                dialog.setImage(R.mipmap.cancel_success_icon);
                                dialog.setOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        } else if (state == 8 ) {
                            // The result screen gets the order id, the fixed value 2 and the
                            // driver's number.
                            Intent intent = new Intent();
                            intent.setClass(activity, OrderStateResultActivity.class);
                            intent.putExtra("order_id", order_id);
                            intent.putExtra("state", 2);
                            intent.putExtra("mobile", mOrder.getMobile());
                            startActivity(intent);
                        }
                    }
                } else {
                    bar.dismiss();
                    Toasty.error(activity, rep.code + " - " + rep.msg).show();
                }
            }

            @Override
            public void onError(Error error) {
                bar.dismiss();
                super.onError(error);
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reuses the normal reload, whose callback ends the refresh animation.
        getOrderInfo();
    }

    /**
     * Fetches the order by order_id; on code 0 it replaces mOrder, resyncs order_id from it and
     * redraws. Success and failure both dismiss the progress bar and end the refresh, so the same
     * call serves orderOption, pull-to-refresh and the lifecycle reloads.
     */
    private void getOrderInfo() {
        HttpParams params = new HttpParams();
        BaseNet.GET("/api/v1/user/order/info/" + order_id, OrderInfoRep.class, params, new DataCallBack<OrderInfoRep>() {
            @Override
            public void onSuccess(OrderInfoRep rep) {
                bar.dismiss();
                refreshLayout.finishRefresh();
                if (rep.code == 0) {
                    // order_id is taken back from the server copy, so later lookups and posts use
                    // the id the server returned.
                    mOrder = rep.getData().getItem();
                    order_id = mOrder.getId();
                    update();
                } else {
                    // An error code leaves the old mOrder and views unchanged and shows the code
                    // and message.
                    Toasty.error(activity, rep.code + " - " + rep.msg).show();
                }
            }

            @Override
            public void onError(Error error) {
                bar.dismiss();
                refreshLayout.finishRefresh();
                super.onError(error);
            }
        });
    }

    /**
     * WeChat's success (0) reloads the order, so the state that follows payment is shown.
     */
    @Subscribe
    public void onPayResult(PayResultEvent event) {
        if (event.getErrCode() == 0) {
            getOrderInfo();
        }
    }

    @Subscribe
    public void onOrderOPtion(OrderStateEvent event) {
        if (event.getState() == 8) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getOrderInfo();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the activity is torn down.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
