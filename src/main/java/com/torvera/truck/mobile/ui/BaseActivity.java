/*
 * In onCreate it records itself as the application's current activity, builds a progress dialog
 * the user cannot cancel, installs a custom title bar as the action bar's view and registers with
 * EventBus. onResume takes the current-activity slot back and onDestroy releases the bus, the
 * dialog and the slot, so subclasses that call super keep these in step.
 */
package com.torvera.truck.mobile.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvera.truck.mobile.R;
import com.torvera.truck.mobile.TruckApplication;
import com.torvera.truck.mobile.util.event.UserEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base of every screen: a title bar with a back button, a title and a right-hand button, a
 * progress dialog, and EventBus delivery from onCreate to onDestroy.
 */
public class BaseActivity extends AppCompatActivity {

    protected BaseActivity activity;
    protected TruckApplication application;
    protected ProgressDialog bar;

    private View titleBar;
    private ImageView backImg;
    private TextView titleTv;
    private TextView rightTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        application = (TruckApplication) getApplication();
        application.currentActivity = this;
        bar = new ProgressDialog(this);
        bar.setMessage("请稍候...");
        bar.setCancelable(false);

        titleBar = View.inflate(this, R.layout.base_title_bar_layout, null);
        backImg = titleBar.findViewById(R.id.bar_back_img);
        titleTv = titleBar.findViewById(R.id.bar_title_tv);
        rightTv = titleBar.findViewById(R.id.bar_right_tv);
        backImg.setOnClickListener(v -> onBackPressed());
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar the title bar is never attached, so setTitle and
        // setBlueModle still change it but nothing on screen shows the result.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(titleBar, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
        // Registering needs at least one @Subscribe method in the class or its superclasses, which
        // onUserInfoChangeEvent gives every subclass.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the front after another screen took currentActivity makes this one current
        // again.
        application.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (bar.isShowing()) {
            bar.dismiss();
        }
        // Cleared only when it still points here, so a newer screen that already became current
        // keeps the slot.
        if (application.currentActivity == this) {
            application.currentActivity = null;
        }
    }

    public void hideActionbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * The blue title bar with white text and icons.
     */
    public void setBlueModle() {
        int blue = getResources().getColor(R.color.colorAccent);
        titleBar.setBackgroundColor(blue);
        titleTv.setTextColor(Color.WHITE);
        rightTv.setTextColor(Color.WHITE);
        backImg.setColorFilter(Color.WHITE);
    }

    /**
     * An overload taking String: a call with a String lands here and sets the custom title, while
     * a CharSequence or a resource id goes to Activity's own setTitle.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public TextView getRightTv() {
        return rightTv;
    }

    /**
     * Every screen hears of login and logout; a screen that keeps per-user state overrides this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserEvent event) {
    }
}
