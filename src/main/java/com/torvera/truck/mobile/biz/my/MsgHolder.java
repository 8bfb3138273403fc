/*
 * Holds the views of one message row and copies a Msg's title, body and time into them, choosing
 * the read or unread icon from the message's read flag.
 */
package com.torvera.truck.mobile.biz.my;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Msg;

public class MsgHolder extends RecyclerView.ViewHolder {

    private TextView mTitleTv, mDescTv, mTimeTv;
    private ImageView mMsgItemImg;

    public MsgHolder(@NonNull View itemView) {
        super(itemView);
        mMsgItemImg = itemView.findViewById(R.id.msg_item_img);
        mTitleTv = itemView.findViewById(R.id.title_tv);
        mDescTv = itemView.findViewById(R.id.desc_tv);
        mTimeTv = itemView.findViewById(R.id.time_tv);
    }

    /**
     * Sets every view on each call, so a recycled holder never keeps text or an icon from a
     * previous message.
     */
    public void update(Msg msg) {
        mMsgItemImg.setImageResource(msg.isReaded() ? R.mipmap.msg_item_read_icon : R.mipmap.msg_item_unread_icon);
        mTitleTv.setText(msg.getTitle());
        mDescTv.setText(msg.getBody());
        mTimeTv.setText(msg.getTime());
    }
}
