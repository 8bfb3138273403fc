/*
 * Shows car-source cards and changes their controls by the hosting screen. Tapping any card opens
 * CarSourceDetailAct with its CarSource in the intent. Inside MyCarSourceListAct the call button
 * is hidden and the owner gets a delete button behind a confirm dialog plus a switch that posts
 * the new closed state; elsewhere the closed flag picks which of two option views shows. Both
 * server calls change mList or its CarSource objects only when the reply code is 0, and then
 * notify by the item's current index.
 */
package com.torvera.truck.mobile.biz.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.CarSource;
import com.torvera.truck.mobile.biz.car.CarSourceDetailAct;
import com.torvera.truck.mobile.biz.my.MyCarSourceListAct;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.Error;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.LoginInfoRep;
import com.lzy.okgo.model.HttpParams;

import java.util.List;

public class CarSourceAdapter extends RecyclerView.Adapter<CarSourceItemHolder> {


    Context context;
    List<CarSource> mList;

    public CarSourceAdapter(Context context, List<CarSource> mList) {
        this.context = context;
        this.mList = mList;
    }

    @NonNull
    @Override
    public CarSourceItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.car_source_item_laytou, viewGroup, false);
        return new CarSourceItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CarSourceItemHolder holder, int position) {
        final CarSource carSource = mList.get(position);
        holder.update(carSource, context);

        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("car", carSource);
            intent.setClass(context, CarSourceDetailAct.class);
            context.startActivity(intent);
        });
        if (context instanceof MyCarSourceListAct) {//在我的列表中 状态切换需要可以切换
            holder.mCallBtn.setVisibility(View.GONE);
            holder.optionLayout.setVisibility(View.VISIBLE);
            holder.delTv.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("是否删除该车源？");
                builder.setNegativeButton("取消", (dialogInterface, i) -> dialogInterface.dismiss());
                builder.setPositiveButton("确定", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    del(carSource, position);
                });
                builder.create().show();
            });

            // The switch shows "checked" for an open source; the text line below states the same
            // closed flag in words.
            holder.aSwitch.setChecked(!carSource.isClosed());
            holder.switchTv.setText(carSource.isClosed() ? "当前忙碌中，暂不接受联系" : "当前空闲中，接受联系");
            Log.i("car_source_item", position + ",isClose:" + carSource.isClosed() + ","+holder.switchTv.getText());
            // A recycled holder still carries the previous row's listener while setChecked above
            // runs, and updateState's rollback also calls setChecked; the isPressed check makes
            // these programmatic changes post nothing, so only a user's touch sends an update.
            holder.aSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
                if(holder.aSwitch.isPressed()){
                    updateState(carSource, position,holder);
                }
            });

            holder.optionView1.setVisibility(View.VISIBLE);
            holder.optionView2.setVisibility(View.GONE);
        } else {
            holder.mCallBtn.setVisibility(View.VISIBLE);
            holder.optionLayout.setVisibility(View.GONE);
            // Outside the owner's list the closed flag picks the option view: closed shows
            // optionView2 and hides optionView1, open does the reverse.
            if(carSource.isClosed()){
                holder.optionView2.setVisibility(View.VISIBLE);
                holder.optionView1.setVisibility(View.GONE);
            }else{
                holder.optionView1.setVisibility(View.VISIBLE);
                holder.optionView2.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Posts the id, as a string, to the delete endpoint; the card leaves the list only when the
     * reply code is 0, and nothing local changes on any other code or on an error.
     */
    private void del(final CarSource carSource, final int position) {
        HttpParams params = new HttpParams();
        params.put("id", "" + carSource.getId());
        BaseNet.POST("/api/v2/user/delete/carsrc", LoginInfoRep.class, params, new DataCallBack<LoginInfoRep>() {
            @Override
            public void onSuccess(LoginInfoRep loginInfoRep) {
                if (loginInfoRep.code == 0) {
                    // the bound position may be stale after earlier removals
                    int index = mList.indexOf(carSource);
                    if (index >= 0) {
                        mList.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            }

            @Override
            public void onError(Error error) {
                super.onError(error);
            }
        });
    }


    /**
     * Disables the switch while the request runs, so a second toggle can't be sent before the
     * first returns. The closed parameter is the negation of the current flag, e.g. an open source
     * (closed false) posts closed=true, and on code 0 the local flag flips the same way before the
     * row is rebound.
     */
    private void updateState(final CarSource carSource, final int position, final CarSourceItemHolder itemHolder) {
        itemHolder.aSwitch.setEnabled(false);
        HttpParams params = new HttpParams();
        params.put("id", "" + carSource.getId());
        params.put("closed", !carSource.isClosed());
        BaseNet.POST("/api/v2/user/close/carsrc", LoginInfoRep.class, params, new DataCallBack<LoginInfoRep>() {
            @Override
            public void onSuccess(LoginInfoRep loginInfoRep) {
                // The switch is enabled again on both reply paths here and in onError.
                itemHolder.aSwitch.setEnabled(true);
                if (loginInfoRep.code == 0) {
                    carSource.setClosed(!carSource.isClosed());
                    // the bound position may be stale after earlier removals
                    int index = mList.indexOf(carSource);
                    if (index >= 0) {
                        notifyItemChanged(index);
                    }
                } else {
                    // A refused change turns the switch back to the stored state.
                    itemHolder.aSwitch.setChecked(!carSource.isClosed());
                }
            }

            @Override
            public void onError(Error error) {
                // A failed request leaves the flag unchanged, so the switch is set back to match
                // it.
                itemHolder.aSwitch.setEnabled(true);
                itemHolder.aSwitch.setChecked(!carSource.isClosed());
                super.onError(error);
            }
        });
    }
}
