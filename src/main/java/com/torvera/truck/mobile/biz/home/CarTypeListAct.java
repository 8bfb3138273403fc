/*
 * Shows a two-level picker of car types from the local DAO and returns the chosen CarType to the
 * caller. The intent extra "type" selects the root with code "01" or "02". That root's children
 * fill the left list, and tapping one fills the right list with its children. dealResult ends the
 * choice, setting RESULT_OK with the CarType under the "type" extra.
 */
package com.torvera.truck.mobile.biz.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.CarType;
import com.torvera.truck.mobile.ui.BaseActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class CarTypeListAct extends BaseActivity {

    int type;
    private CarTypeAdapter oneAdapter;
    private CarTypeAdapter twoAdapter;
    private RecyclerView mOneRv;
    private RecyclerView mTwoRv;
    private List<CarType> oneList;
    private List<CarType> twoList;
    private List<CarType> allList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_type_list);
        // Any value other than 1 or 2 matches neither branch below and leaves both lists empty.
        type = getIntent().getIntExtra("type", 1);
        mOneRv = (RecyclerView) findViewById(R.id.one_rv);
        mTwoRv = (RecyclerView) findViewById(R.id.two_rv);

        mOneRv.setLayoutManager(new LinearLayoutManager(activity));
        mTwoRv.setLayoutManager(new LinearLayoutManager(activity));

        allList = TruckApplication.getmDaoSession().getCarTypeDao().loadAll();
        oneList = new ArrayList<>();


        // Only the root whose code matches the requested type contributes, and a child that
        // repeats its parent's code is skipped.
        for (CarType c : allList) {
            if (type == 1) {
                if (c.getCode().equals("01")) {
                    for (CarType sub : c.getSubs()) {
                        if (sub.getCode().equals(c.getCode())) continue;
                        oneList.add(sub);
                    }
                }
            } else if (type == 2) {
                if (c.getCode().equals("02")) {
                    for (CarType sub : c.getSubs()) {
                        if (sub.getCode().equals(c.getCode())) continue;
                        oneList.add(sub);
                    }
                }
            }
        }

        twoList = new ArrayList<>();
        // twoAdapter is a field, so this lambda can refer to it before it is assigned below;
        // clicks only arrive after both adapters exist.
        oneAdapter = new CarTypeAdapter(oneList, this, 1, ((i, carType) -> {
            // Clears in place instead of reassigning, because twoAdapter holds this same list
            // object and a new list would leave it showing stale rows.
            twoList.removeAll(twoList);

            for (CarType sub : carType.getSubs()) {
                if (sub.getCode().equals(carType.getCode())) continue;
                twoList.add(sub);
            }

            twoAdapter.notifyDataSetChanged();

            // A tapped first-level item with no distinct children ends the selection at once,
            // since there is nothing to pick on the right.
            if (twoList.size() == 0) {
                dealResult();
            }
        }));

        twoAdapter = new CarTypeAdapter(twoList, this, 2, ((i, carType) -> {
            if (carType.getSubs().size() == 0) {
                dealResult();
            }
        }));

        mOneRv.setAdapter(oneAdapter);
        mTwoRv.setAdapter(twoAdapter);


        getRightTv().setCompoundDrawables(null, null, null, null);
        getRightTv().setText("确定");
        // The confirm button is set up but hidden; its listener calls the same dealResult as the
        // item callbacks.
        getRightTv().setVisibility(View.GONE);
        getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dealResult();

            }
        });
    }

    /**
     * Takes the first selected first-level item: itself if it is a leaf or its only child carries
     * its own code, else its first selected child. Shows a warning and stays open when nothing
     * qualifies.
     */
    private void dealResult() {
        CarType result = null;

        for (CarType c : oneList) {
            // twoList holds the children of the most recently tapped first-level item, so an empty
            // right column makes a selected c the result.
            if (c.isSelected() && (c.getSubs().size() == 0 || twoList.isEmpty())) {
                result = c;
                break;
            } else if (c.isSelected() && c.getSubs().size() > 0) {
                // The break below leaves only this inner loop; the scan of oneList goes on, and a
                // later selected entry can replace result.
                for (CarType sub : c.getSubs()) {
                    if (sub.isSelected()) {
                        result = sub;
                        break;
                    }
                }
            }
        }
        if (result == null) {
            Toasty.warning(activity, "请选择类型").show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("type", result);
            setResult(RESULT_OK, intent);
            CarTypeListAct.this.finish();
        }
    }
}
