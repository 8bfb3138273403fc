/*
 * Feeds a RecyclerView with one row per Order. Each row is inflated from the order row layout, and
 * OrderViewHolder.update fills it with its order and the hosting activity, which the row's click
 * handlers use to start screens.
 */
package com.torvera.truck.mobile.biz.order;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Order;
import com.torvera.truck.mobile.ui.BaseActivity;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder>{
    BaseActivity activity;
    /**
     * The list is kept by reference, so a caller that changes it must notify the adapter
     * afterwards.
     */
    List<Order> orderList;

    public OrderAdapter(BaseActivity activity, List<Order> list){
        this.activity = activity;
        this.orderList = list;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.order_item_layout,parent,false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        holder.update(orderList.get(position),activity);
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }
}
