/*
 * Renders one list of car-parameter options as fixed-size text cells and applies the selection
 * rules when a cell is tapped. The list comes from CarParamDialog and is held by reference, not
 * copied, so taps change the same Item objects the dialog later posts, and a list the dialog
 * refills in place shows here after a notify call. Position 0 is treated as the "no limit" entry.
 * Choosing it clears every other choice, and choosing any other item clears it. Type 0 allows one
 * choice, any other type up to three, and a tap cannot leave zero items selected.
 */
package com.torvera.truck.mobile.biz.task;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.study.xuan.library.widget.EasyTextView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class CarParamAdapter extends RecyclerView.Adapter<CarParamHolder> {
    private CarParamDialog dialog;
    private ArrayList<CarParamDialog.Item> mList;

    /**
     * type sets the selection limit: 0 means a single choice, and any other value allows up to
     * three.
     */
    public CarParamAdapter(int type, CarParamDialog dialog, ArrayList mList) {
        this.dialog = dialog;
        this.mList = mList;
        this.type = type;
    }

    int type;


    @NonNull
    @Override
    public CarParamHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The cell is built in code rather than inflated. The tag set below lets CarParamHolder
        // find it, and because findViewWithTag also matches the view itself, the holder gets this
        // same view.
        EasyTextView view = new EasyTextView(dialog.getContext());
        view.setGravity(Gravity.CENTER);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(dialog.getResources().getDimensionPixelSize(R.dimen.car_param_item_w),
                dialog.getResources().getDimensionPixelSize(R.dimen.car_param_item_h));
        // The margin is in pixels: 24 below each cell spaces the grid rows.
        layoutParams.setMargins(0, 0, 0, 24);
        view.setLayoutParams(layoutParams);
        view.setTag("car_param_item_textview");


        return new CarParamHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CarParamHolder carParamHolder, int position) {
        // The click handler captures position and item at bind time. This holds because every selection
        // change calls notify, which rebinds the cells.
        CarParamDialog.Item item = mList.get(position);
        carParamHolder.textView.setText(item.getName());

        carParamHolder.textView.setBackgroundColor(Color.parseColor(item.isSelected() ? "#ffe8f0fa" : "#fff6f6f6"));
        carParamHolder.textView.setTextColor(
                item.isSelected() ?
                        dialog.getResources().getColor(R.color.colorPrimaryDark)
                        : Color.parseColor("#777777"));

        carParamHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deselecting is refused when this is the only selected item. For example, with
                // only "no limit" selected, tapping it does nothing.
                if (item.isSelected()) {
                    //当前任务,已选中
                    int num = 0;
                    //已选中的item总数
                    for (CarParamDialog.Item item : mList) {
                        if (item.isSelected()) {
                            num++;
                        }
                    }
                    if (num == 1) {
                        //已选中的item不可小于1
                        return;
                    }
                    item.setSelected(false);
                    carParamHolder.textView.setBackgroundColor(Color.parseColor("#fff6f6f6"));
                    carParamHolder.textView.setTextColor(Color.parseColor("#777777"));
                } else {
                    //当前任务,可选择
                    if (position == 0) {
                        //选择"无限制"
                        //清空全部,选中"无限制"的item
                        for (CarParamDialog.Item item : mList) {
                            item.setSelected(false);
                        }
                        item.setSelected(true);

                        carParamHolder.textView.setBackgroundColor(Color.parseColor("#ffe8f0fa"));
                        carParamHolder.textView.setTextColor(dialog.getResources().getColor(R.color.colorPrimaryDark));
                        notifyDataSetChanged();
                        return;
                    } else {
                        //选择车型及车长item,
                        //若"无限制"已选中,清空它
                        if (mList.get(0).isSelected()) {
                            mList.get(0).setSelected(false);
                            notifyItemChanged(0);
                        }
                        int num = 0;
                        //已选中的item总数
                        for (CarParamDialog.Item item : mList) {
                            if (item.isSelected()) {
                                num++;
                            }
                        }

                        // With type 0 and one other item already selected, num is 1, so everything
                        // is cleared and the tapped item becomes the single choice. Under any
                        // other type with three already selected, the tap only shows the warning
                        // and nothing changes.
                        if (type == 0) {
                            //最多选择1项
                            if (num >= 1) {
                                //清空上一个选中的item
                                for (CarParamDialog.Item item : mList) {
                                    item.setSelected(false);
                                }
                                notifyDataSetChanged();
                            }
                        } else {
                            if (num >= 3) {
                                //最多可选3项,直接return
                                Toasty.warning(dialog.getContext(), "最多选择3项").show();
                                return;
                            }
                        }

                        item.setSelected(true);

                        carParamHolder.textView.setBackgroundColor(Color.parseColor("#ffe8f0fa"));
                        carParamHolder.textView.setTextColor(dialog.getResources().getColor(R.color.colorPrimaryDark));
                    }

                }
                // The early returns above skip this rebind only where nothing changed or where
                // notifyDataSetChanged already rebound every cell.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
