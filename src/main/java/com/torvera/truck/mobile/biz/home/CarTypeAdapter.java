/*
 * Lists CarType entries for one level of a car type picker and marks one as chosen. A tap clears
 * the selected flag on every entry in this list and, recursively, on all their subs, then marks
 * the tapped one and reports it with the adapter's level through OnCarTypeSelect. Bind colors each
 * row by its selected flag and the level. Selected rows use the accent text color on the #F8F9FB
 * fill; unselected level-1 rows get a white fill, while level-2 rows keep #F8F9FB either way.
 */
package com.torvera.truck.mobile.biz.home;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.CarType;

import java.util.List;

public class CarTypeAdapter extends RecyclerView.Adapter<CarTypeItemHolder> {

    private Context context;
    private List<CarType> mList;
    OnCarTypeSelect onCarTypeSelect;
    int level;

    public interface OnCarTypeSelect {
        void onSelect(int level, CarType carType);
    }

    public CarTypeAdapter(List<CarType> mList, Context context, int level, OnCarTypeSelect onCarTypeSelect) {
        this.mList = mList;
        this.context = context;
        this.level = level;
        this.onCarTypeSelect = onCarTypeSelect;
    }

    @NonNull
    @Override
    public CarTypeItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.car_type_item_layout, viewGroup, false);
        return new CarTypeItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CarTypeItemHolder carTypeItemHolder, int i) {
        final CarType carType = mList.get(i);
        carTypeItemHolder.textView.setText(carType.getName());
        // notifyDataSetChanged only schedules the rebind, which then sees the new flag set just
        // after it; the direct color change covers the tapped row until that rebind runs.
        carTypeItemHolder.itemView.setOnClickListener((view) -> {
            for (CarType type : mList) {
                clearSelect(type);
            }
            notifyDataSetChanged();
            carType.setSelected(true);
            carTypeItemHolder.textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            // The level is passed along so one listener can tell which adapter's list the choice
            // came from.
            onCarTypeSelect.onSelect(level, carType);
        });

        if (carType.isSelected()) {
            carTypeItemHolder.textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            // Levels other than 1 and 2 leave the background as it was, so a recycled row keeps
            // its earlier fill.
            if (level == 1) {
                carTypeItemHolder.textView.setBackgroundColor(Color.parseColor("#F8F9FB"));
            } else if (level == 2) {
                carTypeItemHolder.textView.setBackgroundColor(Color.parseColor("#F8F9FB"));
            }
        } else {
            carTypeItemHolder.textView.setTextColor(Color.parseColor("#666666"));
            if (level == 1) {
                carTypeItemHolder.textView.setBackgroundColor(Color.WHITE);
            } else if (level == 2) {
                carTypeItemHolder.textView.setBackgroundColor(Color.parseColor("#F8F9FB"));
            }
        }

    }

    /**
     * Resets a type and every descendant depth-first, so a new pick at this level also clears
     * picks made deeper under the old one; getSubs must not be null, and an empty list ends the
     * recursion.
     */
    private void clearSelect(CarType carType) {
        carType.setSelected(false);
        if (carType.getSubs().size() > 0) {
            for (CarType type : carType.getSubs()) {
                clearSelect(type);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
