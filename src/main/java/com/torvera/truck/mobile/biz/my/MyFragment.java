/*
 * Builds the account tab: a header that shows either the logged-in user's mobile number or a login
 * button, entries for messages, the user's own car sources, a dial action and settings, and a dot
 * for unread push messages. update restyles the header and toggles the entries based on the
 * current user; it runs when the view is created, on resume, and whenever the fragment is shown
 * again. The dot follows a persisted has_new_push_msg flag, is made visible by a NewPushMsgEvent,
 * and is cleared when the message list is opened. Pull-to-refresh only posts a UserEvent, and only
 * when a token is present.
 */
package com.torvera.truck.mobile.biz.my;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.BaseFragment;
import com.torvera.truck.mobile.biz.auth.LoginActivity;
import com.torvera.truck.mobile.biz.setting.SettingActivity;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.util.BaseKit;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.NewPushMsgEvent;
import com.torvera.truck.mobile.util.event.UserEvent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.study.xuan.library.widget.EasyTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFragment extends BaseFragment implements OnRefreshListener {

    private EasyTextView userInfoTv;
    private View historyListLayout;
    private View msgListLayout;
    /**
     * Its visibility is reread from the stored flag when the view is created and when the fragment
     * is unhidden, but not on resume.
     */
    private ImageView hasNewPushMsgImg;

    private SmartRefreshLayout refreshLayout;
    private boolean isHide = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userInfoTv = view.findViewById(R.id.user_info_tv);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);

        hasNewPushMsgImg = view.findViewById(R.id.msg_unread_hint_img);
        historyListLayout = view.findViewById(R.id.history_list_layout);
        msgListLayout = view.findViewById(R.id.msg_list_layout);
        // Clears both the stored flag and the dot before leaving, so coming back to this tab does
        // not show the dot again.
        msgListLayout.setOnClickListener(clicked -> {
            SPUtil.save("has_new_push_msg", false);
            hasNewPushMsgImg.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(getActivity(), MsgListActivity.class);
            startActivity(intent);
        });
        historyListLayout.setOnClickListener(clicked -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MyCarSourceListAct.class);
            startActivity(intent);
        });
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        view.findViewById(R.id.connect_us_layout).setOnClickListener(clicked -> {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-5550100"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        });
        view.findViewById(R.id.setting_layout).setOnClickListener(clicked -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SettingActivity.class);
            startActivity(intent);
        });

        // Must run after all the views above are looked up, since update touches refreshLayout,
        // the header and both entry layouts.
        update();
        boolean hasNewPushMsg = SPUtil.getBoolean("has_new_push_msg");
        hasNewPushMsgImg.setVisibility(hasNewPushMsg ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing a fragment again through hide and show does not call onResume, so the dot and
        // the header are refreshed here instead.
        if (!hidden) {
            boolean hasNewPushMsg = SPUtil.getBoolean("has_new_push_msg");
            hasNewPushMsgImg.setVisibility(hasNewPushMsg ? View.VISIBLE : View.GONE);
            update();
        }
    }

    /**
     * Ends any pull-to-refresh first, then branches on whether the application has a current user.
     * Each branch sets every header property the other one changes (gravity, margin, colors, size,
     * typeface, radius, fill and click listener), so switching between login states leaves no
     * styling behind.
     */
    public void update() {
        refreshLayout.finishRefresh();
        // getActivity() is null when the fragment is detached, and in that case the logged-out
        // layout is applied even if a user exists.
        if (getActivity() != null && BaseKit.getApplication().getCurrentUser() != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) userInfoTv.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.my_item_padding_left);
            userInfoTv.setTextColor(Color.BLACK);
            userInfoTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            userInfoTv.setTypeface(null, Typeface.BOLD);
            userInfoTv.setRadius(0);
            userInfoTv.setSolid(0);
            userInfoTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            historyListLayout.setVisibility(View.VISIBLE);
            msgListLayout.setVisibility(View.VISIBLE);
            // The header shows the current user's mobile number and stops being clickable.
            userInfoTv.setText(BaseKit.getApplication().getCurrentUser().getMobile());
            userInfoTv.setOnClickListener(null);
        } else {
            userInfoTv.setTypeface(null, Typeface.NORMAL);
            historyListLayout.setVisibility(View.GONE);
            msgListLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) userInfoTv.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.leftMargin = 0;
            userInfoTv.setLayoutParams(layoutParams);
            userInfoTv.setSolid(getResources().getColor(R.color.colorAccent));
            userInfoTv.setTextColor(Color.WHITE);
            userInfoTv.setGravity(Gravity.CENTER);
            userInfoTv.setRadius(8);
            userInfoTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            userInfoTv.setText("未登录,点击登录");
            // In the logged-out state the header itself is the entry point to LoginActivity.
            userInfoTv.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            });
            // Logs the header's left margin one second later, after layout has run, at error
            // level.
            userInfoTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("userInfoTv", "leftMargin: " + ((LinearLayout.LayoutParams) userInfoTv.getLayoutParams()).leftMargin);
                }
            }, 1000);
        }
    }

    @Subscribe
    public void onPushMsg(NewPushMsgEvent newPushMsgEvent) {
        hasNewPushMsgImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Without a token the spinner is stopped at once. Otherwise a UserEvent is posted and this
        // method leaves the spinner running; within this class, only update stops it.
        if (TextUtils.isEmpty(BaseNet.getTOKEN())) {
            refreshLayout.finishRefresh();
        } else {
            EventBus.getDefault().post(new UserEvent());
        }
    }
}
