/*
 * Holds one grid cell's preview image and delete button, looked up once when the cell is created
 * so that binding can reuse them.
 */
package com.torvera.truck.mobile.biz.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.torvera.truck.mobile.R;

public class PublishItemHolder extends RecyclerView.ViewHolder {
    public ImageView mItemImg;
    public ImageView mDelImg;
    public PublishItemHolder(View itemView) {
        super(itemView);
        mItemImg=itemView.findViewById(R.id.item_img);
        mDelImg=itemView.findViewById(R.id.del_img);
    }
}
