/*
 * Offers the account screens and logout. Each row tap builds an Intent for its screen and starts
 * it. The logout button asks for confirmation first. On confirmation it clears all stored
 * preferences, the in-memory user and the token, posts a UserEvent flagged as logout for
 * subscribers, and closes the screen.
 */
package com.torvera.truck.mobile.biz.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.biz.my.ProfileActivity;
import com.torvera.truck.mobile.biz.my.UpdateAvatarAct;
import com.torvera.truck.mobile.biz.my.UpdateMobileActivity;
import com.torvera.truck.mobile.biz.my.UserInfoActivity;
import com.torvera.truck.mobile.net.base.BaseNet;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.UserEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置: the way to the account screens, and logout. The account rows need a loaded user.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("设置");
        findViewById(R.id.profile_layout).setOnClickListener(this);
        findViewById(R.id.user_info_layout).setOnClickListener(this);
        findViewById(R.id.update_avatar_layout).setOnClickListener(this);
        findViewById(R.id.update_mobile_layout).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
        // Without a loaded user the whole account block is hidden, so its rows cannot be tapped.
        if (application.getCurrentUser() == null) {
            findViewById(R.id.account_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.profile_layout:
                intent.setClass(activity, ProfileActivity.class);
                break;
            case R.id.user_info_layout:
                intent.setClass(activity, UserInfoActivity.class);
                break;
            case R.id.update_avatar_layout:
                intent.setClass(activity, UpdateAvatarAct.class);
                break;
            case R.id.update_mobile_layout:
                intent.setClass(activity, UpdateMobileActivity.class);
                break;
            // Five views share this listener and four are named above, so only logout_btn reaches
            // the default.
            default:
                new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否退出登录？")
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .setPositiveButton("确定", (dialog, which) -> logout()).create().show();
                // Returns so that the empty Intent below is not started.
                return;
        }
        startActivity(intent);
    }

    private void logout() {
        // Storage is cleared before the event is posted, so a subscriber that reads it already
        // sees the logged-out state.
        SPUtil.clean();
        application.setUser(null);
        BaseNet.setTOKEN(null);
        UserEvent userEvent = new UserEvent();
        userEvent.setLogout(true);
        EventBus.getDefault().post(userEvent);
        finish();
    }
}
