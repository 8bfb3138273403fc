/*
 * Lists car-source entries fetched from the server, with pull-to-refresh and two dropdown filters
 * for region and car type. Each reload goes through smartRefreshLayout.autoRefresh, which fires
 * onRefresh and so getList. The filters store their codes in currentAddr and currentCarType before
 * triggering it, so the request carries the new values. Each filter header toggles through anim,
 * which uses the view tag as open or closed state. The popup callbacks call anim again to close.
 * The publish button sends users without a token to login and others to PublishAlertAct.
 */
package com.torvera.truck.mobile.biz.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.CarSource;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.biz.auth.LoginActivity;
import com.torvera.truck.mobile.net.DataCallBack;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.net.response.CarSourceListRep;
import com.torvera.truck.mobile.util.event.CarEvent;
import com.torvera.truck.mobile.widget.CustomAddrPopup;
import com.torvera.truck.mobile.widget.CustomCarTypePopup;
import com.lxj.xpopup.XPopup;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 找车的fragment
 */
public class FindCarFragment extends BaseFragment implements OnRefreshListener, View.OnClickListener {

    private TextView publishTv;
    private ImageView refreshImg;

    /**
     * Backing list shared with carSourceAdapter; it is updated in place so the adapter's reference
     * stays current.
     */
    private List<CarSource> mList;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;

    private CarSourceAdapter carSourceAdapter;


    // 地区选择
    private LinearLayout selectAreaView;

    /**
     * Region code sent as the addrs filter; stays null until a region is picked.
     */
    private String currentAddr;


    // 车型选择
    private LinearLayout selectModelView;
    private TextView currentAreaTv;
    private TextView currentCarTypeTv;
    /**
     * Car type code sent as the cartype filter, taken from the popup selection; stays null until
     * one is chosen.
     */
    private String currentCarType;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_car_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshImg = view.findViewById(R.id.refresh_img);
        currentCarTypeTv = view.findViewById(R.id.current_car_type_tv);
        currentAreaTv = view.findViewById(R.id.current_area_tv);

        selectAreaView = view.findViewById(R.id.select_area_layout);
        selectModelView = view.findViewById(R.id.select_model_layout);
        selectModelView.setOnClickListener(this);
        selectAreaView.setOnClickListener(this);


        publishTv = view.findViewById(R.id.publish_tv);
        recyclerView = view.findViewById(R.id.recycler_view);
        smartRefreshLayout = view.findViewById(R.id.refresh_layout);
        smartRefreshLayout.setOnRefreshListener(this);
        // All results come in one request with limit 1000, so load-more paging is turned off.
        smartRefreshLayout.setEnableLoadMore(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mList = new ArrayList<>();
        carSourceAdapter = new CarSourceAdapter(getContext(), mList);
        recyclerView.setAdapter(carSourceAdapter);

        publishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = BaseNet.getTOKEN();
                Intent intent = new Intent();
                if (TextUtils.isEmpty(token)) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), PublishAlertAct.class);
                    startActivity(intent);
                }

            }
        });


        // Starts the first load; autoRefresh shows the header and fires onRefresh, which calls
        // getList.
        smartRefreshLayout.autoRefresh();

        refreshImg.setOnClickListener((view1 -> {
            // Scrolling is skipped for an empty list, where there is no position 0 to reach.
            if (mList.size() > 0) {
                recyclerView.smoothScrollToPosition(0);
            }
            smartRefreshLayout.autoRefresh();
        }));
    }


    private void getList() {
        HttpParams params = new HttpParams();
        params.put("cartype", this.currentCarType);
        params.put("addrs", this.currentAddr);
        params.put("start", 0);
        params.put("limit", 1000);
        BaseNet.POST("/api/v2/list/car/source", CarSourceListRep.class, params, new DataCallBack<CarSourceListRep>() {
            @Override
            public void onSuccess(CarSourceListRep rep) {
                // The refresh header is stopped on both the success and error paths, whether or
                // not the code is 0.
                smartRefreshLayout.finishRefresh();
                if (rep.code == 0) {
                    // A nonzero code leaves the previous rows untouched. On code 0 the list is
                    // emptied first, and a null item array leaves it empty.
                    mList.removeAll(mList);
                    if (rep.getData().getItems() != null)
                        mList.addAll(rep.getData().getItems());
                    carSourceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(com.torvera.truck.mobile.net.Error error) {
                smartRefreshLayout.finishRefresh();
                super.onError(error);
            }
        });
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getList();
    }


    @Override
    public void onClick(View v) {
        if (v == selectAreaView) {
            anim((LinearLayout) v);
        } else if (v == selectModelView) {
            anim((LinearLayout) v);
        }
    }


    private CustomAddrPopup addrPopup;
    private CustomCarTypePopup carTypePopup;

    /**
     * Toggles a filter header, using its view tag as state. "down" means closed, so the click
     * opens it, and any other tag closes it. The arrow rotates from 0 to 180 degrees when opening
     * and back when closing, over 300 ms. Text and arrow switch between accent and black.
     */
    private void anim(LinearLayout layout) {
        // Concatenating with "" turns a null tag into the text "null". That is not "down", so it
        // takes the closing branch.
        String state = layout.getTag() + "";
        // Expects the header layout to hold its label at child 0 and its arrow at child 1.
        ImageView arrow = (ImageView) layout.getChildAt(1);
        TextView txt = (TextView) layout.getChildAt(0);

        float from = 0;
        float to = 180;
        if ("down".equals(state)) {
//            箭头向上，内部区域显示
            layout.setTag("rotation");
            arrow.setColorFilter(getResources().getColor(R.color.colorAccent));
            txt.setTextColor(getResources().getColor(R.color.colorAccent));
            // The final tag "up" marks the header open, so the next call takes the closing branch.
            layout.setTag("up");

            if (layout == selectAreaView) {
                showAreaView();
            } else if (layout == selectModelView) {
                showCarTypeView();
            }
        } else {
//            箭头向下，内部区域隐藏
            from = 180;
            to = 0;
            layout.setTag("down");
            arrow.setColorFilter(getResources().getColor(R.color.black_color));
            txt.setTextColor(getResources().getColor(R.color.black_color));
            if (layout == selectAreaView) {
                // Closing dismisses the popup created by the matching show method, so this branch
                // relies on that popup having been shown first.
                addrPopup.dismiss();
            } else if (layout == selectModelView) {
                carTypePopup.dismiss();
            }
        }

        ObjectAnimator rotation = ObjectAnimator
                .ofFloat(arrow, "rotation", from, to).setDuration(300);
        rotation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        rotation.start();
    }


    private void showAreaView() {
        // A new popup is built on each opening, anchored to the area header.
        addrPopup = (CustomAddrPopup) new XPopup.Builder(getContext())
                .atView(selectAreaView)
                .asCustom(new CustomAddrPopup(getContext(), addr -> {
                    currentAreaTv.setTextColor(getResources().getColor(R.color.black_color));
                    currentAddr = addr.getCode();
                    currentAreaTv.setText(addr.getName());

                    // currentAddr is set before refreshing so getList sends the new region. The
                    // anim call after it, with the tag at "up", closes the popup and turns the
                    // arrow back.
                    smartRefreshLayout.autoRefresh();
                    anim(selectAreaView);
                }));
        addrPopup.show();
    }

    private void showCarTypeView() {
        carTypePopup = (CustomCarTypePopup) new XPopup.Builder(getContext())
                .atView(selectModelView)
                .asCustom(new CustomCarTypePopup(getContext(), (i, model) -> {
                    // The code is stored before autoRefresh for the same reason as the region: the
                    // refresh started next reads currentCarType.
                    currentCarType = model.getCode();
                    currentCarTypeTv.setTextColor(getResources().getColor(R.color.black_color));
                    smartRefreshLayout.autoRefresh();


                    String typename = model.getName();
                    // Only the header label changes here: a few catch-all or long names get a
                    // shorter display text, while the code sent to the server stays the popup's
                    // own.
                    if ("全部货运类".equals(model.getName())) {
                        typename = "货运自卸车";
                    } else if ("全部工程类".equals(model.getName())) {
                        typename = "工程机械车";
                    } else if ("全部挖掘机".equals(model.getName())) {
                        typename = "挖掘机";
                    } else if ("全部装载机".equals(model.getName())) {
                        typename = "装载机";
                    } else if ("起重机（吊车）".equals(model.getName())) {
                        typename = "起重机";
                    } else {
                        typename = model.getName();
                    }

                    currentCarTypeTv.setText(typename);

                    anim(selectModelView);
                }));
        carTypePopup.show();
    }


    @Subscribe
    public void onCarEvent(CarEvent event) {
        getList();
    }
}
