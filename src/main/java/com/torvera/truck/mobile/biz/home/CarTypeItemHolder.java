/*
 * Keeps the name_tv text view of a car type row so CarTypeAdapter can set its text and colors on
 * each bind without looking it up again.
 */
package com.torvera.truck.mobile.biz.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvera.truck.mobile.R;

public class CarTypeItemHolder extends RecyclerView.ViewHolder {


    public TextView textView;

    public CarTypeItemHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.name_tv);
    }
}
