/*
 * Shows one freight order to the driver and moves it through its states. The screen is built only
 * from the order returned by the order-info GET, which runs on create, on new intent, on restart,
 * on pull-to-refresh and after every state change. Each state change is a POST whose reply
 * triggers a fresh GET and redraw. The activity keeps two pieces of shared state, order and
 * order_id, which every handler reads. It also stores a local memo for the order in a greenDAO
 * Remark row of type 2. Navigation broadcasts open a start/end picker that launches
 * SetTrunkParamsActivity with the order's coordinates.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyachi.stepview.VerticalStepView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.Location;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.bean.OrderLog;
import com.torvera.truck.mobile.bean.Remark;
import com.torvera.truck.mobile.biz.service.SetTrunkParamsActivity;
import com.torvera.truck.mobile.greendao.RemarkDao;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.BaseResponse;
import com.torvera.truck.mobile.net.response.DOrderInfoRep;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.event.OrderStateEvent;
import com.torvera.truck.mobile.widget.NaviDialog;
import com.torvera.truck.mobile.widget.TAlertDialog;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import es.dmoral.toasty.Toasty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * A single onClick serves both cancelBtn and orderOptionBtn and tells them apart by identity.
 * onRefresh is called by the SmartRefreshLayout pull gesture.
 */
public class DOrderDetailActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {


    private TextView amountTv;
    private ImageView mAvatarImg;
    private TextView mNameTv;
    private FrameLayout mSourceAddressLayout;
    private TextView mSourceAddressTv;
    private FrameLayout mDistAddressLayout;
    private TextView mDistAddressTv;
    private FrameLayout mTaskWeightLayout;
    private TextView mTaskWeightEt;
    private FrameLayout mTaskPriceLayout;
    private TextView mTaskPriceEt;
    private TextView mTaskDescTv;
    private Button orderOptionBtn;
    private TextView remarkEt;
    private View amountView;
    private Button cancelBtn;
    private VerticalStepView stepView;
    private TextView callEnployerTv;
    private SmartRefreshLayout refreshLayout;
    private TextView orderIdTv;
    private TextView  taskCarInfoTv,taskTimeTv;
    private View cancelLayout,orderProgressLayout,orderOptionLayout;
    /**
     * Comes from the "order" parcelable extra and is replaced whole by each successful fetch.
     * update, the click handlers, the memo dialog and the receiver all read it.
     */
    private Order order;
    boolean isCalled = false;
    /**
     * Taken from the extra order's id when present, otherwise from the "order_id" long extra,
     * which defaults to 0. Each fetch resets it to the returned order's id.
     */
    long order_id;
    int cancel_select = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before assignViews, because findViewById searches the layout inflated here.
        setContentView(R.layout.activity_dorder_detail);
        setBlueModle();
        setTitle("订单详情");
        assignViews();

        // Both actions go to the same receiver branch. The receiver stays registered for the
        // activity's lifetime and is removed in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("to_start_navi_view");
        intentFilter.addAction("end_start_navi_view");
        registerReceiver(receiver,intentFilter);

        // The parcelable order only supplies the id and serves the handlers until the first fetch.
        // The views are filled only by update, after a fetch succeeds.
        order = getIntent().getParcelableExtra("order");
        if(order == null){
            order_id = getIntent().getLongExtra("order_id",0);
        }else{
            order_id = order.getId();
        }

        // getOrderInfo dismisses this progress bar in both its success and error callbacks.
        bar.show();
        getOrderInfo(order_id);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refetches with the stored id. The extras of the new intent are not read.
        getOrderInfo(order_id);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from another activity, such as the dialer, the result
        // screen or the navigation screen, so state changes made meanwhile are redrawn.
        getOrderInfo(order_id);
    }

    private void assignViews() {
        taskCarInfoTv =  findViewById(R.id.task_car_info_et);
        taskTimeTv =  findViewById(R.id.task_time_et);
        callEnployerTv = findViewById(R.id.call_enployer_tv);
        orderIdTv =  findViewById(R.id.order_id_tv);
        remarkEt = findViewById(R.id.remark_et);
        amountView = findViewById(R.id.amount_layout);
        refreshLayout = findViewById(R.id.refresh_layout);
        stepView = findViewById(R.id.step_view0);
        amountTv = findViewById(R.id.amount_tv);
        orderOptionLayout = findViewById(R.id.order_option_layout);
        cancelLayout = findViewById(R.id.order_cancel_layout);
        orderProgressLayout = findViewById(R.id.order_progress_layout);

        mAvatarImg = findViewById(R.id.avatar_img);
        mNameTv = findViewById(R.id.name_tv);
        mSourceAddressLayout = findViewById(R.id.source_address_layout);
        mSourceAddressTv = findViewById(R.id.source_address_tv);
        mDistAddressLayout = findViewById(R.id.dist_address_layout);
        mDistAddressTv = findViewById(R.id.dist_address_tv);
        mTaskWeightLayout = findViewById(R.id.task_weight_layout);
        mTaskWeightEt = findViewById(R.id.task_weight_et);
        mTaskPriceLayout = findViewById(R.id.task_price_layout);
        mTaskPriceEt = findViewById(R.id.task_price_et);
        mTaskDescTv = findViewById(R.id.task_desc_tv);
        orderOptionBtn = findViewById(R.id.order_option_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        orderOptionBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh is used, so load-more is turned off and onRefresh is the only
        // callback.
        refreshLayout.setEnableLoadMore(false);

        findViewById(R.id.remark_et_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Memo rows are keyed by order id plus type 2. unique() yields null when no row
                // matches, so the first save inserts a row and later saves update it.
                QueryBuilder<Remark> builder =  TruckApplication.getmDaoSession().getRemarkDao().queryBuilder();
                builder.where(RemarkDao.Properties.Order_id.eq(order_id))
                        .where(RemarkDao.Properties.Type.eq(2))
                        .build();
                final Remark remark =  builder.build().unique();
                String defaultContent = remark != null?remark.getRemark():"";
                // A null or empty stored memo becomes "", so setSelection below always gets a
                // valid length.
                defaultContent = TextUtils.isEmpty(defaultContent)?"":defaultContent;

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                final EditText editText = new EditText(activity);
                FrameLayout frameLayout = new FrameLayout(activity);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so the 30 px side inset is not scaled by screen
                // density.
                layoutParams.setMargins(30,0,30,0);
                frameLayout.addView(editText,layoutParams);
                editText.setText(defaultContent);
                // Puts the cursor after the existing text so the user can append.
                editText.setSelection(defaultContent.length());
                dialogBuilder.setTitle("请输入备忘信息")
                        .setView(frameLayout)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String content  = editText.getText().toString() ;

                                // Empty text is stored as is. The row keeps type 2 so the lookup
                                // above and the one in update find it again.
                                if(remark != null){
                                    remark.setRemark(content);
                                    TruckApplication.getmDaoSession().getRemarkDao().update(remark);
                                }else{
                                    Remark newRemark = new Remark();
                                    // Uses order.getId() while the lookup uses order_id. The two
                                    // match once a fetch has run, because getOrderInfo copies the
                                    // order's id into order_id.
                                    newRemark.setOrder_id(order.getId());
                                    newRemark.setType(2);
                                    newRemark.setRemark(content);
                                    TruckApplication.getmDaoSession().getRemarkDao().insert(newRemark);
                                }
                                // The on-screen memo changes only on confirm. Cancel leaves both
                                // the row and the text untouched.
                                remarkEt.setText(content);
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

        callEnployerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in, and the user still
                // presses call. No call permission is needed for it.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getMobile()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Called only from a successful fetch. Picture, faddr and taddr are dereferenced directly, so
     * the response must carry them.
     */
    private void update(){
        taskCarInfoTv.setText("  "+order.getLimit_use()+" . "+order.getLimit_length()+" . "+order.getLimit_type());
        taskTimeTv.setText(order.getPick_time()+" 接货");
        orderIdTv.setText("订单号: "+order_id);
        mNameTv.setText(order.getName());
        Glide.with(this).load(order.getPicture().getSurl()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAvatarImg);
        mSourceAddressTv.setText(order.getFaddr().getAddr());
        mDistAddressTv.setText(order.getTaddr().getAddr());
            // Re-reads the local memo on each redraw. When no row exists, remarkEt keeps whatever
            // text it already shows.
            QueryBuilder<Remark> builder =  TruckApplication.getmDaoSession().getRemarkDao().queryBuilder();
            builder.where(RemarkDao.Properties.Order_id.eq(order_id))
                    .where(RemarkDao.Properties.Type.eq(2))
                    .build();
            Remark remark =  builder.build().unique();
            if(remark != null){
                remarkEt.setText(remark.getRemark());
            }

        float temp = order.getPrice();
        // Price is held in hundredths and shown in units per ton with one decimal, rounded half
        // up: a price of 12345 gives 123.45, shown as 123.5. The BigDecimal starts from the float's
        // decimal text, not its binary value.
        BigDecimal bg = new BigDecimal(String.valueOf(temp/100));
        bg = bg.setScale(1, BigDecimal.ROUND_HALF_UP);

        float price = bg.floatValue();

        temp = order.getWeight();
        // Weight is divided by 1000 and rounded the same way as the price: 12345 gives 12.345,
        // shown as 12.3.
        bg = new BigDecimal(String.valueOf(temp/1000));
        bg = bg.setScale(1, BigDecimal.ROUND_HALF_UP);
        float weight = bg.floatValue();
        // Float concatenation always prints a decimal, so a whole 12 tons shows as "12.0吨".
        mTaskWeightEt.setText(weight+"吨");
        mTaskPriceEt.setText(price+"元/吨");
        mTaskDescTv.setText(order.getDesc());

        // The state chooses which panels and buttons show and the five step texts.
        updateOrderStateView(order.getState());
    }

    /**
     * Sets up the buttons, panels and five step texts for the order state. Only states 1, 3, 4, 5,
     * 6, 7 and 8 are handled; for any other state the titles stay empty and the step view marks
     * position 0. An order sent with no log list, such as a fresh one, has no step times.
     */
    private  void updateOrderStateView(int state){
        // Index handed to the step view. It rises with progress, from 0 for state 1 to 5 for state
        // 8.
        int cur = 0; //默认
        // Logs are indexed by the state they record. If two logs share a state, the later one in
        // the list wins.
        Map<Integer,OrderLog> logMap = new HashMap<>();
        if(order.getLogs() != null){
            for(OrderLog log:order.getLogs()){
                logMap.put(log.getState(),log);
            }
        }
        String title1 = "",title2 = "",title3 = "",title4 = "",title5 = "";
        // Waiting for the owner: the amount and the action button are hidden, and only cancel is
        // offered.
        if(state == 1){ //待确认
            callEnployerTv.setVisibility(View.GONE);
            amountTv.setText("¥"+order.getAmount()/100);
            amountView.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            orderOptionBtn.setVisibility(View.GONE);
            orderProgressLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);

            title1 = "等待货主确认[您可以在出发前无责取消订单]";
            title2 = "确认保证金";
            title3 = "等待出发";
            title4 = "确认货物到达";
            title5 = "货主确认收货";
            cur = 0;
        }else if(state == 3){
            callEnployerTv.setVisibility(View.GONE);
            amountTv.setText("¥"+order.getAmount()/100);
            amountView.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            orderOptionBtn.setText("确认接单");
            orderOptionBtn.setEnabled(true);
            orderOptionBtn.setVisibility(View.VISIBLE);
            orderProgressLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);

            title1 = "["+logMap.get(3).getTime()+"]货主已确认";
            title2 = "确认保证金[您可以在出发前无责取消订单]";
            title3 = "等待出发";
            title4 = "确认货物到达";
            title5 = "货主确认收货";
            cur = 1;
        }else if(state == 5){
            callEnployerTv.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.VISIBLE);
            amountTv.setText("¥"+order.getAmount()/100);
            cancelBtn.setVisibility(View.VISIBLE);
            orderOptionBtn.setText("开始出发");
            orderOptionBtn.setEnabled(true);
            orderProgressLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);

            title1 = "["+logMap.get(3).getTime()+"]货主已确认";
            title2 = "["+logMap.get(5).getTime()+"]已确认保证金 ¥"+order.getAmount()/100;
            callEnployerTv.setVisibility(View.VISIBLE);
            title3 = "等待出发 打开导航";
            title4 = "确认货物到达";
            title5 = "货主确认收货";
            cur = 2;
        }else if(state == 6){
            callEnployerTv.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.VISIBLE);
            amountTv.setText("¥"+order.getAmount()/100);
            cancelBtn.setVisibility(View.VISIBLE);
            orderOptionBtn.setText("我已送达");
            orderOptionBtn.setEnabled(true);
            orderProgressLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);

            title1 = "["+logMap.get(3).getTime()+"]货主已确认";
            title2 = "["+logMap.get(5).getTime()+"]已确认保证金";
            title3 = "["+logMap.get(6).getTime()+"]已出发 打开导航";
            title4 = "确认货物到达[您现在取消订单，则将由客服与双方核实]";
            title5 = "货主确认收货";
            cur = 3;
        }else if(state == 7){
            callEnployerTv.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.VISIBLE);
            amountTv.setText("¥"+order.getAmount()/100);
            orderOptionLayout.setVisibility(View.GONE);
            orderProgressLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);

            title1 = "["+logMap.get(3).getTime()+"]货主已确认";
            title2 = "["+logMap.get(5).getTime()+"]已确认保证金";
            title3 = "["+logMap.get(6).getTime()+"]已出发";
            title4 = "["+logMap.get(7).getTime()+"]已送达";
            title5 = "货主确认收货 (货主尚未确认，请联系货主)[您现在取消订单，则将由客服与双方核实]";
            cur = 4;
        }else if(state == 8){
            callEnployerTv.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.VISIBLE);
            amountTv.setText("¥"+order.getAmount()/100);
            orderOptionLayout.setVisibility(View.GONE);
            orderProgressLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);
            title1 = "["+logMap.get(3).getTime()+"]货主已确认";
            title2 = "["+logMap.get(5).getTime()+"]已确认保证金";
            title3 = "["+logMap.get(6).getTime()+"]已出发";
            title4 = "["+logMap.get(7).getTime()+"]已送达";
            title5 = "["+logMap.get(8).getTime()+"]货主确认收货";
            cur = 5;
        }else if(state == 4){
            callEnployerTv.setVisibility(View.GONE);
            orderOptionLayout.setVisibility(View.GONE);
            orderProgressLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            OrderLog mOrderLog = logMap.get(4);
            TextView why = cancelLayout.findViewById(R.id.order_cancel_why_tv);
            why.setText("取消原因\n"+mOrderLog.getContent());
            TextView owner = findViewById(R.id.order_cancel_owner_tv);
            if(mOrderLog.getType() == 2){//司机取消
                owner.setText("你取消了订单");
            }else if(mOrderLog.getType() == 1){
               owner.setText("货主取消了订单");
            }
        }

        // A second pass over the logs. A log with state 21 overrides whatever the state branch
        // set: it hides the step view, the amount and the action row and shows the cancel panel,
        // whatever the order state is.
        Map<Integer,OrderLog> logs = new HashMap<>();
        if(order.getLogs() != null && order.getLogs().size() > 0){
            for(OrderLog mOrderLog :order.getLogs()){
                logs.put(mOrderLog.getState(),mOrderLog);
            }

            if(logs.containsKey(21)){ //货主同意取消
                OrderLog mOrderLog = logs.get(21);
                amountView.setVisibility(View.GONE);
                orderOptionLayout.setVisibility(View.GONE);
                stepView.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
                TextView owner = cancelLayout.findViewById(R.id.order_cancel_owner_tv);
                TextView why = cancelLayout.findViewById(R.id.order_cancel_why_tv);
                why.setText("取消原因\n"+mOrderLog.getContent());
                // When isPass is true the text reads as a finished cancellation. When false it
                // says the request awaits customer service. In both cases the wording depends on
                // who asked: type 2 is the driver, type 1 the owner.
                if(mOrderLog.isPass()){ //货主是否同意取消
                    if(mOrderLog.getType() == 2){
                        owner.setText("你取消了订单");
                    }else if(mOrderLog.getType() == 1){
                        owner.setText("货主取消了订单");
                    }
                }else{
                        if(mOrderLog.getType() == 2){//司机取消
                            owner.setText("您已提交取消申请，请联系客服或等待客服核实");
                        }else if(mOrderLog.getType() == 1){ //货主取消
                            owner.setText("货主提交取消订单申请，请联系客服或等待客服核实订单取消后，您可以得到相应的补偿金");
                        }
                }
            }
        }

        // Always five texts in fixed order. For states with no branch all five stay empty.
        List<String> mTextList = new ArrayList<>();
        mTextList.add(title1);
        mTextList.add(title2);
        mTextList.add(title3);
        mTextList.add(title4);
        mTextList.add(title5);
        // Completed and uncompleted lines and texts share one color, so only the three icons show
        // how far the order has progressed.
        stepView.setStepsViewIndicatorComplectingPosition(cur)
                .reverseDraw(false)
                .setStepViewTexts(mTextList)
                .setLinePaddingProportion(0.65f)
                .setStepsViewIndicatorCompletedLineColor(Color.parseColor("#81C1FF"))
                .setStepsViewIndicatorUnCompletedLineColor(Color.parseColor("#81C1FF"))
                .setStepViewComplectedTextColor(Color.parseColor("#666666"))
                .setStepViewUnComplectedTextColor(Color.parseColor("#666666"))
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(activity, R.mipmap.order_default_complate_icon))//设置StepsViewIndicator完成图标
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(activity, R.mipmap.order_default_icon))//设置StepsViewIndicator默认图标
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(activity, R.mipmap.order_default_attention_icon));//设置StepsViewIndicator警告图标

    }

    @Override
    public void onClick(View v) {
        // The chosen reason is sent as "why" with a request for state 4.
        if(v == cancelBtn){
            // cancel_select is an index into this array and starts at 0; it is not reset, so a
            // later dialog opens with the previous choice checked.
            final String[] items={"我有别的事，去不了","货主调整了价格","其它原因"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示")
                    .setSingleChoiceItems(items, cancel_select, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel_select = which;

                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Sends the text of the picked item, not its index, as the reason.
                            orderOption(4,items[cancel_select]);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();

        }else if(v == orderOptionBtn){
            // Reads the state of the order as last fetched. Each step asks for confirmation and
            // then requests the next state: 3 to 5, 5 to 6, 6 to 7. Other states do nothing.
            int state = order.getState();
            if(state == 3){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示")
                        .setMessage("信息无误并确认接单？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                orderOption(5,"信息无误并确认接单");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();

            }else if(state == 5){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示")
                        .setMessage("确认出发？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                orderOption(6,"确认出发");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }else if(state == 6){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示")
                        .setMessage("确认送达？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                orderOption(7,"确认送达");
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
        }

    }


    /**
     * EventBus handler. It closes the screen only for an event whose state is 8 and ignores every
     * other event.
     */
    @Subscribe
    public void onOrderOPtion(OrderStateEvent event){
        if(event.getState() == 8){
            finish();
        }
    }

    /**
     *订单操作
     *
     * @param state
     * @param why
     */
    private void orderOption(final int state,String why){
        // On success the bar stays up until the refetch callback dismisses it. On an error code it
        // is dismissed below.
        bar.show();
        HttpParams params = new HttpParams();
        params.put("order_id",order.getId());
        params.put("state",state);
        params.put("why",why);
        // The server gets the order id, the target state and the reason text.
        BaseNet.POST("/api/v1/user/change/order/state", BaseResponse.class, params, new DataCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if(response.code == 0){
                    // Announces the change to other subscribers. This activity's own handler
                    // reacts only to state 8.
                    EventBus.getDefault().post(new OrderStateEvent());
                    // order still holds the state from before this request, since the refetch has
                    // not run yet. Cancelling at state 5 shows the success dialog, while at state
                    // 6 or 7 the screen just redraws.
                    if(state == 4 && order.getState()< 6){ //取消订单
                        final TAlertDialog dialog = new TAlertDialog(activity);
                        dialog.setText("取消订单成功");
                        dialog.setImage(R.mipmap.cancel_success_icon);
                        dialog.setOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }else if(state == 7){ //货物送达
                        // The result screen gets the order id, a fixed state extra of 2 and the
                        // owner's phone number.
                        Intent intent = new Intent();
                        intent.setClass(activity,OrderStateResultActivity.class);
                        intent.putExtra("order_id",order_id);
                        intent.putExtra("state",2);
                        intent.putExtra("mobile",order.getMobile());
                        startActivity(intent);
                    }

                    // Shows the call link at once, before the refetch redraws the screen.
                    if(state == 5){
                        callEnployerTv.setVisibility(View.VISIBLE);
                    }
                    // The refetch redraws the screen and dismisses the bar.
                    getOrderInfo(order.getId());
                }
                else{
                    bar.dismiss();
                    Toasty.error(activity, response.code + " - " + response.msg).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                // The bar is dismissed before the error goes on to DataCallBack's own handling.
                super.onError(error);
            }
        });
    }

    /**
     * The parameter shadows the field. The id travels in the path, and HttpParams stays empty.
     */
    private void getOrderInfo(long order_id){
        HttpParams params = new HttpParams();
        BaseNet.GET("/api/v1/user/order/info/"+order_id, DOrderInfoRep.class, params, new DataCallBack<DOrderInfoRep>() {
            @Override
            public void onSuccess(DOrderInfoRep response) {
                bar.dismiss();
                // The refresh is finished on both paths so the pull-down spinner never stays up.
                refreshLayout.finishRefresh();
                if(response.code == 0){
                    // Replaces the whole order and redraws. Handlers after this point see the
                    // server's copy.
                    order = response.getData().getItem();
                    // Qualified with the class name because the parameter shadows the field.
                    DOrderDetailActivity.this.order_id = order.getId();
                    update();
                }else{
                    Toasty.error(activity, response.code + " - " + response.msg).show();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                bar.dismiss();
                refreshLayout.finishRefresh();
                super.onError(error);
            }
        });
    }


    @Override
    protected void onDestroy() {
        if(receiver != null){
            // The receiver is unregistered before super.onDestroy, matching registerReceiver in
            // onCreate.
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // A pull-down refresh re-reads the order with the current id.
        getOrderInfo(order_id);
    }


   /**
    * A field initializer, so it exists as soon as the instance is built, before onCreate registers
    * it.
    */
   private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("to_start_navi_view".equals(intent.getAction()) || "end_start_navi_view".equals(intent.getAction())){

                // A coordinate of exactly 0 counts as having no location. For example, lat 0 with
                // lng 116 shows the message and returns without navigating.
                if(order.getLoc_lat() == 0 || order.getLoc_lng() == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("提示")
                            .setMessage("您当前没有开启定位")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();


                    return;
                }

                // NaviDialog lets the user pick between the start and the end of the trip.
                final NaviDialog dialog = new NaviDialog(activity);
                dialog.setCallBack(new NaviDialog.StartEndCallBack() {
                    @Override
                    public void callback(String action) {
                        Location location;
                        // "start" picks the pickup address faddr. Any other action picks the
                        // destination taddr.
                        if("start".equals(action)){
                          location = order.getFaddr();
                        }else{
                            location = order.getTaddr();
                        }

                        Intent intent = new Intent();
                        intent.setClass(activity, SetTrunkParamsActivity.class);
                        // Passes the same loc_lat and loc_lng checked above, together with the
                        // chosen address.
                        intent.putExtra("lat", order.getLoc_lat());
                        intent.putExtra("lng", order.getLoc_lng());
                        intent.putExtra("location",location);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        }
    };

}
