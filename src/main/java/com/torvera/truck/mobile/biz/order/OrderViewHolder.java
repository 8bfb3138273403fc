/*
 * Binds one Order into a list row: a round-cropped avatar, a colored status badge chosen by state,
 * the name, the remarks and the vehicle type, plus two click handlers. A row click opens an order
 * detail screen picked by the saved "type" setting. The call text opens the dialer and then
 * records in the local Remark table that this order was called. Views are looked up once in the
 * constructor, and every update() call rewrites them because rows are recycled.
 */
package com.torvera.truck.mobile.biz.order;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.bean.Remark;
import com.torvera.truck.mobile.greendao.RemarkDao;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;
import com.study.xuan.library.widget.EasyTextView;

import org.greenrobot.greendao.query.QueryBuilder;

public class OrderViewHolder extends RecyclerView.ViewHolder {
    private ImageView mAvatarImg;
    private TextView mNameTv;
    private EasyTextView mStatusTv;
    private TextView mCarTypeWeightTv;
    private TextView mCallTv;
    private LinearLayout mGotoDetailLayout;
    private TextView descTv;

    public OrderViewHolder(@NonNull View itemView) {
        super(itemView);
        mAvatarImg = (ImageView) itemView.findViewById(R.id.avatar_img);
        mNameTv = (TextView) itemView.findViewById(R.id.name_tv);
        mStatusTv = (EasyTextView) itemView.findViewById(R.id.status_tv);
        mCarTypeWeightTv = (TextView) itemView.findViewById(R.id.car_type_weight_tv);
        mCallTv = (TextView) itemView.findViewById(R.id.call_tv);
        descTv = (TextView) itemView.findViewById(R.id.desc_tv);
        mGotoDetailLayout = (LinearLayout) itemView.findViewById(R.id.goto_detail_layout);

    }

    public void update(Order order,BaseActivity activity){
        // Glide loads the picture's surl with CircleCrop and ties the request to the view
        // context's lifecycle. into() also cancels any earlier load still pending on this recycled
        // view.
        Glide.with(mAvatarImg.getContext()).load(order.getPicture().getSurl())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mAvatarImg);

        String status = "";
        // This is reset on every bind because a recycled row may last have shown a canceled order,
        // which hides the call text.
        mCallTv.setVisibility(View.VISIBLE);
        // Each state from 1 to 8 sets a badge color and label, and state 4 also hides the call
        // text. For example, state 6 gives a #1681FC badge labeled "departed". Any other state
        // leaves the label empty.
        if (order.getState()==1){
            mStatusTv.setSolid(Color.parseColor("#F9C649"));
            // State 1 hides the badge.
            mStatusTv.setVisibility(View.GONE);
            status = "待沟通";
        }else if (order.getState()==2){
            mStatusTv.setVisibility(View.VISIBLE);
            mStatusTv.setSolid(Color.parseColor("#F9C649"));
            status = "不匹配";
        }else if (order.getState()==3){
            mStatusTv.setVisibility(View.VISIBLE);
            mStatusTv.setSolid(Color.parseColor("#F9C649"));
            status = "待确认";
        }else if (order.getState()==4){
            mCallTv.setVisibility(View.GONE);
            mStatusTv.setVisibility(View.VISIBLE);
            mStatusTv.setSolid(Color.parseColor("#F46363"));
            status = "已取消";
        }else if (order.getState()==5){
            mStatusTv.setVisibility(View.VISIBLE);
            mStatusTv.setSolid(Color.parseColor("#7AC56A"));
            status = "待出发";
        }else if (order.getState()==6){
            mStatusTv.setVisibility(View.VISIBLE);
            mStatusTv.setSolid(Color.parseColor("#1681FC"));
            status = "已出发";
        }else if (order.getState()==7){
            mStatusTv.setVisibility(View.VISIBLE);
            mStatusTv.setSolid(Color.parseColor("#F9C649"));
            status = "已送达";
        }else if (order.getState()==8){
            mStatusTv.setVisibility(View.VISIBLE);
            mStatusTv.setSolid(Color.parseColor("#D7D7D7"));
            status = "已完成";
        }
        mStatusTv.setRadius(4);
        mStatusTv.setText(status);

        descTv.setText(order.getRemarks());
        mNameTv.setText(order.getName());

        mCarTypeWeightTv.setText(order.getDriving_type());

        // setOnClickListener replaces the previous listener, so a recycled row never keeps the old
        // order's handler.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A shipper's order opens his detail screen, a driver's his own (MyOrderActivity).
                intent.setClass(activity, SPUtil.getInt("type") == 1 ? OrderDetailActivity.class : DOrderDetailActivity.class);
                // The whole Order is passed as an extra, so it must be Serializable or Parcelable.
                // Type 1 opens OrderDetailActivity and any other type opens DOrderDetailActivity.
                intent.putExtra("order",order);
                activity.startActivity(intent);
            }
        });

        mCallTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ order.getMobile()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                // remember that this order has been called
                QueryBuilder<Remark> qb = TruckApplication.getmDaoSession().getRemarkDao().queryBuilder();
                qb.where(RemarkDao.Properties.Order_id.eq(order.getId())).where(RemarkDao.Properties.Type.eq(1)).build();
                // unique() returns null when no row matches and, in greenDAO, throws if more than
                // one does, so at most one type-1 Remark per order is expected.
                Remark remark = qb.build().unique();
                // An existing Remark is updated in place. Otherwise a new one is inserted with the
                // same order id and type, so later queries find it.
                if (remark!=null){
                    remark.setIsCall(1);
                    TruckApplication.getmDaoSession().getRemarkDao().update(remark);
                }else {
                    Remark newRemark = new Remark();
                    newRemark.setOrder_id(order.getId());
                    newRemark.setType(1);
                    newRemark.setIsCall(1);
                    TruckApplication.getmDaoSession().getRemarkDao().insert(newRemark);
                }
            }
        });
    }
}
