package com.torvera.truck.mobile.biz;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torvera.truck.mobile.TruckApplication;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The base of the app's fragments: the app, a progress dialog, and EventBus delivery for a
 * fragment with @Subscribe methods from onCreate to onDestroy, so it still hears events while its
 * screen is stopped.
 */
public class BaseFragment extends Fragment {

    /**
     * Set on every attach, from the application context, so it holds the app's TruckApplication.
     */
    protected TruckApplication application;
    protected ProgressDialog bar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        application = (TruckApplication) context.getApplicationContext();
        // Built with the attached context. It is not cancelable, so each show needs a matching
        // dismiss.
        bar = new ProgressDialog(context);
        bar.setMessage("请稍候...");
        bar.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus register throws for a class with no @Subscribe methods, and again for a second
        // register, so both are checked first.
        if (hasSubscriber() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A dialog still showing is dismissed so it does not outlive the fragment.
        if (bar.isShowing()) {
            bar.dismiss();
        }
    }

    private boolean hasSubscriber() {
        // getDeclaredMethods sees one class only, so the walk climbs from the concrete class up
        // to, but not into, BaseFragment.
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
