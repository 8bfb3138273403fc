/*
 * Binds a message list to a RecyclerView: each row is a MsgHolder filled from the Msg at its
 * position, and tapping a row opens MsgDetailActivity with that Msg. The list is held by
 * reference, so the owner changes it in place and calls notifyDataSetChanged to refresh the rows.
 */
package com.torvera.truck.mobile.biz.my;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.Msg;
import com.torvera.truck.mobile.ui.BaseActivity;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgHolder> {

    /**
     * Same list object the owning activity fills after each fetch; the adapter never copies it.
     */
    List<Msg> msgList;
    BaseActivity activity;

    public MsgAdapter(List<Msg> msgList, BaseActivity activity) {
        this.msgList = msgList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MsgHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.msg_item_layout, viewGroup, false);
        return new MsgHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MsgHolder msgHolder, int position) {
        Msg msg = msgList.get(position);
        msgHolder.update(msg);
        // The listener captures this row's Msg, and the extra key "msg" must match the key
        // MsgDetailActivity reads back.
        msgHolder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(activity, MsgDetailActivity.class);
            intent.putExtra("msg", msg);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }
}
