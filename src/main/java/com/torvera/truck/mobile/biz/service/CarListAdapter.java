/*
 * Binds the car list of CartListActivity into rows and wires each row's two actions back to that
 * activity. The adapter holds the same list object that the activity fills and trims, so it sees
 * each change once the activity calls a notify method. Tapping the delete icon asks for
 * confirmation before handing the car to the activity's delete; tapping the row itself returns
 * that car as the screen's result and closes it.
 */
package com.torvera.truck.mobile.biz.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.CarInfo;

import java.util.List;

public class CarListAdapter extends RecyclerView.Adapter<CarListItemHolder> {
    List<CarInfo> carInfoList;
    CartListActivity activity;

    public CarListAdapter(List<CarInfo> list, CartListActivity activity) {
        this.carInfoList = list;
        this.activity = activity;
    }

    @Override
    @NonNull
    public CarListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(activity).inflate(R.layout.car_list_item_layout, parent, false);
        return new CarListItemHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull CarListItemHolder holder, int position) {
        final CarInfo carInfo = carInfoList.get(position);
        holder.update(carInfo);
        holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否删除车辆信息？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The bound position is passed along, but delete finds the car again by
                        // object, so positions that shifted since binding do not remove the wrong
                        // row.
                        activity.delete(carInfo, position);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                    }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller reads the chosen car back from the "info" extra.
                intent.putExtra("info", carInfo);
                activity.setResult(CartListActivity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return carInfoList.size();
    }
}
