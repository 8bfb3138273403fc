/*
 * Presents car types from the DAO as three linked columns, where choosing in one column fills the
 * next with that item's subtypes. A choice with no subtypes, or any choice in the third column,
 * goes to the constructor's listener with its in-column position, and then the popup closes.
 */
package com.torvera.truck.mobile.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.CarType;
import com.torvera.truck.mobile.biz.home.CarTypeAdapter;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.ArrayList;
import java.util.List;

public class CustomCarTypePopup extends PartShadowPopupView {

    private CarTypeAdapter.OnCarTypeSelect onCarTypeSelect;

    public CustomCarTypePopup(@NonNull Context context, CarTypeAdapter.OnCarTypeSelect onCarTypeSelect) {
        super(context);
        this.onCarTypeSelect = onCarTypeSelect;
    }

    private List<CarType> allList, oneList, twoList, threeList;

    private CarTypeAdapter oneAdapter, twoAdapter, threeAdapter;

    private RecyclerView mOneRv, mTwoRv, mThreeRv;

    @Override
    protected void onCreate() {
        super.onCreate();
        mOneRv = findViewById(R.id.one_rv);
        mTwoRv = findViewById(R.id.two_rv);
        mThreeRv = findViewById(R.id.three_rv);

        mOneRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mTwoRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mThreeRv.setLayoutManager(new LinearLayoutManager(getContext()));

        allList = TruckApplication.getmDaoSession().getCarTypeDao().loadAll();
        oneList = allList;
        // Every loaded type and its two levels of subtypes are unmarked, so all three columns open
        // with nothing selected.
        for (CarType carType: oneList) {
            carType.setSelected(false);
            List<CarType> subs = carType.getSubs();
            for (CarType carType1: subs) {
                carType1.setSelected(false);
                List<CarType> subs2 = carType1.getSubs();
                for (CarType carType2: subs2) {
                    carType2.setSelected(false);
                }
            }
        }
        // These two lists are handed to their adapters once and afterwards only changed in place,
        // so the adapters always see the current contents.
        twoList = new ArrayList<>();
        threeList = new ArrayList<>();

        // Example: picking a top type with three subtypes shows three rows in column two, empties
        // column three and keeps the popup open; picking one with no subtypes reports it and
        // closes.
        oneAdapter = new CarTypeAdapter(oneList, getContext(), 1, ((position, carType) -> {
            twoList.removeAll(twoList);
            twoList.addAll(carType.getSubs());
            // twoAdapter is assigned below, but this lambda runs only on a click, after all three
            // adapters exist.
            twoAdapter.notifyDataSetChanged();
            threeList.removeAll(threeList);
            threeAdapter.notifyDataSetChanged();
            if (twoList.size() == 0) {
                onCarTypeSelect.onSelect(position, carType);
                dismiss();
            }
        }));
        twoAdapter = new CarTypeAdapter(twoList, getContext(), 2, ((position, carType) -> {
            // Picking a new top level empties the third column; picking here refills it.
            threeList.removeAll(threeList);
            threeList.addAll(carType.getSubs());
            threeAdapter.notifyDataSetChanged();
            if (threeList.size() == 0) {
                onCarTypeSelect.onSelect(position, carType);
                dismiss();
            }
        }));
        // Third-level items are leaves here, so any pick ends the selection.
        threeAdapter = new CarTypeAdapter(threeList, getContext(), 3, ((position, carType) -> {
            onCarTypeSelect.onSelect(position, carType);
            dismiss();
        }));
        mOneRv.setAdapter(oneAdapter);
        mTwoRv.setAdapter(twoAdapter);
        mThreeRv.setAdapter(threeAdapter);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_car_type_popup_layout;
    }
}
