/*
 * Holds the views of one car row, looked up once when the row is created, and shows the car's
 * number; the delete icon is public so the adapter can attach its listener.
 */
package com.torvera.truck.mobile.biz.service;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.CarInfo;

public class CarListItemHolder extends RecyclerView.ViewHolder {
    private ImageView mImageView;
    private TextView mTextview;
    public ImageView mDeleteImg;

    public CarListItemHolder(@NonNull View v) {
        super(v);
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        mTextview = (TextView)v.findViewById(R.id.textview);
        mDeleteImg = (ImageView) v.findViewById(R.id.delete_img);

    }

    /**
     * Only the text changes between bindings.
     */
    public void update(CarInfo carInfo) {
        mTextview.setText(carInfo.getNumber());
    }
}
