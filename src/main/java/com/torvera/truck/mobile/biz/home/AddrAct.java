/*
 * Shows the sub-areas of the first stored province as a four-column grid of toggles, lets the user
 * pick up to five, and returns the picks to the caller. onCreate reads every Addr from the DAO
 * session, builds the title and the grid list, and hands that list to AddrParamAdapter in
 * multi-select mode. The adapter flips the selected flag on these same Addr objects, so the
 * confirm button only has to scan subList for selected items. The picks go back as a parcelable
 * list under the "addrList" key with RESULT_OK.
 */
package com.torvera.truck.mobile.biz.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.binaryfork.spanny.Spanny;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.Addr;
import com.torvera.truck.mobile.ui.BaseActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class AddrAct extends BaseActivity implements AddrParamAdapter.SelectCallback {

    private RecyclerView rv2;
    private List<Addr> subList;
    private AddrParamAdapter subAdapter;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr);
        this.rv2 = findViewById(R.id.recycler2_view);
        this.titleTv = findViewById(R.id.title_tv);
        List<Addr> list = TruckApplication.getmDaoSession().getAddrDao().loadAll();
        if (list == null) {
            list = new ArrayList<Addr>();
        }
        subList = new ArrayList<Addr>();
        // An empty Addr table, before the area list has loaded, gives an empty picker.
        Addr province = list.isEmpty() ? new Addr(null, "", "", null) : list.get(0);
        Spanny spanny = new Spanny();
        // The title is the province name in 16dp, followed by a smaller 14dp note saying at most
        // five can be chosen.
        spanny.append(province.getName(), new ForegroundColorSpan(Color.parseColor("#132038")), new AbsoluteSizeSpan(16, true));
        spanny.append("(最多可选择5个)", new ForegroundColorSpan(Color.parseColor("#65687C")), new AbsoluteSizeSpan(14, true));
        this.titleTv.setText(spanny);

        // Entries whose code equals the province's own code are skipped, so the province itself is
        // not offered as one of its sub-areas.
        for (Addr addr : province.getSubs()) {
            if (!addr.getCode().equals(province.getCode())) {
                subList.add(addr);
            }
        }
        // Type 2 puts the adapter in multi-select mode with the five-item cap; the adapter keeps
        // this same list object, so later changes to subList show after a notify call.
        subAdapter = new AddrParamAdapter(this, this, subList, 2);
        rv2.setLayoutManager(new GridLayoutManager(this, 4));
        rv2.setAdapter(subAdapter);

        // Removes the right title view's icons and restyles it as a bold text label that acts as
        // the confirm button.
        getRightTv().setCompoundDrawables(null, null, null, null);
        getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        getRightTv().setTextColor(getResources().getColor(R.color.black_color));
        getRightTv().getPaint().setFakeBoldText(true);
        getRightTv().setText("确定");
        getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Addr> temp = new ArrayList<>();
                for (Addr addr : subList) {
                    if (addr.isSelected()) {
                        temp.add(addr);
                    }
                }
                // With nothing selected the screen stays open and only warns the user to choose a
                // service area.
                if (temp.size() < 1) {
                    Toasty.warning(activity, "请选择服务区域").show();
                } else {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("addrList", (ArrayList<? extends Parcelable>) temp);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }


    /**
     * Replaces the grid's contents in place with every sub-area of the given province, keeping the
     * list reference the adapter holds; unlike onCreate it keeps the entry that shares the
     * province's code.
     */
    public void updateSubList(Addr province) {
        subList.removeAll(subList);
        subList.addAll(province.getSubs());
        subAdapter.notifyDataSetChanged();
    }

    /**
     * Left empty: the adapter calls select only in single-choice mode (type 1), and here the
     * selection is read from the Addr flags instead.
     */
    @Override
    public void select(Addr addr) {
    }
}
