/*
 * Lists the sub-addresses of the first stored address in a four-column grid, under that address's
 * name, reading the address table when the popup is created. The popup itself is the adapter's
 * select callback. A tap dismisses the popup and then forwards the chosen Addr to the callback
 * given to the constructor.
 */
package com.torvera.truck.mobile.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.bean.Addr;
import com.torvera.truck.mobile.biz.home.AddrParamAdapter;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.ArrayList;
import java.util.List;

public class CustomAddrPopup extends PartShadowPopupView implements AddrParamAdapter.SelectCallback {
    public CustomAddrPopup(@NonNull Context context, AddrParamAdapter.SelectCallback callback) {
        super(context);
        this.callback = callback;
    }

    private RecyclerView rv2;
    private TextView titleTv;

    private List<Addr> subList;

    private AddrParamAdapter subAdapter;

    AddrParamAdapter.SelectCallback callback;

    @Override
    protected void onCreate() {
        super.onCreate();

        rv2 = findViewById(R.id.recycler2_view);
        titleTv = findViewById(R.id.title_tv);

        List<Addr> list = TruckApplication.getmDaoSession().getAddrDao().loadAll();
        // A null load becomes an empty list, and an empty table an empty popup.
        List<Addr> addrList = (null == list ? new ArrayList<>() : list);

        subList = new ArrayList<>();
        // With an empty table, a blank placeholder Addr supplies the title instead of the first
        // entry.
        Addr addr = addrList.isEmpty() ? new Addr(null, "", "", null) : addrList.get(0);
        titleTv.setText(addr.getName());
        List<Addr> subs = addr.getSubs();
        // Each sub is unmarked before display so no item appears preselected when the popup is
        // rebuilt.
        for (Addr sub: subs) {
            sub.setSelected(false);
            subList.add(sub);
        }
        subAdapter = new AddrParamAdapter(this, getContext(), subList, 1);
        rv2.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv2.setAdapter(subAdapter);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.activity_addr;
    }

    @Override
    public void select(Addr addr) {
        // Dismissing first means the popup is already closing before the caller reacts to the
        // choice.
        dismiss();
        callback.select(addr);
    }
}
