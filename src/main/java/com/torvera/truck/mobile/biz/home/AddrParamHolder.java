/*
 * Holds a cell's EasyTextView, found by the tag AddrParamAdapter sets; findViewWithTag also
 * matches the item view itself, which here is that text view.
 */
package com.torvera.truck.mobile.biz.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.study.xuan.library.widget.EasyTextView;

public class AddrParamHolder extends RecyclerView.ViewHolder {
    public EasyTextView textView;


    public AddrParamHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewWithTag("addr_param_item_textview");
    }
}
