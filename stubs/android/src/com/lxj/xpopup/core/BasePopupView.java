package com.lxj.xpopup.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for XPopup's popup, which no registry serves here: a view that a subclass puts on
 * screen. The first show() inflates getImplLayoutId() into it and calls onCreate(); each show()
 * then calls onShow() and each dismiss() onDismiss(). Showing twice or dismissing twice does
 * nothing.
 */
public abstract class BasePopupView extends FrameLayout {
    private View atView;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The view the popup is placed at, as given to XPopup.Builder.atView. */
    public void setAtView(View atView) {
        this.atView = atView;
    }

    protected View getAtView() {
        return atView;
    }

    public void show() {
        if (showing) {
            return;
        }
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            onCreate();
        }
        showing = true;
        attachPopup();
        onShow();
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        detachPopup();
        onDismiss();
    }

    /** The layout of the popup's content; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** Puts the popup on screen. */
    protected abstract void attachPopup();

    /** Takes the popup off screen. */
    protected abstract void detachPopup();
}
