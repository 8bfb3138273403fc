/*
 * Shows the signed-in user's profile (avatar, mobile number and, for type 1 users, a company
 * status line), read from the app's current user and from values stored through SPUtil. init fills
 * the views from the stored "type" and runs both on creation and on each restart, so changes made
 * on other screens appear when the user comes back. Results for request codes 1000 and 1001 update
 * the avatar or the name text straight from the returned extras. A UserEvent refreshes the mobile
 * text, and a broadcast receiver registered in onCreate and unregistered in onDestroy handles two
 * push message actions.
 */
package com.torvera.truck.mobile.biz.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.bean.DriverUser;
import com.torvera.truck.mobile.bean.EnployerUser;
import com.torvera.truck.mobile.ui.BaseActivity;
import com.torvera.truck.mobile.util.SPUtil;
import com.torvera.truck.mobile.util.event.UserEvent;

import es.dmoral.toasty.Toasty;

import org.greenrobot.eventbus.Subscribe;

public class ProfileActivity extends BaseActivity {

    private TextView statusTv, nameTv, mobileTv;

    ImageView avatarImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        setTitle("个人资料");

        statusTv = (TextView) findViewById(R.id.status_tv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        mobileTv = (TextView) findViewById(R.id.mobile_tv);
        avatarImg = (ImageView) findViewById(R.id.user_avatar_img);

        IntentFilter filter = new IntentFilter();
        registerReceiver(receiver, filter);
        init();
    }

    private void init() {
        // The stored type picks the user class: 2 casts the current user to DriverUser and hides
        // the company block, and 1 casts it to EnployerUser. Any other value leaves avatar and
        // mobile as the empty strings set below, so the mobile text is cleared.
        int type = SPUtil.getInt("type");
        if (type == 2) {
            findViewById(R.id.company_info_layout).setVisibility(View.GONE);
        } else if (type == 1) {
            EnployerUser user = (EnployerUser) application.getCurrentUser();
            // A group_state of 1 shows a fixed review label, and any other value shows the
            // employer's company name.
            int groupState = SPUtil.getInt("group_state");
            if (groupState == 1) {
                statusTv.setText("审核中");
            } else if (groupState == 2) {
                statusTv.setText(user.getCompany());
            } else {
                statusTv.setText(user.getCompany());
            }
        }
        String avatar = "", mobile = "";
        if (type == 2) {
            DriverUser user = (DriverUser) application.getCurrentUser();
            avatar = user.getPicture().getSurl();
            mobile = user.getMobile();
        } else if (type == 1) {
            EnployerUser user = (EnployerUser) application.getCurrentUser();
            avatar = user.getPicture().getSurl();
            mobile = user.getMobile();
        }
        Glide.with(this).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarImg);
        mobileTv.setText(mobile);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the stored values, since another screen may have changed the current user while
        // this one was stopped.
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 returns the new image in a "path" extra and 1001 returns a "name" extra;
        // both look the views up again rather than using the fields.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                String path = data.getStringExtra("path");
                ImageView avatarImg = (ImageView) findViewById(R.id.user_avatar_img);
                Glide.with(activity).load(path).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarImg);
            } else if (requestCode == 1001) {
                String name = data.getStringExtra("name");
                String num = data.getStringExtra("num");
                TextView nameTv = (TextView) findViewById(R.id.name_tv);
                nameTv.setText(name);
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("on_push_message_action".equals(intent.getAction())) {
                // An absent order_id reads as 0 and is reported as an error; a non-zero id needs
                // nothing further here.
                long orderId = intent.getLongExtra("order_id", 0);
                if (orderId == 0) {
                    Toasty.error(activity, "订单id异常").show();
                    return;
                }
            } else if ("on_push_message_received_action".equals(intent.getAction())) {
                // The flag is only stored here, for whatever screen later reads has_new_push_msg.
                SPUtil.save("has_new_push_msg", true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Subscribe
    public void onUserEvent(UserEvent event) {
        // Reads the number back from the current user, which UpdateMobileStep2Fragment changes
        // before it posts the UserEvent.
        mobileTv.setText(application.getCurrentUser().getMobile());
    }
}
