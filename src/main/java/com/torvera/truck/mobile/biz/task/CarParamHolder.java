/*
 * Holds a cell's text view, found by the tag CarParamAdapter sets. Because findViewWithTag checks
 * the view itself, textView is the item view.
 */
package com.torvera.truck.mobile.biz.task;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.study.xuan.library.widget.EasyTextView;

public class CarParamHolder extends RecyclerView.ViewHolder{
    public EasyTextView textView;
    public CarParamHolder(@NonNull View itemView) {
        super(itemView);
        textView = (EasyTextView) itemView.findViewWithTag("car_param_item_textview");
    }
}
