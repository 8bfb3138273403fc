package com.torvera.truck.mobile.biz.task;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Task;

/**
 * One task row: the route, the truck limits, the pick-up time, the price and weight, and for a
 * driver the shipper's name.
 */
public class TaskItemViewHolder extends RecyclerView.ViewHolder {
    private TextView addrTv;
    private TextView carInfoTv;
    private TextView timeTv;
    private TextView nameTv;
    private TextView priceTv;

    public TaskItemViewHolder(@NonNull View itemView) {
        super(itemView);
        addrTv = itemView.findViewById(R.id.addr_tv);
        carInfoTv = itemView.findViewById(R.id.car_info_tv);
        timeTv = itemView.findViewById(R.id.time_tv);
        nameTv = itemView.findViewById(R.id.name_tv);
        priceTv = itemView.findViewById(R.id.price_tv);
    }

    /**
     * type is the stored user type: a shipper (1) sees his own tasks, so the name is left out.
     */
    public void update(Task task, int type) {
        // Both addresses must be non-null here; a task missing either one throws instead of
        // showing a row.
        addrTv.setText(task.getFaddr().getAddr() + " → " + task.getTaddr().getAddr());
        carInfoTv.setText(task.getLimit_use() + " " + task.getLimit_length() + " " + task.getLimit_type());
        timeTv.setText(task.getPick_time() + " 接货");
        // Price in hundredths of a yuan per ton, weight in kg.
        priceTv.setText(task.getPrice() / 100 + "元/吨  " + task.getWeight() / 1000 + "吨");
        nameTv.setText(task.getName());
        // Visibility is set on every call, not only when hiding, because a recycled row would
        // otherwise keep the state it had for its last task. Any type other than 1 shows the name.
        nameTv.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
    }
}
